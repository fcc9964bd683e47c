/*
 * Lets the user photograph two sides of a card, tags each shot with the latest location result and
 * its reverse-geocoded address, and hands the collected shots to a ToGetPicTool for upload. A tap
 * on either image sets photoFlag and a fresh file name, then camera() starts location updates and
 * opens the system camera. onActivityResult stops the updates, loads the saved file through the
 * tool, shows it on the matching side and records a PicInfo. Location and address arrive
 * asynchronously through two listeners that write shared fields, so each PicInfo carries whatever
 * values came last. The upload button passes the list to the tool, or closes the screen when
 * nothing was taken.
 */
package com.android.hsyApp.uploadPic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSchoolActivity extends Activity {
	private ImageView mFacePositive, mFaceBack;
	private Bitmap bitmap;
	private LocationClient mLocationClient = null;
	/**
	 * Chooses the side the next capture belongs to: 1 for mFacePositive, 2 for mFaceBack; the same
	 * value indexes sidePicInfos.
	 */
	private int photoFlag = 1;
	/**
	 * Written by the location and geocoder callbacks and copied into each PicInfo; they stay null
	 * until the first location or address arrives.
	 */
	private String custId, remark, latitude, lontitude, time;
	private TextView uploadGo;
	/**
	 * Holds at most one PicInfo per side, because each save first removes the one recorded in
	 * sidePicInfos; that array has three slots so photoFlag 1 and 2 index it directly and slot 0
	 * stays unused.
	 */
	private List<PicInfo> picInfos = new ArrayList<PicInfo>();
	// 每一面最近一次保存的照片信息，下标为photoFlag
	private PicInfo[] sidePicInfos = new PicInfo[3];
	/**
	 * Static, so it is shared by every instance; the name set before camera() must survive until
	 * onActivityResult rebuilds the same path, and any later tap replaces it.
	 */
	private static String PHOTO_FILE_NAME;
	private GeoCoder mSearch = null; // 地理编码搜索模块
	private LatLng ptCenter;
	private Animation animation;
	private String updateFlag;
	private List<ImageView> list = new ArrayList<ImageView>();
	private ToGetPicTool tg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
		setContentView(R.layout.activity_photo_school);
		Intent intent = getIntent();
		updateFlag = intent.getStringExtra("updateFlag");
		mFacePositive = (ImageView) findViewById(R.id.card_positive);
		mFaceBack = (ImageView) findViewById(R.id.card_back);
		uploadGo = (TextView) findViewById(R.id.upload_go);
		animation = AnimationUtils.loadAnimation(this,R.anim.animation_from_btn_fast);
		findViewById(R.id.photo_all).startAnimation(animation);
		SharedPreferences sp = getSharedPreferences("hsy_parm",MODE_PRIVATE);
		custId = sp.getString("custId", "");
		bindClick();
		// 百度定位
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient
				.registerLocationListener(new BDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation location) {
						latitude = location.getLatitude() + "";
						lontitude = location.getLongitude() + "";
						time = location.getTime() + "";
						// The string forms are parsed back to float to build the LatLng, then an
						// asynchronous reverse geocode is started whose address reaches remark
						// through listener.
						ptCenter = new LatLng(Float.valueOf(latitude),
								Float.valueOf(lontitude));
						mSearch.reverseGeoCode(new ReverseGeoCodeOption()
								.location(ptCenter));

					}
				});
		list.add(mFacePositive);
		list.add(mFaceBack);
		// 初始化地理编码搜索
		mSearch = GeoCoder.newInstance();

		// listener is a field initialiser, so it already exists here; updates only begin in
		// camera(), after mSearch has been assigned, so the location callback does not see mSearch
		// null.
		mSearch.setOnGetGeoCodeResultListener(listener);
		// 初始化相机工具
		tg = new ToGetPicTool(PhotoSchoolActivity.this, "1", "4", custId,
				list);
		tg.reverse();
		// 审核通过后禁止上传
		if (updateFlag.equals("1")) {
			// The updateFlag extra must be present, since equals is called on it directly; the
			// value "1" disables the upload button.
			uploadGo.setText("审核通过无法上传");
			uploadGo.setEnabled(false);
		}

	}

	private void bindClick() {
		// 点击留白处关闭
		findViewById(R.id.photo_space).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// 点击正面照片拍照
		mFacePositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				photoFlag = 1;
				PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
				camera();
			}

		});
		// 点击反面照片拍照
		mFaceBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				photoFlag = 2;
				PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
				camera();
			}

		});
		// 点击审核开始上传照片
		uploadGo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				upload();
			}
		});
		// 点击返回按钮
		findViewById(R.id.upload_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		// 反地理编码查询结果回调函数
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				}
				// remark is overwritten on every non-null result, whatever its error code.
				remark = result.getAddress();
			}
		}

		@Override
		// 地理编码查询结果回调函数
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				}
			}

		}
	};

	// 当Activity销毁时停止定位
	@Override
	protected void onDestroy() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	// 方法用于调用手机相机来从手机中获取图片
	public void camera() {
		// Cleared so that a cancelled capture, which skips loading a file, saves nothing instead
		// of reusing the previous bitmap.
		bitmap = null;
		// Updates run every 5000 ms only while the camera is open; onActivityResult stops them.
		mLocationClient.start(); // 开始定位
		// 激活系统照相系统
		Intent mCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断是否有存储卡
		if (PublicClass.hasSdcard()) {
			// Without external storage no output file is requested, and onActivityResult then only
			// shows a toast.
			mCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME)));
		}
		startActivityForResult(mCaptureIntent, 1);
	}

	// 将图片存储进PicInfo对象后存储在成员变量picInfos(List<PicInfo>)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mLocationClient.stop(); // 停止定位
		if (PublicClass.hasSdcard()) {
			// resultCode 0 is Activity.RESULT_CANCELED; requestCode is not checked because this
			// screen starts only one request.
			if (resultCode != 0) {
				String path = Environment.getExternalStorageDirectory()
						.toString() + "/" + PHOTO_FILE_NAME;
				bitmap = tg.rotateBitmapByDegree(path);
			}
			PicInfo picInfo = new PicInfo();

			// Each successful capture replaces any earlier entry for the same side in picInfos.
			if (bitmap != null && !bitmap.equals("")) {
				// 回显照片并保存图片信息
				if (photoFlag == 1) {
					mFacePositive.setImageBitmap(bitmap);
				} else {
					mFaceBack.setImageBitmap(bitmap);
				}
				picInfo.setPicBitmap(bitmap);
				picInfo.setLatitude(latitude);
				picInfo.setLontitude(lontitude);
				picInfo.setTime(time);
				picInfo.setRemark(remark);
				picInfo.setPlace(photoFlag);
				// Example: front shot A gives picInfos [A]; a second front shot B removes A and
				// adds B, giving [B]; a back shot C then gives [B, C]. On a side's first shot the
				// slot is null and remove finds nothing.
				picInfos.remove(sidePicInfos[photoFlag]);
				sidePicInfos[photoFlag] = picInfo;
				picInfos.add(picInfo);
			}
		} else {
			Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
		}
	}

	// 开始上传
	public void upload() {
		if (picInfos.size() > 0) {
			try {
				tg.setPicInfos(picInfos);
				tg.upload();
			} catch (Exception e) {
				// Exceptions from the tool are printed and swallowed, leaving the screen open.
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}
}
