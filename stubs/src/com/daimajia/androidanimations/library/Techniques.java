// Replacement for AndroidViewAnimations' Techniques: the slides the app plays, as view translations.
package com.daimajia.androidanimations.library;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

public enum Techniques {
	SlideInRight, SlideOutRight, SlideInUp;

	/** Distance that puts the view just past the right (or bottom) edge of its parent. */
	private static float offset(View v, boolean horizontal) {
		View p = v.getParent() instanceof ViewGroup ? (View) v.getParent() : v;
		float d = horizontal ? p.getWidth() - v.getLeft() : p.getHeight() - v.getTop();
		return d > 0 ? d : (horizontal ? v.getWidth() : v.getHeight());
	}

	ViewPropertyAnimator animate(View v) {
		v.animate().cancel();
		switch (this) {
		case SlideInRight:
			v.setTranslationX(offset(v, true));
			return v.animate().translationX(0);
		case SlideOutRight:
			v.setTranslationX(0);
			return v.animate().translationX(offset(v, true));
		default:
			v.setTranslationY(offset(v, false));
			return v.animate().translationY(0);
		}
	}
}
