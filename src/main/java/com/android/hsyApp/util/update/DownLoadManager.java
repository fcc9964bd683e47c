/*
 * Downloads a file over HTTP into a fixed name at the root of external storage, blocking the
 * calling thread, and reports byte progress on an optional ProgressDialog. Any failure deletes the
 * file and rethrows. On success it returns the same File on every call, and the next download
 * overwrites it.
 */
package com.android.hsyApp.util.update;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版安装包.
 */
public class DownLoadManager {

	private static final String APK_NAME = "hsyApp_update.apk";

	/**
	 * 从服务器下载apk，进度显示在pd上，返回下载好的文件（在子线程中调用）.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			throw new IOException("sdcard not mounted");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		InputStream is = null;
		FileOutputStream fos = null;
		File file = new File(Environment.getExternalStorageDirectory(),
				APK_NAME);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Only 200 counts as success. Any other code throws before writing, and the catch
				// below then deletes any file already at that path.
				throw new IOException("download failed: HTTP " + code);
			}
			// 文件大小未知时进度条不动，只在结束时置满
			int length = conn.getContentLength();
			if (pd != null && length > 0) {
				pd.setMax(length);
			}
			is = new BufferedInputStream(conn.getInputStream());
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				if (pd != null && length > 0) {
					pd.setProgress(total);
				}
			}
			fos.flush();
			// With a known length, a stream that ends early throws instead of returning a
			// truncated file.
			if (length > 0 && total < length) {
				throw new IOException("download incomplete: " + total + "/"
						+ length);
			}
			// An unknown length (−1) left the bar idle during the copy; here it is set to full,
			// using the bytes received.
			if (pd != null && length <= 0) {
				pd.setMax(total);
				pd.setProgress(total);
			}
			return file;
		} catch (Exception e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
				// Nulled so the finally block does not close it a second time.
				fos = null;
			}
			file.delete();
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			conn.disconnect();
		}
	}

}
