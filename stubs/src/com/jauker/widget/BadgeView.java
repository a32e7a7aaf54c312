// Replacement for jauker's BadgeView: a coloured label laid over the target view (inside a FrameLayout around it).
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	public BadgeView(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int dp = dip(1);
		setPadding(5 * dp, 0, 5 * dp, 0);
		setBackground(9, Color.RED);
	}

	private int dip(float v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = gravity;
		setLayoutParams(lp);
	}

	/** A rounded background of the given corner radius (dip) and colour. */
	public void setBackground(int dipRadius, int badgeColor) {
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dip(dipRadius));
		bg.setColor(badgeColor);
		setBackground(bg);
	}

	/** Shows the badge over target: added to target's parent if that is a FrameLayout, else target is wrapped in one. */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewParent p = target.getParent();
		if (p instanceof FrameLayout) {
			((FrameLayout) p).addView(this);
		} else if (p instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) p;
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout box = new FrameLayout(getContext());
			parent.addView(box, index, lp);
			box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			box.addView(this);
		}
	}
}
