package com.android.hsyApp.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * 通过翻转动画切换图片
 * 
 * 
 */
public class ToTurnIntegral {
	/** 执行翻转的ImageView. */
	private ImageView intImg;
	
	/**翻转后显示的图片资源id*/
	private int andId;
	
	/**构造*/
	public ToTurnIntegral(ImageView intImg,int andId) {
		this.intImg = intImg;
		this.andId = andId;
	}

	/**
	 * 改变逻辑入口.
	 */
	public void todoTurn() {
		float centerX = intImg.getWidth() / 2.0f;
		float centerY = intImg.getHeight() / 2.0f;

		TurnViewAnimation rotation = new TurnViewAnimation(0, -90, centerX, centerY,450f, true);
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		// The first half accelerates into the edge-on position and, with fill-after, holds there
		// until SwapViews changes the image.
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());

		intImg.startAnimation(rotation);
	}

	/**
	 * 变化监听.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {

		/**
		 * 唯一构造.
		 * 
		 */
		private DisplayNextView() {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			intImg.post(new SwapViews());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 执行变化.
	 */
	private final class SwapViews implements Runnable {
		
		public SwapViews() {
		}

		public void run() {
			// Measured size is read when the swap runs, after the first half has finished.
			final float centerX = intImg.getMeasuredWidth() / 2.0f;
			final float centerY = intImg.getMeasuredHeight() / 2.0f;
			
			intImg.setImageResource(andId);
			
			// Starts at -270, the same orientation as -90 where the first half ended, and
			// decelerates to -360 so the image turns face-on again.
			TurnViewAnimation rotation = new TurnViewAnimation(-270, -360, centerX, centerY,450f, false);
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			intImg.startAnimation(rotation);
		}
	}

}
