/*
 * Fetches and uploads a user's photos over HTTP for a hosting activity, and decodes camera files
 * for display. reverse() and upload() each start a worker thread. Those threads never touch views;
 * they post codes to a Handler that shows toasts, loads images into the given ImageViews, or
 * closes the activity. rotateBitmapByDegree runs on the caller's thread: it shrinks the JPEG, then
 * turns it by its EXIF orientation. setPicInfos must be called before upload(), because the upload
 * thread reads the list when it runs.
 */
package com.android.hsyApp.uploadPic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.picCache.ImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ToGetPicTool {
	private List<PicInfo> picInfos;
	// 照片的类型
	private String type;
	// 照片的概括
	private String typeImg;
	// 客户ID
	private String custId;
	// 装载ImageView的集合
	private List<ImageView> list;
	private Activity context;
	private ProgressDialog progressDialog;
	private ImageLoader imageLoader;

	public ToGetPicTool(Activity activity, String type, String typeImg,
			String custId, List<ImageView> list) {
		this.type = type;
		this.typeImg = typeImg;
		this.custId = custId;
		this.list = list;
		this.context = activity;
		imageLoader = new ImageLoader(activity);
	}

	public void reverse() {
		new DataRunable().start();
	}

	/**
	 * The dialog is shown before the thread starts, so the thread's finally block always finds it
	 * assigned.
	 */
	public void upload() {
		progressDialog = ProgressDialog.show(context, "请稍等", "正在上传...", true);
		new sendRunnable().start();
	}

	public void setPicInfos(List<PicInfo> picInfos) {
		this.picInfos = picInfos;
	}

	private class DataRunable extends Thread {
		public void run() {
			try {
				// typeImg goes in as given, while custId is URL-encoded; only a connection timeout
				// of 10 s is set.
				HttpGet request = new HttpGet(
						"http://www.photo-service.example/student_getPic.action" + "?stu.custId="
								+ URLEncoder.encode(custId, "UTF-8") + "&stu.imgType=" + typeImg);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity());
				// A body of "-1" posts nothing, so the views stay empty and no error is shown.
				if (!result.equals("-1")) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}

	}

	/**
	 * Created while the tool is constructed on the activity's thread, so handleMessage runs there.
	 * Code 0 carries a JSON array of paths, 1 shows a failure toast, and 2 shows success and
	 * finishes the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "服务器连接失败", 1000)
						.show();
				break;
			case 0:
				try {
					// 这个JSON串里面存的照片的路径
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					// 遍历得到每张图片的路径
					for (int i = 0; i < jsonArray.length(); i++) {
						String path = jsonArray.get(i).toString();
						// Takes the single character before the last four, e.g. ".../img_1.jpg"
						// gives "1", which selects list index 0.
						int index = Integer.parseInt(path.substring(path.length() - 5, path.length()-4));
						imageLoader.DisplayImage(path, list.get(index-1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				//当上传成功
				Toast.makeText(context, "上传成功", 1000).show();
				context.finish();
				break;
			default:
				break;
			}
		}
	};

	public class sendRunnable extends Thread {

		public void run() {
			try {
				String url = "http://www.photo-service.example/student_studentUploadPhoto.action";

				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Request fields are imgStr, imgType, custId and type, sent as a UTF-8 form body.
				String imgStr = PublicClass.buildPhotoStr(picInfos);
				list.add(new BasicNameValuePair("imgStr", imgStr));
				list.add(new BasicNameValuePair("imgType", typeImg));
				list.add(new BasicNameValuePair("custId", custId));
				list.add(new BasicNameValuePair("type", type));
				HttpPost httpPost = new HttpPost(url);
				// 设置请求的参数
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8")); // 模拟表单
				HttpResponse response = new DefaultHttpClient()
						.execute(httpPost);
				if (response != null) {
					String result = EntityUtils.toString(response.getEntity()); // 返回的数据
					response.removeHeaders("operator");
					// Only a body of exactly "1" counts as success; any other text, like an
					// exception, shows the failure toast.
					if(result.equals("1")){
						handler.sendEmptyMessage(2);
					}else{
						handler.sendEmptyMessage(1);
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Maps EXIF orientation to 0, 90, 180 or 270 degrees. Any other tag value, or a read error,
	 * yields 0.
	 */
	private static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public Bitmap rotateBitmapByDegree(String path) {
		InputStream input = null;
		Bitmap returnBm = null;
		Bitmap revBitmap = null;

		try {
			input = new FileInputStream(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Gives the decoder a 100 KB scratch buffer.
			options.inTempStorage = new byte[100 * 1024];
			options.inPurgeable = true; // 同时设置才会有效
			// A sample size of 4 decodes a quarter of each dimension, e.g. 4000x3000 becomes
			// 1000x750, cutting memory about sixteenfold.
			options.inSampleSize = 4; // 扩展图片过程中造成的图片模糊,此值越大，图片缩放越小
			options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			returnBm = BitmapFactory.decodeStream(input, null, options);
			if (returnBm == null) {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// The orientation is read from the original file, since the decoded bitmap has no EXIF
		// data.
		int bitmapDegree = getBitmapDegree(path);
		matrix.postRotate(bitmapDegree);

		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
		try {
			// On OutOfMemoryError revBitmap stays null and the unrotated bitmap is returned
			// instead.
			revBitmap = Bitmap.createBitmap(returnBm, 0, 0,
					returnBm.getWidth(), returnBm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (revBitmap == null) {
			revBitmap = returnBm;
		}
		// createBitmap can hand back the same object when no rotation is needed, so the source is
		// recycled only when a distinct rotated copy exists.
		if (returnBm != revBitmap) {
			returnBm.recycle();// 如果旋转成功则回收之前的图片
		}
		return revBitmap;
	}
}
