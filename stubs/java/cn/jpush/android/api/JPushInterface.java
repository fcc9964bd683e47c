// Stand-in for the JPush push SDK: no push service here; every call does nothing and there is no registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** 没有注册到推送服务，返回空串 */
	public static String getRegistrationID(Context context) {
		return "";
	}
}
