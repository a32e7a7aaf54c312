/*
 * Vertical picker built on a ScrollView. Each item is a 40 dp TextView, with offset blank rows
 * above and below, in a view tall enough for offset*2+1 rows. selectedIndex counts child rows,
 * blanks included, and marks the middle row, which is drawn black. While the view scrolls,
 * onScrollChanged recolors the nearest row. After a release, scrollChecker waits for the scroll to
 * stop, snaps to a whole row and reports it. setOffset must come before setItems, which builds the
 * blank rows from it.
 */
package com.dralatro.parenjoy.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralatro.parenjoy.bean.WheelViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：上下各留 offset 个空行，停下时对齐到某一行并回调 onSelected。
 * 回调的 selectedIndex = 列表下标 + offset。
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, WheelViewItem item);
	}

	private LinearLayout views;
	private List<WheelViewItem> items = new ArrayList<WheelViewItem>();
	private int offset = 1; // 选中行上下各显示的行数
	/**
	 * A child row index, so the list item is selectedIndex - offset.
	 */
	private int selectedIndex = 1;
	private int itemHeight;
	/**
	 * The scroll seen by the last check. It is set to -1 after a release, so the first check never
	 * matches.
	 */
	private int lastScrollY;
	private int pendingScrollY = -1; // 布局完成后再滚动
	private OnWheelViewListener onWheelViewListener;

	private final Runnable scrollChecker = new Runnable() {
		@Override
		public void run() {
			// Still moving, as in a fling, so look again in 50 ms.
			int y = getScrollY();
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, 50);
				return;
			}
			// Snaps to the nearer row. With itemHeight 120: y 250 gives rest 10 and scrolls back
			// to 240; y 310 gives rest 70 and goes on to 360; a rest of exactly 60 goes back.
			int rest = y % itemHeight;
			int index = y / itemHeight;
			if (rest != 0) {
				if (rest > itemHeight / 2) {
					index++;
				}
				scrollTo(0, index * itemHeight);
			}
			// Scrolled index rows down, the middle row shows list item index.
			selectedIndex = index + offset;
			refreshColors();
			if (onWheelViewListener != null && !items.isEmpty()) {
				onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex - offset));
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		// 40 dp in pixels, truncated, for example 120 at density 3.
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics());
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<WheelViewItem> list) {
		items = list;
		views.removeAllViews();
		// An offset of 1 with items a, b, c gives five rows: blank, a, b, c, blank.
		for (int i = 0; i < offset * 2 + list.size(); i++) {
			int pos = i - offset;
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setText(pos >= 0 && pos < list.size() ? list.get(pos).name : "");
			views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		// Marks the first item; the scroll position is left as it was.
		selectedIndex = offset;
		refreshColors();
		requestLayout();
	}

	/** 滚到列表第 position 项，不回调 */
	public void setSeletion(final int position) {
		// The scroll waits for onLayout, since the rows may not be laid out yet. No listener is
		// called here.
		selectedIndex = position + offset;
		lastScrollY = position * itemHeight;
		refreshColors();
		pendingScrollY = position * itemHeight;
		requestLayout();
	}

	public WheelViewItem getSeletedItem() {
		// An empty list makes items.get throw.
		return items.get(selectedIndex - offset);
	}

	public int getSeletedIndex() {
		return selectedIndex - offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	private void refreshColors() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.BLACK : Color.LTGRAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 只显示 offset*2+1 行
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Applied once after layout, then cleared.
		if (pendingScrollY >= 0) {
			scrollTo(0, pendingScrollY);
			pendingScrollY = -1;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Rounds to the nearest row and stops at the last item. With itemHeight 120, t 170 gives
		// row 1 and t 180 gives row 2, each plus offset.
		int index = Math.min((t + itemHeight / 2) / itemHeight, items.size() - 1) + offset;
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshColors();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// removeCallbacks keeps only one check pending. Because lastScrollY is -1, the first
			// run always checks again, so a snap comes at least 100 ms after release.
			lastScrollY = -1;
			removeCallbacks(scrollChecker);
			postDelayed(scrollChecker, 50);
		}
		return super.onTouchEvent(ev);
	}
}
