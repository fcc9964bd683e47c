// Stand-in for the Leonids particle library: a one-shot burst of ImageViews flying out of an emitter view over the activity, removed when their time is over.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

	private final Activity activity;
	private final int maxParticles;
	private final int drawableRes;
	private final long timeToLive;
	private final Random random = new Random();
	private final float density;

	private float minScale = 1f, maxScale = 1f;
	private float minSpeed, maxSpeed; // dp/ms
	private float minRotationSpeed, maxRotationSpeed; // 度/秒
	private long fadeOutMs;
	private Interpolator fadeOutInterpolator = new LinearInterpolator();

	/** 一颗粒子 */
	private static class Particle {
		ImageView view;
		float scale;
		float vx, vy; // px/ms
		float rotation0, rotationSpeed; // 度, 度/ms
	}

	public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
		this.activity = activity;
		this.maxParticles = maxParticles;
		this.drawableRes = drawableRes;
		this.timeToLive = timeToLive;
		this.density = activity.getResources().getDisplayMetrics().density;
	}

	public ParticleSystem setScaleRange(float min, float max) {
		minScale = min;
		maxScale = max;
		return this;
	}

	/** 速度范围，单位 dp/毫秒 */
	public ParticleSystem setSpeedRange(float min, float max) {
		minSpeed = min;
		maxSpeed = max;
		return this;
	}

	/** 旋转速度范围，单位 度/秒 */
	public ParticleSystem setRotationSpeedRange(float min, float max) {
		minRotationSpeed = min;
		maxRotationSpeed = max;
		return this;
	}

	/** 生命最后 ms 毫秒内淡出 */
	public ParticleSystem setFadeOut(long ms, Interpolator interpolator) {
		fadeOutMs = ms;
		if (interpolator != null) {
			fadeOutInterpolator = interpolator;
		}
		return this;
	}

	/** 从 emitter 中心一次放出 numParticles 颗粒子（不超过 maxParticles）；等 emitter 布局好后才放 */
	public void oneShot(final View emitter, final int numParticles) {
		if (emitter == null) {
			return;
		}
		// The burst waits for a post to the emitter's queue, so it starts after the view is laid
		// out, not during the call.
		emitter.post(new Runnable() {
			@Override
			public void run() {
				emit(emitter, Math.min(numParticles, maxParticles));
			}
		});
	}

	private void emit(View emitter, int count) {
		final ViewGroup parent = overlayParent();
		if (parent == null || count <= 0 || activity.isFinishing()) {
			return;
		}
		int[] e = new int[2];
		int[] p = new int[2];
		emitter.getLocationInWindow(e);
		parent.getLocationInWindow(p);
		final float cx = e[0] - p[0] + emitter.getWidth() / 2f;
		final float cy = e[1] - p[1] + emitter.getHeight() / 2f;

		final List<Particle> particles = new ArrayList<Particle>();
		for (int i = 0; i < count; i++) {
			Particle pt = new Particle();
			// Each particle is its own ImageView added to the activity's content frame, where
			// Leonids draws all particles in one view of its own.
			pt.view = new ImageView(activity);
			pt.view.setImageResource(drawableRes);
			pt.scale = range(minScale, maxScale);
			double angle = random.nextDouble() * 2 * Math.PI;
			float speed = range(minSpeed, maxSpeed) * density;
			pt.vx = (float) (Math.cos(angle) * speed);
			pt.vy = (float) (Math.sin(angle) * speed);
			pt.rotation0 = random.nextFloat() * 360f;
			pt.rotationSpeed = range(minRotationSpeed, maxRotationSpeed) / 1000f;
			pt.view.setTranslationX(cx);
			pt.view.setTranslationY(cy);
			parent.addView(pt.view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			particles.add(pt);
		}

		ValueAnimator animator = ValueAnimator.ofFloat(0f, timeToLive);
		animator.setDuration(timeToLive);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				float alpha = 1f;
				long fadeStart = timeToLive - fadeOutMs;
				if (fadeOutMs > 0 && t > fadeStart) {
					alpha = 1f - fadeOutInterpolator.getInterpolation((t - fadeStart) / fadeOutMs);
				}
				for (Particle pt : particles) {
					ImageView v = pt.view;
					v.setTranslationX(cx - v.getWidth() / 2f + pt.vx * t);
					v.setTranslationY(cy - v.getHeight() / 2f + pt.vy * t);
					v.setRotation(pt.rotation0 + pt.rotationSpeed * t);
					v.setScaleX(pt.scale);
					v.setScaleY(pt.scale);
					v.setAlpha(alpha);
				}
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				for (Particle pt : particles) {
					parent.removeView(pt.view);
				}
				particles.clear();
			}
		});
		animator.start();
	}

	// 粒子放在 activity 的内容区（FrameLayout）上面
	private ViewGroup overlayParent() {
		View content = activity.findViewById(android.R.id.content);
		if (content instanceof FrameLayout) {
			return (ViewGroup) content;
		}
		View decor = activity.getWindow().getDecorView();
		return decor instanceof FrameLayout ? (ViewGroup) decor : null;
	}

	private float range(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
