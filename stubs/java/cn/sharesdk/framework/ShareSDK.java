// Stand-in for ShareSDK: hands out platforms (WeChat only) and keeps the outcome a test has set for the next share.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

	private static boolean nextShareComplete;

	private ShareSDK() {
	}

	/** 没有 appkey 要注册，什么也不做 */
	public static void initSDK(Context context) {
	}

	/** 按名字取平台；本替身只有微信好友，其它名字返回 null */
	public static Platform getPlatform(Context context, String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		return null;
	}

	/**
	 * 仅供测试：下一次分享是否完成（true 调 onComplete）。只管一次，用过即恢复为取消。
	 */
	public static synchronized void setNextShareComplete(boolean complete) {
		nextShareComplete = complete;
	}

	/** 取出并清掉下一次分享的结果（分享界面调用） */
	public static synchronized boolean takeNextShareComplete() {
		boolean complete = nextShareComplete;
		nextShareComplete = false;
		return complete;
	}
}
