// Replacement for AndroidViewAnimations' YoYo: plays a Techniques slide on a view for the given time.
package com.daimajia.androidanimations.library;

import android.view.View;
import android.view.ViewPropertyAnimator;

public class YoYo {
	/** Handle on a started animation. */
	public static final class YoYoString {
		public final ViewPropertyAnimator animator;

		YoYoString(ViewPropertyAnimator animator) {
			this.animator = animator;
		}
	}

	public static final class AnimationComposer {
		private final Techniques technique;
		private long duration = 1000;

		AnimationComposer(Techniques technique) {
			this.technique = technique;
		}

		public AnimationComposer duration(long millis) {
			duration = millis;
			return this;
		}

		public YoYoString playOn(View target) {
			ViewPropertyAnimator a = technique.animate(target).setDuration(duration);
			a.start();
			return new YoYoString(a);
		}
	}

	public static AnimationComposer with(Techniques technique) {
		return new AnimationComposer(technique);
	}
}
