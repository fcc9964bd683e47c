// Stand-in for ShareSDK's WeChat (friends) platform: authorisation gives the user map a test has set, otherwise an error.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	private static HashMap<String, Object> nextUser;

	public Wechat(Context context) {
		super(context);
	}

	/**
	 * 仅供测试：下一次授权（showUser）得到的微信用户资料（openid、nickname、headimgurl、unionid 等）。
	 * 只管一次；null 清掉。
	 */
	public static synchronized void setNextUser(HashMap<String, Object> user) {
		nextUser = user;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected HashMap<String, Object> takeUserInfo() {
		synchronized (Wechat.class) {
			HashMap<String, Object> user = nextUser;
			nextUser = null;
			return user == null ? null : new HashMap<String, Object>(user);
		}
	}

	@Override
	protected String userIdKey() {
		return "openid";
	}
}
