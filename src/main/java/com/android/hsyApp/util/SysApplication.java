/*
 * A process-wide singleton registry of activities, held by weak references, used to finish them
 * all at once. addActivity drops dead or finishing entries while it checks for duplicates. exit
 * copies the live activities under the lock and clears the list, then on the main thread removes
 * the floating window and finishes each activity.
 */
package com.android.hsyApp.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.hsyApp.index.FloatingWindowService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开过的页面的登记表，退出程序时一次关闭全部页面.
 * 
 * 只登记弱引用，已关闭的页面会自动清掉。不结束进程，需要时由调用者自己结束。
 */
public class SysApplication {

	private static SysApplication instance;

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private SysApplication() {
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls get the same instance.
	 */
	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	/**
	 * 登记一个页面
	 */
	public synchronized void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// Iterates backwards so remove(i) skips no entry; it returns as soon as the activity is
		// found, so entries before it are pruned on a later call.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (a == null || a.isFinishing()) {
				activities.remove(i);
			} else if (a == activity) {
				return;
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有登记的页面（可在任意线程调用）
	 */
	public void exit() {
		// The copy is made under the lock and finish runs outside it, so the lock is not held
		// while activities finish.
		final List<Activity> toFinish = new ArrayList<Activity>();
		synchronized (this) {
			for (WeakReference<Activity> ref : activities) {
				Activity a = ref.get();
				if (a != null) {
					toFinish.add(a);
				}
			}
			activities.clear();
		}
		Runnable finishAll = new Runnable() {
			@Override
			public void run() {
				// 悬浮按钮随程序一起关闭
				try {
					// An exception here is caught so the activities are still finished.
					FloatingWindowService.delFloat();
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (Activity a : toFinish) {
					if (!a.isFinishing()) {
						a.finish();
					}
				}
			}
		};
		// Runs directly on the main thread, otherwise posts to the main looper, so finish always
		// runs on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			finishAll.run();
		} else {
			new Handler(Looper.getMainLooper()).post(finishAll);
		}
	}

}
