/*
 * Fragment that shows caller-supplied ImageViews in a ViewPager, with indicator dots at the bottom
 * right. setData needs onCreateView to have run, and setCycle or setWheel must come before
 * setData, because setData uses cycle mode to count dots and choose the start page. In cycle mode
 * the caller's list must carry copies of the last and first images at its ends. When a page is
 * selected, copy pages are mapped to their real pages; once scrolling stops, the pager jumps there
 * without animation. In wheel mode a handler runnable advances one page per interval unless the
 * user dragged recently, and onDestroy removes it.
 */
package com.dralatro.parenjoy.view;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图控件。循环时 views 的首尾是复制的最后一张和第一张，滑到复制页时跳回真实页。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private FrameLayout layout;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos;
	private ImageView[] indicators;
	private ImageCycleViewListener mImageCycleViewListener;
	private boolean isCycle = false; // 是否循环
	private boolean isWheel = false; // 是否自动轮播
	private int time = 5000;         // 轮播间隔（毫秒）
	/**
	 * Index into imageViews of the page shown. After onPageSelected it never rests on a copy page
	 * in cycle mode.
	 */
	private int currentPosition = 0;
	private long releaseTime = 0;    // 手指松开的时间，刚滑动过就不自动翻页
	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (getActivity() == null || getActivity().isFinishing() || !isWheel) {
				return;
			}
			// Skips the advance when the last drag or settle was less than time - 500 ms ago,
			// which is 4.5 s with the default 5000.
			if (System.currentTimeMillis() - releaseTime > time - 500 && imageViews.size() > 0) {
				// The modulo wraps the index. In cycle mode, stepping past the last real page
				// lands on the trailing copy, which onPageSelected maps back to page 1.
				viewPager.setCurrentItem((currentPosition + 1) % imageViews.size());
			}
			// Reposts itself, so one posting keeps the loop going until isWheel is false, the
			// activity finishes or onDestroy removes it.
			handler.postDelayed(runnable, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		layout.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setPadding(0, 0, 20, 10);
		layout.addView(indicatorLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		return layout;
	}

	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		imageViews.addAll(views);
		// An empty list hides the whole control and leaves the pager without an adapter.
		if (views.size() == 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		// 指示点个数不含首尾复制页
		int count = isCycle ? views.size() - 2 : views.size();
		indicators = new ImageView[count];
		indicatorLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
			lp.leftMargin = 8;
			indicatorLayout.addView(dot, lp);
			indicators[i] = dot;
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		// In cycle mode page 0 is the copy of the last image, so the first real image is page 1.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition);
		setIndicator(0);
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Calling this with either value also forces cycle mode on.
		isCycle = true;
		// Removing the runnable first stops repeated calls from running two loops at once.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	/** 指示点居中 */
	public void setIndicatorCenter() {
		// Call only after onCreateView, once indicatorLayout exists.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.setLayoutParams(lp);
	}

	public void hide() {
		layout.setVisibility(View.GONE);
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(i == selected ? R.drawable.dot : R.drawable.dot_gray);
		}
	}

	@Override
	public void onPageSelected(int page) {
		// Example with 5 views, 3 of them real: page 0 becomes current page 3 and lights dot 2,
		// page 4 becomes page 1 and lights dot 0, and page 2 stays as it is and lights dot 1.
		int max = imageViews.size() - 1;
		currentPosition = page;
		int position = page;
		if (isCycle) {
			if (page == 0) {
				currentPosition = max - 1;
			} else if (page == max) {
				currentPosition = 1;
			}
			position = currentPosition - 1;
		}
		setIndicator(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// Starting a drag also counts as recent activity for the wheel timer.
			releaseTime = System.currentTimeMillis();
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// 停在复制页时无动画跳到对应的真实页
			releaseTime = System.currentTimeMillis();
			// Runs on every idle state, but only moves the pager when onPageSelected remapped
			// currentPosition away from a copy page.
			viewPager.setCurrentItem(currentPosition, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onDestroy() {
		// Stops the wheel loop so the handler no longer posts to a destroyed fragment.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each position reuses the caller's own ImageView, so destroyItem must remove it
			// before it can be added to the container again.
			final ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 循环时 position 含开头的复制页
						int index = isCycle ? currentPosition - 1 : currentPosition;
						// The click uses currentPosition, not the adapter position, and the modulo
						// keeps the index inside infos. For example, with 3 infos and current page
						// 3 in cycle mode, the index is 2.
						mImageCycleViewListener.onImageClick(infos.get(index % infos.size()), currentPosition, v);
					}
				});
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** 轮播图点击回调 */
	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}
}
