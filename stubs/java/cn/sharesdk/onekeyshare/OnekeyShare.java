// Stand-in for ShareSDK's OnekeyShare: the share sheet; show() shares to WeChat, the result (cancel unless a test set completion) goes to the callback on the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;
	private boolean ssoDisabled;

	public OnekeyShare() {
	}

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** 分享内容（title、titleUrl、text、imageUrl、url、site、siteUrl） */
	public HashMap<String, Object> getParams() {
		return params;
	}

	/**
	 * No share sheet is shown and WeChat is always used. ShareSDK's OnekeyShare opens a sheet
	 * where the user picks a platform.
	 */
	public void show(Context context) {
		final Platform platform = ShareSDK.getPlatform(context, Wechat.NAME);
		platform.SSOSetting(ssoDisabled);
		final boolean complete = ShareSDK.takeNextShareComplete();
		final PlatformActionListener l = callback;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (complete) {
					l.onComplete(platform, Platform.ACTION_SHARE,
							new HashMap<String, Object>(params));
				} else {
					l.onCancel(platform, Platform.ACTION_SHARE);
				}
			}
		});
	}
}
