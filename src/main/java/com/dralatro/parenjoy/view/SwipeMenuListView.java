/*
 * Lets a row of a ListView be dragged left to reveal menu buttons. WrapAdapter puts each row's
 * view inside a SwipeRow, whose menu sits just past the right edge, and scrolling the row by up to
 * the menu's width brings the menu into view. Touch handling runs in three steps: onDown on each
 * press, startSwipe to tell a sideways drag from a vertical scroll, and onTouchEvent to follow the
 * finger and snap the row open or shut on release. openRow is shared, and a press anywhere else or
 * a button tap closes it.
 */
package com.dralatro.parenjoy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 行可左滑露出菜单项的 ListView。每行由 SwipeMenuCreator 生成菜单，点菜单项回调
 * OnMenuItemClickListener 并收起；getItemAtPosition 仍返回原 adapter 的数据。
 */
public class SwipeMenuListView extends ListView {

	/**
	 * position is the list position the row was last bound to; index is the tapped item's place in
	 * the menu.
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * Distance a finger must move before a drag counts, scaled for the screen.
	 */
	private int touchSlop;
	private float downX, downY;
	/**
	 * The row's scroll at the press, so dragging an already open row continues from its open
	 * offset.
	 */
	private int downScrollX;
	private SwipeRow touchRow; // 手指按下的行
	private SwipeRow openRow; // 已展开的行
	/**
	 * Both flags are reset on each press. swiping holds once the drag has turned sideways and
	 * noSwipe once it has turned vertical, so neither changes again until the next press.
	 */
	private boolean swiping, noSwipe;

	public SwipeMenuListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Null passes through unwrapped, so the list can still be cleared.
		super.setAdapter(adapter == null ? null : new WrapAdapter(adapter));
	}

	private void onDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		noSwipe = false;
		// pointToPosition gives -1 off any row, which makes the index out of range and getChildAt
		// return null. Headers and footers are not SwipeRows. In both cases touchRow is null and
		// no swipe starts.
		View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
		touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
		// A press on the open row keeps it open, so its buttons can be tapped or it can be dragged
		// shut; a press anywhere else closes it.
		if (openRow != null && openRow != touchRow) {
			openRow.close();
			openRow = null;
		}
		downScrollX = touchRow == null ? 0 : touchRow.getScrollX();
	}

	/** 横向滑动超过阈值时进入侧滑 */
	private boolean startSwipe(MotionEvent ev) {
		// Once swiping, every later move of the same gesture stays a swipe.
		if (swiping) {
			return true;
		}
		if (noSwipe || touchRow == null || touchRow.menuView.getChildCount() == 0) {
			return false;
		}
		// Example with a slop of 8: a move of dx 12, dy 3 starts a swipe; dx 5, dy 10 marks the
		// gesture vertical; dx 6, dy 6 decides nothing yet.
		float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
		if (dy > touchSlop && dy >= dx) {
			noSwipe = true; // 已是竖向滚动
		} else if (dx > touchSlop && dx > dy) {
			swiping = true;
			// Keeps a parent scroll view from taking the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
			// A copy of the event turned into a cancel makes ListView drop its pressed row and
			// pending click before the row starts moving.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return swiping;
	}

	/**
	 * A press is recorded here as well, because a row's child may consume it before onTouchEvent
	 * sees it. Returning true once a swipe starts sends the rest of the gesture to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// When no child took the press it arrives here too, and a second onDown finds the same
			// row and the same values.
			onDown(ev);
		} else if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// Moving the finger left scrolls the row right. Example with menu width 200 and the
			// row closed: a finger moving from 300 to 180 gives 120; moving to 50 gives 250, which
			// is kept at 200; any drag right of the start stays at 0.
			int x = (int) (downScrollX + downX - ev.getX());
			touchRow.scrollTo(Math.max(0, Math.min(x, touchRow.menuView.getWidth())), 0);
			return true;
		} else if (swiping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			swiping = false;
			// The row opens only past half the menu: with width 200, a scroll of 101 snaps open
			// and 100 snaps shut.
			if (touchRow.getScrollX() > touchRow.menuView.getWidth() / 2) {
				touchRow.scrollTo(touchRow.menuView.getWidth(), 0);
				openRow = touchRow;
			} else {
				touchRow.close();
			}
			// Consumed, so ListView, which was already cancelled, sees no click.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 一行：内容占满宽度，菜单排在右侧，滚动露出 */
	private class SwipeRow extends ViewGroup {
		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		/**
		 * Set on every bind by WrapAdapter, so a tap on a recycled row reports its current item.
		 */
		int position;

		SwipeRow(Context context, View content, final SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				// Copied per item so each button's click reports its own index.
				final int index = i;
				ImageView iv = new ImageView(context);
				iv.setBackgroundDrawable(items.get(i).getBackground());
				iv.setImageDrawable(items.get(i).getIcon());
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row shuts, and openRow is cleared if it was this row, before the
						// listener runs.
						close();
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, SwipeRow.this.menu, index);
						}
					}
				});
				// The width comes from the item in pixels; the height follows the row.
				menuView.addView(iv, new LinearLayout.LayoutParams(items.get(i).getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
			// setContent inserts at index 0, so the content stays the first child and the menu the
			// last.
			setContent(content);
		}

		void setContent(View v) {
			if (content != null) {
				// Only the content is swapped; the menu and its click listeners stay.
				removeView(content);
			}
			content = v;
			addView(v, 0);
		}

		void close() {
			scrollTo(0, 0);
			// If another row is the open one, openRow is left alone.
			if (openRow == this) {
				openRow = null;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The content gets the list's width and its own natural height, which the row adopts.
			// The menu takes its width from its buttons and is forced to the row's height.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l, h = b - t;
			content.layout(0, 0, w, h);
			// The menu starts at the right edge, outside the row, and shows only while the row is
			// scrolled.
			menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
		}
	}

	/** 包装原 adapter：每行外套 SwipeRow，其余全部转交 */
	private class WrapAdapter implements ListAdapter {
		private final ListAdapter adapter;

		WrapAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView recycles only views this adapter made, so a convertView is a SwipeRow.
			SwipeRow row = (SwipeRow) convertView;
			if (row == null) {
				// A menu is built only for a new row, and recycled rows keep theirs. create is
				// given no position, so the menu cannot depend on the item.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), adapter.getView(position, null, parent), menu);
			} else {
				// A recycled row may still be scrolled open from its previous item.
				row.close();
				// The inner adapter gets the old content to recycle; if it returns a different
				// view, that view is swapped in.
				View content = adapter.getView(position, row.content, parent);
				if (content != row.content) {
					row.setContent(content);
				}
			}
			row.position = position;
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// The inner adapter's change notices reach the list directly.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		/**
		 * Forwarded as is: a recycled row holds content of the same type, so the content passed
		 * back as convertView matches what the inner adapter expects.
		 */
		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
