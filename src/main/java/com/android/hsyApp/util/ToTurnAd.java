package com.android.hsyApp.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通过翻转动画切换文字和图片
 * 
 * 
 */
public class ToTurnAd {
	/** 执行翻转的View. */
	private View linView;
	/** The 要改变的TextView. */
	private TextView animationView;
	/** The 要改变的ImageView. */
	private ImageView imgView;

	public ToTurnAd(View linView, TextView animationView, ImageView imgView) {
		this.linView = linView;
		this.animationView = animationView;
		this.imgView = imgView;
	}

	/**
	 * 改变逻辑入口.
	 */
	public void todoTurn(String text, int imgInt) {
		// The pivot comes from the current size, which is 0 before layout.
		float centerX = linView.getWidth() / 2.0f;
		float centerY = linView.getHeight() / 2.0f;

		TurnAdAnimation rotation = new TurnAdAnimation(0, -90, centerX, centerY, true);
		rotation.setDuration(300);
		// Fill-after holds the view at the first half's end angle until the second animation
		// replaces it, so the content changes while the view is edge-on.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(text, imgInt));

		linView.startAnimation(rotation);
	}

	/**
	 * 变化监听.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {

		/** 要变化的文字*/
		private final String text;
		
		/**要变化的图片 */
		private final int imgInt;

		/**
		 * 唯一构造.
		 * 
		 * @param text
		 *            要变化的文字
		 * @param imgInt
		 *            要变化的图片ID
		 */
		private DisplayNextView(final String text, final int imgInt) {
			this.text = text;
			this.imgInt = imgInt;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting defers the swap to the view's queue, so the second animation starts after
			// this end callback has returned.
			linView.post(new SwapViews(text, imgInt));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 执行变化.
	 */
	private final class SwapViews implements Runnable {
		/** 要变化的文字  */
		public final String text;
		
		/** imgInt, 要变化的图片id，为1时隐藏图片  */
		public final int imgInt;

		/** 变化初级配置.
		 * 
		 * @param position 要变化的文字
		 * @param imgInt 要变化的图片id
		 */
		public SwapViews(String position, int imgInt) {
			text = position;
			this.imgInt = imgInt;
		}

		public void run() {
			final float centerX = linView.getMeasuredWidth() / 2.0f;
			final float centerY = linView.getMeasuredHeight() / 2.0f;
			
			animationView.setText(text);
			// The value 1 hides the image; any other value is used as a drawable resource id for
			// the background.
			if (imgInt != 1) {
				imgView.setVisibility(View.VISIBLE);
				imgView.setBackgroundResource(imgInt);
			} else {
				imgView.setVisibility(View.GONE);
			}
			
			// -270 is the same orientation as -90, so this half continues from where the first
			// stopped and ends at -360, matching the start.
			TurnAdAnimation rotation = new TurnAdAnimation(-270, -360, centerX, centerY, false);
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			linView.startAnimation(rotation);
		}
	}

}
