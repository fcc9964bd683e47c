/*
 * Reuses TurnViewAnimation's interpolation of angle and depth, but flips about the X axis with a
 * fixed depth of 100, so a one-line banner turns up or down. Only the rotate hook is overridden.
 */
package com.android.hsyApp.util;

import android.graphics.Camera;

/**
 * 单行广告条的上下翻转动画（绕X轴），纵深固定.
 */
public class TurnAdAnimation extends TurnViewAnimation {

	// 翻转时推远的最大距离
	private static final float DEPTH_Z = 100.0f;

	/**
	 * @param reverse true 翻出（逐渐推远），false 翻入（逐渐拉近）
	 */
	public TurnAdAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, boolean reverse) {
		// The fixed DEPTH_Z is passed in as the maximum Z distance.
		super(fromDegrees, toDegrees, centerX, centerY, DEPTH_Z, reverse);
	}

	/** 绕X轴旋转 */
	@Override
	protected void rotate(Camera camera, float degrees) {
		camera.rotateX(degrees);
	}

}
