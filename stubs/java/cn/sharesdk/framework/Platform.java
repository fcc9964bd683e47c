// Stand-in for ShareSDK: a share/sign-in platform; showUser answers its listener on the main thread (an error unless a test set a user).
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/** 本平台这次授权得到的用户资料；没有时返回 null（授权失败） */
	protected abstract HashMap<String, Object> takeUserInfo();

	/** 由 db 用的用户资料键：id、昵称、头像 */
	protected abstract String userIdKey();

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true 关闭 SSO（客户端授权），改用网页授权 */
	public void SSOSetting(boolean disabled) {
		// The flag is only stored and showUser never reads it. The ShareSDK platform would switch
		// to web authorisation.
		ssoDisabled = disabled;
	}

	/**
	 * removeCookie is ignored and only the stored user id is cleared. ShareSDK can also drop the
	 * platform's cookies.
	 */
	public void removeAccount(boolean removeCookie) {
		db.removeAccount();
	}

	/** 授权并取当前用户资料（account 为 null 时取授权用户自己） */
	public void showUser(String account) {
		final HashMap<String, Object> user = takeUserInfo();
		if (user != null) {
			db.put(str(user, userIdKey()));
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (l == null) {
					return;
				}
				if (user != null) {
					l.onComplete(Platform.this, ACTION_USER_INFOR, user);
				} else {
					l.onError(Platform.this, ACTION_USER_INFOR, new Throwable(
							getName() + " authorization is not available here"));
				}
			}
		});
	}

	private static String str(HashMap<String, Object> map, String key) {
		Object v = map.get(key);
		return v == null ? null : v.toString();
	}
}
