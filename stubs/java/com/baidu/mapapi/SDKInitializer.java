// Stand-in for the Baidu map SDK initializer: keeps the application context for the other Baidu stand-ins, does nothing else.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	private SDKInitializer() {
	}

	/** 记下应用的 Context；没有 key 校验、没有本地库要加载 */
	public static void initialize(Context context) {
		if (context != null) {
			sContext = context.getApplicationContext() != null ? context
					.getApplicationContext() : context;
		}
	}

	/** 已初始化时的应用 Context，否则 null（供定位、地理编码的替身使用） */
	public static Context getApplicationContext() {
		return sContext;
	}
}
