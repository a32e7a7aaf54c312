// Replacement for android-viewbadger's BadgeView: a red label drawn over a corner of the target view (wrapped in a FrameLayout).
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The target is wrapped only when it has a ViewGroup parent; otherwise the badge stays detached.
 * Any position other than POSITION_TOP_RIGHT gives top-left, and one margin sets all four sides.
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_RIGHT = 2;

	private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);

	/** Puts target and badge in a new FrameLayout at the target's place in its parent; the badge starts hidden. */
	public BadgeView(Context context, View target) {
		super(context);
		int dp = (int) (getResources().getDisplayMetrics().density + 0.5f);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * dp);
		setBackground(bg);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setPadding(5 * dp, 0, 5 * dp, 0);
		setVisibility(View.GONE);
		setLayoutParams(params);
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout box = new FrameLayout(context);
			parent.addView(box, index, lp);
			box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			box.addView(this);
		}
	}

	public void setBadgePosition(int position) {
		params.gravity = position == POSITION_TOP_RIGHT ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT;
		setLayoutParams(params);
	}

	public void setBadgeMargin(int margin) {
		params.setMargins(margin, margin, margin, margin);
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
