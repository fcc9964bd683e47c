/*
 * Tells the user how a share action ended with a toast, and tells the server about completed
 * shares. Each listener callback posts a message code to a handler bound to the main looper, so
 * the toasts appear on the UI thread whichever thread calls back. A completed share with both ids
 * present starts a background thread. That thread sends a GET and picks code 0 or 1 from the
 * reply. Without ids, only code 1 is posted.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.hsyApp.util.Constant;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 项目分享回调：分享成功后把 客编 + 项目编号 报给后台（project_shareSuccess），并提示用户
 */
public class OneKeyShareCallback implements PlatformActionListener {

	private String custId;
	private String prjId;
	private Context context;

	public OneKeyShareCallback(String custId, String prjId, Context context) {
		this.custId = custId;
		this.prjId = prjId;
		// The application context is kept when there is one, so the callback does not keep a
		// reference to the activity or other short-lived context it was given.
		this.context = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	// 主线程提示
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 已记录
				Toast.makeText(context, "分享成功，已记录您的分享", Toast.LENGTH_SHORT).show();
				break;
			case 1:// 未登录或后台未记录
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// 未登录时没有客编，只提示
		if (custId == null || custId.equals("") || prjId == null || prjId.equals("")) {
			handler.sendEmptyMessage(1);
			return;
		}
		// The request runs off the main thread, and the toast waits until the server replies or
		// the request fails.
		new ShareRunnable().start();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		handler.sendEmptyMessage(2);
		if (t != null) {
			t.printStackTrace();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(3);
	}

	// 通知后台：返回 1 表示已记录
	private class ShareRunnable extends Thread {
		@Override
		public void run() {
			HttpGet request = new HttpGet(Constant.serverIp
					+ "/project_shareSuccess.action?c.custId=" + custId
					+ "&c.prjId=" + prjId + "&c.mobileType=android");
			try {
				HttpClient client = new DefaultHttpClient();
				// Only the 10-second connect timeout is set here.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = client.execute(request);
				String result = EntityUtils.toString(response.getEntity());
				// Only a body that is exactly "1" after trimming counts as recorded (code 0). Any
				// other body, such as "0" or an error page, falls back to the plain success toast
				// (code 1).
				handler.sendEmptyMessage(result.trim().equals("1") ? 0 : 1);
			} catch (Exception e) {
				// A network failure still reports the share as successful, since the share itself
				// has already completed.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
}
