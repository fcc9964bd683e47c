/*
 * An Animation that rotates the view in 3D about a given centre while moving it along Z.
 * initialize creates the Camera, and applyTransformation then interpolates the angle and depth
 * each frame and writes the camera's matrix into the Transformation. rotate is the hook that
 * chooses the axis: Y here, X in subclasses that override it.
 */
package com.android.hsyApp.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转动画.
 * 
 * 旋转时沿Z轴推远：reverse为true时由近及远（翻出），为false时由远及近（翻入）。
 */
public class TurnViewAnimation extends Animation {

	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private Camera camera;

	/**
	 * @param fromDegrees 起始角度
	 * @param toDegrees 结束角度
	 * @param centerX 旋转中心X
	 * @param centerY 旋转中心Y
	 * @param depthZ 最大纵深
	 * @param reverse true 逐渐推远，false 逐渐拉近
	 */
	public TurnViewAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// applyTransformation needs this camera, so initialize must run before the first frame, as
		// the Animation framework does.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in interpolatedTime: from 0 to 90 degrees at time 0.5 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees)
				* interpolatedTime;
		// With depth 100 at time 0.25, reverse gives z = 25 (moving away) and forward gives 75
		// (coming closer).
		float z = reverse ? depthZ * interpolatedTime : depthZ
				* (1.0f - interpolatedTime);

		Matrix matrix = t.getMatrix();
		// save and restore return the camera to its start state, so frames don't accumulate.
		camera.save();
		camera.translate(0.0f, 0.0f, z);
		rotate(camera, degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// 以(centerX, centerY)为中心旋转
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	/** 绕Y轴旋转 */
	protected void rotate(Camera camera, float degrees) {
		camera.rotateY(degrees);
	}

}
