/*
 * Shows a CareListFragment in the fragment_content frame and can swap in another fragment with a
 * two-half 3D turn of that frame. applyRotation runs the first half from the caller's start angle
 * to its end angle. DisplayNextView then posts SwapViews to the frame. SwapViews replaces the
 * fragment and runs the second half from -90 or 90 back to 0. The three title-bar button handlers
 * do nothing.
 */
package com.dralatro.parenjoy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dralatro.parenjoy.R;
import com.dralatro.parenjoy.fragment.CareListFragment;
import com.dralatro.parenjoy.utils.Util_Rotate3DAnimation;

public class CarelistActivity extends TitleBaseFragmentActivity{

	private FrameLayout framelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carelist);

		framelayout = (FrameLayout) findViewById(R.id.fragment_content);

		ReplaceFragmentMethod();

	}

	private void ReplaceFragmentMethod() {
		FragmentTransaction tration = this.getSupportFragmentManager()
				.beginTransaction();
		tration.replace(R.id.fragment_content, new CareListFragment());
		tration.commit();
	}

	public void applyRotation(boolean zheng, Fragment fragment, float start,
			float end) {
		// The pivot is the frame's centre at call time, e.g. a frame 720 by 1280 pixels turns
		// about (360, 640); before layout both sizes are 0 and the pivot is the top-left corner.
		final float centerX = framelayout.getWidth() / 2.0f;
		final float centerY = framelayout.getHeight() / 2.0f;
		float depthZ = 310.0f;

		Util_Rotate3DAnimation rotation = new Util_Rotate3DAnimation(start,
				end, centerX, centerY, depthZ, true);
		rotation.setDuration(500);
		// Keeps the frame at the end angle after the first half, so it does not snap back to its
		// unrotated state before the swap runs.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener carries the direction flag and the incoming fragment through to the second
		// half.
		rotation.setAnimationListener(new DisplayNextView(zheng, fragment));

		framelayout.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {

		private final boolean mPosition;
		private final Fragment mfragment;

		private DisplayNextView(boolean zheng, Fragment fragment) {
			mPosition = zheng;
			mfragment = fragment;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// Posting queues the swap as a later message on the UI thread instead of running it
			// inside the animation callback.
			framelayout.post(new SwapViews(mPosition, mfragment));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		private final boolean mPosition;
		private final Fragment mfragment;

		public SwapViews(boolean position, Fragment fragment) {
			mPosition = position;
			mfragment = fragment;
		}

		public void run() {
			final float centerX = framelayout.getWidth() / 2.0f;
			final float centerY = framelayout.getHeight() / 2.0f;
			Util_Rotate3DAnimation rotation;
			FragmentTransaction tration = getSupportFragmentManager()
					.beginTransaction();
			tration.replace(R.id.fragment_content, mfragment);

			// True starts the second half at -90 and false starts it at 90; both settle at 0, with
			// the new fragment already requested.
			if (mPosition) {
				rotation = new Util_Rotate3DAnimation(-90, 0, centerX, centerY,
						310.0f, false);

			} else {
				rotation = new Util_Rotate3DAnimation(90, 0, centerX, centerY,
						310.0f, false);

			}
			// commit schedules the replacement rather than running it at once, so the new fragment
			// appears while the second half plays.
			tration.commit();
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			// Decelerating here mirrors the accelerating first half, so the turn slows as it
			// settles at 0.
			rotation.setInterpolator(new DecelerateInterpolator());
			framelayout.startAnimation(rotation);
		}
	}

	/**
	 * Title-bar buttons have no action on this screen.
	 */
	@Override
	public void onLeftButtonClick() {

	}

	@Override
	public void onRight1ButtonClick() {

	}

	@Override
	public void onRight2ButtonClick() {

	}

}
