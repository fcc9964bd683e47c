/*
 * Checks a server for a newer app version and, if there is one, offers to download and install it.
 * checkUpload stores the context and caller flag, reads the installed version name, then runs
 * CheckVersionTask on a new thread. The task fetches comma-separated update info, compares
 * versions and posts a message code to handler, which shows a toast or the update dialog on the
 * thread whose looper created the handler. Confirming the dialog starts a second thread that
 * downloads the APK, checks that it is signed like the installed app, launches the installer and
 * ends the process. The fields info, c, flag and localVersion are shared across these threads.
 */
package com.android.hsyApp.util.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.hsyApp.util.SysApplication;

import java.io.File;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class CheckVersion {
	/**
	 * Set by the background task before UPDATA_CLIENT is posted, then read by the dialog and the
	 * download thread.
	 */
	private UpdataInfo info;
	private Context c;
	private String localVersion;
	/**
	 * Caller mode: 0 suppresses the "already latest" toast, and only 1 lets server entries flagged
	 * "1" through.
	 */
	private int flag;
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int DOWN_ERROR = 4;

	/**
	 * 检测版本是否升级
	 * 
	 * @param context
	 */
	public void checkUpload(Context context, int flag) {
		c = context;
		this.flag = flag;
		try {
			// If the lookup fails, localVersion stays null, and trim() in the task throws, which
			// is reported as GET_UNDATAINFO_ERROR.
			localVersion = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CheckVersionTask cv = new CheckVersionTask();
		// The task does network I/O, so it runs off the calling thread and reports back only
		// through handler.
		new Thread(cv).start();
	}

	/**
	 * 获取当前程序版本名称
	 * 
	 * @return
	 * @throws Exception
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = c.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(
				c.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * 从服务器获取版本更新信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public static UpdataInfo getUpdataInfo() throws Exception {
		UpdataInfo info = new UpdataInfo();
		HttpGet request = new HttpGet(
				"http://www.lending-site.example/fnc_reqVersion.action?c.mobileType=android");
		// 底层HttpClient de request/response 接口
		HttpClient client = new DefaultHttpClient();
		// Connect timeout of 10000 ms, i.e. 10 seconds.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		HttpResponse res = client.execute(request);
		// The body is split into positional fields: version, flag, url, description. With fewer
		// than four parts, indexing throws and the caller's catch runs. A description containing
		// commas keeps only the text before its first comma.
		String[] jsonArray = EntityUtils.toString(res.getEntity()).split(",");
		info.setVersion(jsonArray[0]);
		info.setFlag(jsonArray[1]);
		info.setUrl(jsonArray[2]);
		info.setDescription(jsonArray[3]);
		return info;
	}

	/*
	 * 用于弹出版本更新提示框框
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(c);
		builer.setTitle("版本升级");
		// The dialog text is the server-supplied description.
		builer.setMessage(info.getDescription());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		// 当点取消按钮时
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Cancelling closes the screen only when the server flag is "2", and c must then be an
			// Activity for the cast to work.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 如果是强制更新直接关闭程序
				if (info.getFlag().equals("2")) {
					((Activity) c).finish();
				}
			}
		});
		// Not cancelable, so the back key cannot dismiss it without a choice.
		builer.setCancelable(false);
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	/**
	 * 下载新版本
	 */
	protected void downLoadApk() {
		// 进度条提示框
		final ProgressDialog pd = new ProgressDialog(c);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条样式
		pd.setCancelable(false);// 设置ProgressDialog 是否可以按退回按键取消
		pd.setMessage("正在下载更新");
		pd.show();
		// 开启一个线程下载 ，显示下载进度
		new Thread() {
			@Override
			public void run() {
				try {
					// 从服务器上获取文件流
					File file = DownLoadManager.getFileFromServer(
							info.getUrl(), pd);
					// Installs only an archive with the same package name and signatures as this
					// app; a mismatch goes to the catch below like any download failure.
					if (!hasInstalledAppSignature(file)) {
						throw new Exception("apk signature does not match installed app");
					}
					sleep(3000);
					// 安装
					installApk(file);
					// 关闭程序
					SysApplication.getInstance().exit();
					// The installer has already been started; the app then closes its tracked
					// activities and kills its own process.
					android.os.Process.killProcess(android.os.Process.myPid());
					pd.dismiss();// 结束掉进度条对话框
				} catch (Exception e) {
					// Any failure dismisses the progress dialog and posts DOWN_ERROR, so the error
					// toast appears on the handler's thread, not this worker.
					pd.dismiss();// 结束掉进度条对话框
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name, and its signature array equals the installed one element by element in
	 * order.
	 */
	private boolean hasInstalledAppSignature(File file) throws Exception {
		PackageManager pm = c.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0) {
			return false;
		}
		PackageInfo installedInfo = pm.getPackageInfo(c.getPackageName(),
				PackageManager.GET_SIGNATURES);
		return c.getPackageName().equals(archiveInfo.packageName)
				&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
	}

	// 安装
	protected void installApk(File file) {
		// ACTION_VIEW on a file Uri with the APK MIME type opens the system package installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		c.startActivity(intent);
	}

	/**
	 * Created with the looper of the thread constructing CheckVersion. GET_UNDATAINFO_ERROR (2)
	 * has no case, so it falls to default and shows nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_NONEED:
				Toast.makeText(c.getApplicationContext(),
						"已经是最新版本:V" + localVersion, Toast.LENGTH_SHORT).show();
				break;
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdataDialog();
				break;
			case DOWN_ERROR:
				Toast.makeText(c.getApplicationContext(), "下载新版本失败",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public class CheckVersionTask implements Runnable {
		public void run() {
			try {
				info = getUpdataInfo();
				// A server entry flagged "1" is shown only to callers that passed flag 1; others
				// return silently.
				if (info.getFlag().equals("1") && flag != 1) {
					return;
				}
				// 版本判断
				if (Double.parseDouble(info.getVersion().trim()) > Double
						.parseDouble(localVersion.trim())) {
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				} else {
					// With flag 0 the check is silent when no update is needed.
					if (flag != 0) {
						Message msg = new Message();
						msg.what = UPDATA_NONEED;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}

	}

}
