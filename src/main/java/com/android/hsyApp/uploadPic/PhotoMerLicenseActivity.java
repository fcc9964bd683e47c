/*
 * Captures up to two photos, one per side view, and hands them with location data to a
 * ToGetPicTool for upload. Tapping a side records which side it is (photoFlag) and a fresh file
 * name, starts the location client and launches the camera. onActivityResult stops location, loads
 * the saved file through tg, shows it on that side and stores a PicInfo with the latest latitude,
 * longitude, fix time and address. While the client runs it reports a fix every 5 s, and each fix
 * starts a reverse geocode whose successful address becomes remark. upload() sends the collected
 * list, or closes the page if it is empty.
 */
package com.android.hsyApp.uploadPic;

import android.app.Activity;
import android.content.Context;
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

/**
 * 营业执照页面
 */
public class PhotoMerLicenseActivity extends Activity {

	private String updateFlag;
	/**
	 * Static, so every instance of this class shares one name. Each tap reassigns it before
	 * camera(), and onActivityResult reads it again to rebuild the same path: a millisecond count
	 * plus .jpg under external storage.
	 */
	private static String PHOTO_FILE_NAME;
	private ImageView mFacePositive,mFaceBack; // 正面图片，反面图片
	private TextView uploadGo; // 提交
	/**
	 * 1 means the front view and 2 the back view. onActivityResult uses it to pick the ImageView
	 * and the sidePicInfos slot, and stores it as the PicInfo place.
	 */
	private int photoFlag=1; //记录照相点击编号
	private Bitmap bitmap;
	private ToGetPicTool tg;
	private Animation animation;
	//百度定位
	private LocationClient mLocationClient=null;
	/**
	 * Both strings hold the last fix and stay null until the listener first runs, so a shot
	 * returned before any fix stores nulls.
	 */
	private String latitude;
	private String lontitude; 
	/**
	 * Each accepted shot replaces any earlier entry for the same side.
	 */
	private List<PicInfo> picInfos=new ArrayList<PicInfo>(); //图片集合
	// 每一面最近一次保存的照片信息，下标为photoFlag
	private PicInfo[] sidePicInfos = new PicInfo[3];
	/**
	 * Read from the hsy_parm preferences in onCreate; it is an empty string when the key is
	 * absent.
	 */
	private String custId;
	/**
	 * Holds the address from the last successful reverse geocode, so it may belong to an earlier
	 * fix than latitude and lontitude if the newest lookup failed or is still pending.
	 */
	private String remark;
	private String time;
	//百度地图
	private LatLng ptCenter;
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	/**
	 * Filled front then back before tg is built, so tg receives both views in that order.
	 */
	private List<ImageView> list=new ArrayList<ImageView>(); //图片展示集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the map SDK with the application context before the GeoCoder below is
		// created.
		SDKInitializer.initialize(getApplicationContext());
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_photo_mer_license);
		updateFlag=getIntent().getStringExtra("updateFlag");
		
		mFacePositive = (ImageView)findViewById(R.id.card_positive);
		mFaceBack = (ImageView) findViewById(R.id.card_back);
		uploadGo=(TextView) findViewById(R.id.upload_go);
		
		// 动画效果
		animation = AnimationUtils.loadAnimation(this, R.anim.animation_from_btn_fast);
		findViewById(R.id.photo_all).startAnimation(animation);
		//客编
		SharedPreferences hsy_parm=getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
		custId=hsy_parm.getString("custId", "");
		
		bindClick(); //点击事件
		
		//定位
		mLocationClient = new LocationClient(this);     //声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms while the client is started, which is only between camera()
		// and onActivityResult.
		option.setScanSpan(5000);
        mLocationClient.setLocOption(option);
        // Each fix overwrites latitude, lontitude and time and starts a reverse geocode. mSearch
        // is assigned further down, but the client is only started from camera(), so mSearch is
        // set before any fix arrives.
        mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude=location.getLatitude()+"";
				lontitude=location.getLongitude()+"";
				time=location.getTime()+"";
				ptCenter = new LatLng(Float.valueOf(latitude), Float.valueOf(lontitude));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			}
		});
        
        //图片展示集合添加
		list.add(mFacePositive);
		list.add(mFaceBack);
		
	    //百度地图地图
		mSearch = GeoCoder.newInstance();
		// listener is a field initialiser, so it is already non-null here.
		mSearch.setOnGetGeoCodeResultListener(listener);
		//照片处理类
		tg=new ToGetPicTool(this, "2", "7", custId, list);
		tg.reverse();
		
		//判断是否能上传
		if("1".equals(updateFlag)){
			// "1".equals also works when the extra is missing. A disabled button no longer runs
			// upload() on click.
			uploadGo.setText("审核通过无法上传");
			uploadGo.setEnabled(false);
		} 
	}
	
	//百度地图
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {    
	    // Runs once for each lookup started in onReceiveLocation.
	    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	        if (result != null) {
	        	com.baidu.mapapi.search.core.SearchResult.ERRORNO error=result.error;
	        	SearchResult.ERRORNO err=SearchResult.ERRORNO.NO_ERROR;
	        	// Only a successful lookup replaces remark.
	        	if (error == err) {
	        		remark=result.getAddress();
	        	}
	        }
	    }
	    // No forward geocode is requested here, and this callback changes no state.
	    public void onGetGeoCodeResult(GeoCodeResult result) {
	    	if (result != null) {
	        	com.baidu.mapapi.search.core.SearchResult.ERRORNO error=result.error;
	        	SearchResult.ERRORNO err=SearchResult.ERRORNO.NO_ERROR;
	        }
	    }
	};
     
	
	// 页面单击监听事件
	private void bindClick(){
		// The outer area and the back control both close the page without uploading.
		findViewById(R.id.photo_space).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//图片
		mFacePositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				photoFlag=1;
				// A new name on each tap sends each shot to its own file.
				PHOTO_FILE_NAME=System.currentTimeMillis()+".jpg";
				camera();
			}
		});
		mFaceBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				photoFlag=2;
				PHOTO_FILE_NAME=System.currentTimeMillis()+".jpg";
				camera();
			}
		});
		//上传
		uploadGo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				upload();
			}
		});
		
		
		findViewById(R.id.upload_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The client is normally already stopped by onActivityResult; this catches a page closed
		// while a capture is pending.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}
	
	//开启照相
	public void camera(){
		// Cleared so that a cancelled capture, which skips loading, leaves nothing for
		// onActivityResult to store.
		bitmap=null;
		mLocationClient.start();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without a card no EXTRA_OUTPUT is set, and onActivityResult then only shows a toast.
		if (PublicClass.hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stops fixes as soon as the camera returns; the location fields keep their last values.
		mLocationClient.stop();
		if (PublicClass.hasSdcard())  {// 检查sd卡是否存在
			// 0 is RESULT_CANCELED. RESULT_OK (-1) loads the file from the same path that was
			// passed as EXTRA_OUTPUT.
			if(resultCode!=0){
			String path=Environment.getExternalStorageDirectory().toString() + "/" +PHOTO_FILE_NAME;		
			bitmap=tg.rotateBitmapByDegree(path);
			}
			PicInfo info=new PicInfo();
			// A null bitmap, from a cancel or a failed load, leaves both views and both
			// collections unchanged.
			if(bitmap!=null && !bitmap.equals("")){
				if(photoFlag==1){
					mFacePositive.setImageBitmap(bitmap);
				}else{
					mFaceBack.setImageBitmap(bitmap);
				}
				info.setPicBitmap(bitmap);
				info.setLatitude(latitude);
				info.setLontitude(lontitude);
				info.setTime(time);
				info.setRemark(remark);
				info.setPlace(photoFlag);
				// Removes the previous PicInfo for this side. On a side's first shot the slot is
				// null and remove finds nothing. For example, shooting front, back, then front
				// again leaves picInfos as [back, front#2].
				picInfos.remove(sidePicInfos[photoFlag]);
				sidePicInfos[photoFlag] = info;
				picInfos.add(info);
			}
		} else {
			Toast.makeText(PhotoMerLicenseActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
		}
	}
	
	//上传
	public void upload(){
		// Exceptions thrown by tg are only logged and the page stays open. An empty list just
		// closes the page.
		if(picInfos.size()>0){
			try {
				tg.setPicInfos(picInfos);
				tg.upload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			finish();
		}
	}
	
}
