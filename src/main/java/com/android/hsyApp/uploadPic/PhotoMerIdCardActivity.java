/*
 * Captures front and back photos for a second card screen with its own layout and passes different
 * codes to ToGetPicTool. Each tap sets photoFlag (1 or 2) and a timestamped file name, then
 * camera() starts location updates and opens the camera. onActivityResult stops location, loads
 * the stored file, shows it on the tapped side and saves a PicInfo with the latest coordinates,
 * time and address. That PicInfo replaces any earlier one for that side. upload() sends the
 * collected entries, or closes the screen when there are none.
 */
package com.android.hsyApp.uploadPic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

/**
 * sidePicInfos is indexed by photoFlag, so only slots 1 and 2 are used, and picInfos never holds
 * two entries for one side.
 */
@SuppressLint("SdCardPath")
public class PhotoMerIdCardActivity extends Activity {

	private ImageView mFacePositive, mFaceBack;// 选择图标
	private TextView uploadGo;// 上传按钮
	/**
	 * Static and shared across instances; it must match between camera() and onActivityResult.
	 */
	private static String PHOTO_FILE_NAME;// 照片名称
	private Bitmap bitmap;// 照片位图
	private String updateFlag;
	private Animation animation;// 进入动画
	private String custId;
	private ToGetPicTool tg;// 上传对象
	// 定位组件
	private LocationClient mLocationClient = null;
	// 照片位置值
	private int photoFlag = 1;
	// 位置经度
	private String lontitude;
	// 位置纬度
	private String latitude;
	// 拍照时间
	private String time;
	// 位置数据
	private List<PicInfo> picInfos = new ArrayList<PicInfo>();
	// 每一面最近一次保存的照片信息，下标为photoFlag
	private PicInfo[] sidePicInfos = new PicInfo[3];
	// 摄影位置
	private String remark;
	// 地图反编译对象
	private GeoCoder mSearch = null;
	/**
	 * Rebuilt on every fix from the latitude and longitude strings.
	 */
	private LatLng ptCenter;
	// 图片控件集合
	private List<ImageView> list = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_mer_id_card);
		this.updateFlag = this.getIntent().getStringExtra("updateFlag");
		mFacePositive = (ImageView) this.findViewById(R.id.card_positive);
		mFaceBack = (ImageView) this.findViewById(R.id.card_back);
		uploadGo = (TextView) this.findViewById(R.id.upload_go);

		// 进入动画加载
		animation = AnimationUtils.loadAnimation(this,
				R.anim.animation_from_btn_fast);
		findViewById(R.id.photo_all).startAnimation(animation);

		// 取照片所有者custId
		custId = this.getSharedPreferences("hsy_parm", Activity.MODE_PRIVATE)
				.getString("custId", "");
		// Binding first is fine, since no handler runs until the user taps.
		bindClick();

		/** 注册定位 **/
		mLocationClient = new LocationClient(this);
		// GPS enabled, bd09ll coordinates, one fix every 5000 ms while started.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// 设置刷新时间，每隔设定的时间定位一次
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		// The callback uses mSearch, which is created a few lines below; fixes only arrive after
		// camera() starts the client.
		mLocationClient.registerLocationListener(new BDLocationListener() {

			/**
			 * 定位成功处理段
			 */
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stored as strings and read when a photo returns, so a photo taken before any fix
				// gets nulls.
				latitude = location.getLatitude() + "";
				lontitude = location.getLongitude() + "";
				time = location.getTime() + "";
				ptCenter = new LatLng(Float.valueOf(latitude), Float
						.valueOf(lontitude));
				// Asynchronous; remark is set later by the listener and may still hold the address
				// of an older fix.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
			}
		});

		// 控件加入控件集中
		list.add(mFacePositive);
		// Order is front, back; this list goes to the ToGetPicTool constructor.
		list.add(mFaceBack);
		// 地址反编译注册
		mSearch = GeoCoder.newInstance();
		// 地址反编译监听
		mSearch.setOnGetGeoCodeResultListener(listener);
		// 各类控件初始化
		tg = new ToGetPicTool(this, "2", "9", custId, list);
		// 逆转置图片
		tg.reverse();

		/** 初始化时进行判断，不符合条件禁止上传 **/
		// 审核通过
		if (updateFlag.equals("1")) {
			// A flag of "1" only disables the upload button; capture still works.
			uploadGo.setText("审核通过无法上传");
			uploadGo.setEnabled(false);
		}
	}

	private void bindClick() {

		this.findViewById(R.id.photo_space).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 正面按钮
		mFacePositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before camera() because onActivityResult uses photoFlag to pick the side and
				// PHOTO_FILE_NAME to find the file.
				photoFlag = 1;
				PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
				camera();
			}
		});
		// 反面按钮
		mFaceBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoFlag = 2;
				PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
				camera();
			}
		});
		// 上传按钮
		uploadGo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				upload();
			}
		});
		// 返回按钮
		this.findViewById(R.id.upload_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * 地图反编译监听重写方法
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A null reply keeps the previous remark.
			if (result != null) {
				remark = result.getAddress();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops a client left running by a capture that never returned.
		if (null != mLocationClient && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	/**
	 * 摄像
	 */
	public void camera() {
		// Reset so that a cancelled capture adds nothing.
		bitmap = null;
		mLocationClient.start();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With no card there is no output file; the result handler then only shows a toast.
		if (PublicClass.hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		// The result handler ignores the request code 1.
		startActivityForResult(intent, 1);
	}

	/**
	 * 取得照片
	 * 
	 * 正反面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mLocationClient.stop();
		if (PublicClass.hasSdcard()) {
			// 0 is Activity.RESULT_CANCELED, which skips loading the file.
			if (resultCode != 0) {
				String filePath = Environment.getExternalStorageDirectory()
						.toString() + "/" + PHOTO_FILE_NAME;
				// Path matches the EXTRA_OUTPUT file from camera().
				bitmap = tg.rotateBitmapByDegree(filePath);
			}
			PicInfo picInfo = new PicInfo();
			if (bitmap != null && !bitmap.equals("")) {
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
				// 照片压入集合
				picInfos.remove(sidePicInfos[photoFlag]);
				sidePicInfos[photoFlag] = picInfo;
				picInfos.add(picInfo);
			}
		} else {
			Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
		}
	}

	public void upload() {
		// 先判断集合大小
		if (picInfos.size() > 0) {
			// Exceptions are printed and the screen stays open.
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
}
