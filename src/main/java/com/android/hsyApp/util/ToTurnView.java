package com.android.hsyApp.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class ToTurnView {
	private View firstFace;
	private View secondFace;
	/**
	 * Only the four-argument constructor sets this; otherwise it stays null.
	 */
	private View thirdFace;
	private ViewGroup animationView;

	public ToTurnView(ViewGroup animationView, View firstFace,
			View secondFace) {
		this.animationView =animationView;
		this.firstFace = firstFace;
		this.secondFace = secondFace;
	}
	public ToTurnView(ViewGroup animationView, View firstFace,
			View secondFace,View thirdFace) {
		this.animationView =animationView;
		this.firstFace = firstFace;
		this.secondFace = secondFace;
		this.thirdFace = thirdFace;
	}
	/**
	 * Tags 0 and 2 turn toward negative angles and tags 1 and 3 toward positive ones. Any other
	 * tag starts nothing. The tag is passed on so that the end of the first half knows which faces
	 * to swap.
	 */
	public void todoTurn(int tag) {
		switch (tag) {
		case 0:
			applyRotation(0, 0, -90);
			break;
		case 1:
			applyRotation(1, 0, 90);
			break;
		case 2:
			applyRotation(2, 0, -90);
			break;
		case 3:
			applyRotation(3, 0, 90);
			break;

		}

	}

	private void applyRotation(int tag, float start, float end) {
		// Find the center of the container
		final float centerX = animationView.getWidth() / 2.0f;
		final float centerY = animationView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final TurnViewAnimation rotation = new TurnViewAnimation(start, end,
				centerX, centerY, 450.0f, true);
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener carries the tag to the second half of the turn.
		rotation.setAnimationListener(new DisplayNextView(tag));

		animationView.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		private final int tag;

		private DisplayNextView(int tag) {
			this.tag = tag;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting queues the swap on the view's message queue, so it runs after this end
			// callback has returned rather than inside it.
			animationView.post(new SwapViews(tag));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	private final class SwapViews implements Runnable {
		private final int tag;

		public SwapViews(int position) {
			tag = position;
		}

		public void run() {

			// The pivot comes from firstFace's measured size, whichever face is about to be shown.
			final float centerX = firstFace.getMeasuredWidth() / 2.0f;
			final float centerY = firstFace.getMeasuredHeight() / 2.0f;

			// Tag 0 switches from the second face to the first, 1 from the first to the second, 2
			// from the first to the third, and 3 from the third back to the first. Any other tag
			// leaves visibility unchanged.
			if (tag == 0) {
				secondFace.setVisibility(View.GONE);
				firstFace.setVisibility(View.VISIBLE);
				// 第一张
				final TurnViewAnimation rotation = new TurnViewAnimation(
						-270f, -360f, centerX, centerY, 450.0f, false);
				rotation.setDuration(300);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				animationView.startAnimation(rotation);
			} else if (tag == 1) {
				firstFace.setVisibility(View.GONE);
				secondFace.setVisibility(View.VISIBLE);
				// 第二张
				final TurnViewAnimation rotation = new TurnViewAnimation(
						270f, 360f, centerX, centerY, 450.0f, false);
				rotation.setDuration(300);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				animationView.startAnimation(rotation);
			} else if (tag == 2) {
				firstFace.setVisibility(View.GONE);
				thirdFace.setVisibility(View.VISIBLE);
				// 第三张
				final TurnViewAnimation rotation = new TurnViewAnimation(
						-270f, -360f, centerX, centerY, 450.0f, false);
				rotation.setDuration(300);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				animationView.startAnimation(rotation);
			}else if (tag == 3) {
				thirdFace.setVisibility(View.GONE);
				firstFace.setVisibility(View.VISIBLE);
				// 第一张
				final TurnViewAnimation rotation = new TurnViewAnimation(
						270f, 360f, centerX, centerY, 450.0f, false);
				rotation.setDuration(300);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				animationView.startAnimation(rotation);
			}

		}

	}
}
