/*
 * Lets a student take one photo, tags it with the latest device location and address, and uploads
 * it through ToGetPicTool. onCreate loads any photo already on the server into the image view. It
 * also sets up a location client and a reverse geocoder. Tapping the image starts location updates
 * and the camera. onActivityResult stops updates, decodes and rotates the saved file, and keeps it
 * as the only PicInfo. The submit button hands that list to ToGetPicTool.upload(). When updateFlag
 * is "1" the submit button is disabled from the start.
 */
package com.android.hsyApp.uploadPic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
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

/**
 * 上传照片(学员)
 */
public class PhotoStudentWebActivity extends Activity {

	private ImageView mFacePositive;// 正面照
	// 上传的状态
	private TextView uploadGo;// 提交按钮

	// 定位相关开始
	private LocationClient mLocationClient = null;
	private Bitmap bitmap;
	/**
	 * latitude, lontitude and time are written by the location callback and remark by the
	 * reverse-geocode callback. onActivityResult copies whatever values they hold at that moment
	 * into the PicInfo, so they may still be null if no fix has arrived.
	 */
	private String latitude, lontitude, time, remark, custId, updateFlag;
	private int photoFlag = 1;
	private List<PicInfo> picInfos = new ArrayList<PicInfo>();// 用来保存照片和地址信息的集合
	private LatLng ptCenter;// 定位点
	private GeoCoder mSearch = null;// 用来做反地理编码,将经纬度转化相应地址

	/**
	 * Static and reset on every tap of the image; onActivityResult rebuilds the same
	 * external-storage path from it to find the file the camera wrote.
	 */
	private static String PHOTO_FILE_NAME; // 照片文件名 (时间戳)
	private ToGetPicTool tg;
	private List<ImageView> list = new ArrayList<ImageView>();
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any GeoCoder or location object is created below.
		SDKInitializer.initialize(getApplicationContext());
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_stu_web_info);
		updateFlag = getIntent().getStringExtra("updateFlag");
		mFacePositive = (ImageView) findViewById(R.id.card_positive);
		uploadGo = (TextView) findViewById(R.id.upload_go);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.animation_from_btn_fast);
		this.findViewById(R.id.photo_all).startAnimation(animation);

		custId = this.getSharedPreferences("hsy_parm", 0).getString("custId",
				"");
		bindClick();

		// 开启定位
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// With a 5000 ms span the client reports repeatedly while started, so each new fix
		// overwrites the fields and triggers a fresh reverse geocode; the last result before the
		// camera returns wins.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude() + "";
				lontitude = location.getLongitude() + "";
				time = location.getTime() + "";
				ptCenter = new LatLng(
						(Float.valueOf(latitude).floatValue()),
						(Float.valueOf(lontitude).floatValue()));
				// mSearch is only assigned further down in onCreate, but this callback cannot fire
				// before camera() starts the client, so it is already set by then.
				mSearch.reverseGeoCode((new ReverseGeoCodeOption())
						.location(ptCenter));
			}
		});
		// Index 0 of this list is what ToGetPicTool fills for a server path whose digit before the
		// extension is 1.
		list.add(mFacePositive);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
		tg = new ToGetPicTool(this, "1", "8", custId, list);
		// Starts the background fetch of existing photos; the results are drawn into the views in
		// list.
		tg.reverse();
		if (updateFlag.equals("1")) {
			uploadGo.setText("审核通过无法上传");
			uploadGo.setEnabled(false);
		}
	}

	private void bindClick() {
		findViewById(R.id.photo_space).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});

		mFacePositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoFlag = 1;
				// Millisecond timestamp, e.g. 1700000000000.jpg, so each capture writes a new
				// file.
				PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
				camera();
			}
		});
		uploadGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upload();
			}
		});
		findViewById(R.id.upload_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	public void camera() {
		// Cleared so that a cancelled capture leaves nothing to store in onActivityResult.
		bitmap = null;
		mLocationClient.start();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断sd卡是否可用
		if (PublicClass.hasSdcard()) {
			// Without an SD card no output file is given and the camera's result is not read back.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(),
					PHOTO_FILE_NAME)));
		}
		// 跳转到照相界面的请求码
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Location is only needed while the camera is open, so updates stop as soon as any result
		// comes back.
		mLocationClient.stop();
		if (PublicClass.hasSdcard()) {
			// 0 is RESULT_CANCELED, so the file is decoded only when the capture was not
			// cancelled.
			if(resultCode!=0){
				String path = Environment.getExternalStorageDirectory().toString()+"/"+PHOTO_FILE_NAME;
				bitmap = tg.rotateBitmapByDegree(path);
			}
			PicInfo picInfo = new PicInfo();
			if (bitmap != null && !bitmap.equals("")) {
				mFacePositive.setImageBitmap(bitmap);
				picInfo.setPicBitmap(bitmap);
				picInfo.setLatitude(latitude);
				picInfo.setLontitude(lontitude);
				picInfo.setTime(time);
				picInfo.setRemark(remark);
				picInfo.setPlace(photoFlag);
				// Clearing first keeps at most one photo, so a retake replaces the earlier one.
				picInfos.clear();
				picInfos.add(picInfo);
			}
		} else {
			Toast.makeText(this, "未找到存储卡，无法存储照片！", 0).show();
		}
	}

	public void upload() {
		// With no photo taken, submitting just closes the screen without any network call.
		if (picInfos.size() > 0) {
			try {
				tg.setPicInfos(picInfos);
				tg.upload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			finish();
		}
	}

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
		}

		// Only reverse results are used: a successful lookup turns the last fix into an address
		// stored as remark.
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				remark = result.getAddress();
			}
		}
	};
}
