/*
 * Shows the shops passed in by the caller as numbered markers on a Baidu map, together with the
 * device's live position, and fills a details panel when a marker is tapped. onCreate reads the
 * rows from the "data" extra and sets up the map and the LocationClient. addInfosOverlay then
 * builds one marker per row, with the row index in its extra info. markerList stays index-aligned
 * with listItem, so doData can look up a row and recolor markers by the same number.
 * MyLocationListenner feeds each fix into the map's location layer, and the lifecycle methods
 * forward to the MapView and stop location on destroy.
 */
package com.android.hsyApp.map;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.picCache.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyMapActivity extends Activity {

	/**
	 * Rows as built by ShopListActivity, keyed shopName, shopTel, shopAddress, shopLength,
	 * shopImg, placeLat and placeLong.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	/**
	 * Uses the same indices as listItem; an entry is null where that row had no usable
	 * coordinates.
	 */
	private ArrayList<Marker> markerList;
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	private Button requestLocButton;
	private BitmapDescriptor mCurrentMarker;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * The first location fix clears this, so only that fix moves the camera.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	private MyLocationConfiguration.LocationMode mCurrentMode;

	TextView shopName, shopTel, shopAddress, shopLength;
	ImageView shopImg;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before setContentView because the layout inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.activity_nearby_map);
		// The cast is unchecked; the extra is the list that ShopListActivity puts under "data".
		listItem = (ArrayList<HashMap<String, Object>>) getIntent()
				.getSerializableExtra("data");
		markerList = new ArrayList<Marker>();
		requestLocButton = (Button) findViewById(R.id.button1);
		mCurrentMode = LocationMode.NORMAL;
		requestLocButton.setText("普通");
		shopImg = (ImageView) findViewById(R.id.shop_img);
		shopName = (TextView) findViewById(R.id.shop_name);
		shopTel = (TextView) findViewById(R.id.shop_tel);
		shopAddress = (TextView) findViewById(R.id.shop_address);
		shopLength = (TextView) findViewById(R.id.shop_length);
		// Each tap advances the mode in the cycle NORMAL, FOLLOWING, COMPASS, NORMAL. It sets the
		// button to the label of the new mode and reapplies the location layer configuration.
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (mCurrentMode) {
				case NORMAL:
					requestLocButton.setText("跟随");
					mCurrentMode = LocationMode.FOLLOWING;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				case COMPASS:
					requestLocButton.setText("普通");
					mCurrentMode = LocationMode.NORMAL;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				case FOLLOWING:
					requestLocButton.setText("罗盘");
					mCurrentMode = LocationMode.COMPASS;
					mBaiduMap
							.setMyLocationConfigeration(new MyLocationConfiguration(
									mCurrentMode, true, mCurrentMarker));
					break;
				default:
					break;
				}
			}
		};
		requestLocButton.setOnClickListener(btnClickListener);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom 18 is set before any marker or fix arrives; later updates in this class use
		// newLatLng, which changes only the center.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(18);
		mBaiduMap.animateMapStatus(u);
		mMapView.showZoomControls(false);
		// 定位初始化
		mLocClient = new LocationClient(this);

		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix about every 1000 ms, so the listener fires repeatedly while the client
		// runs.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker));

		addInfosOverlay();
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					public boolean onMarkerClick(final Marker marker) {

						// addInfosOverlay stored the tag as an Integer; appending "" and parsing
						// turns it back into the row index. Returning true consumes the click.
						int tag = Integer.parseInt(marker.getExtraInfo().get(
								"tag")
								+ "");
						doData(tag);

						return true;
					}
				});
	}

	/**
	 * flag is a row index. A tap on the marker labelled "3" passes 2, fills the panel from
	 * listItem row 2, and redraws that marker with dot2 while every other non-null marker gets
	 * dot1, each keeping its 1-based number. A missing key throws inside the try, which can leave
	 * the panel partly updated and the markers unchanged.
	 */
	private void doData(int flag) {
		findViewById(R.id.data_lin).setVisibility(View.VISIBLE);
		try {
			shopName.setText(listItem.get(flag).get("shopName").toString());
			shopTel.setText(listItem.get(flag).get("shopTel").toString());
			shopAddress
					.setText(listItem.get(flag).get("shopAddress").toString());
			shopLength.setText(listItem.get(flag).get("shopLength").toString());
			ImageLoader imgLoader = new ImageLoader(this);
			imgLoader.DisplayImage(listItem.get(flag).get("shopImg").toString(),
					shopImg);

			// Every non-null marker gets a fresh icon, so the previously selected one returns to
			// dot1.
			for (int i = 0; i < markerList.size(); i++) {
				if (markerList.get(i) == null) {
					continue;
				}
				Resources res = getResources();
				Bitmap bmp = BitmapFactory
						.decodeResource(res, R.drawable.dot1);
				Bitmap bmp2 = BitmapFactory
						.decodeResource(res, R.drawable.dot2);
				Bitmap newBmp;
				if (i == flag) {
					newBmp = PublicClass.getNewBitMap(bmp2, (i + 1) + "");
				} else {
					newBmp = PublicClass.getNewBitMap(bmp, (i + 1) + "");
				}

				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromBitmap(newBmp);
				Marker marker = markerList.get(i);
				marker.setIcon(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows whose coordinates fail to parse add null to ll; the second loop gives them no marker
	 * and keeps a null in markerList so indices still match listItem.
	 */
	public void addInfosOverlay() {
		// placeLat becomes element 0 and placeLong element 1, matching the LatLng(latitude,
		// longitude) built below.
		List<double[]> ll = new ArrayList<double[]>();
		for (int i = 0; i < listItem.size(); i++) {
			double[] s1 = null;
			try {
				s1 = new double[] {
						Double.parseDouble(listItem.get(i).get("placeLat")
								.toString()),
						Double.parseDouble(listItem.get(i).get("placeLong")
								.toString()) };
			} catch (Exception e) {
				e.printStackTrace();
			}
			ll.add(s1);
		}
		// Removes overlays already on the map before the markers are drawn.
		mBaiduMap.clear();
		LatLng latLng = null;
		OverlayOptions overlayOptions;
		Marker marker;

		for (int i = 0; i < ll.size(); i++) {
			if (ll.get(i) == null) {
				markerList.add(null);
				continue;
			}
			latLng = new LatLng(ll.get(i)[0], ll.get(i)[1]);
			Resources res = getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.dot1);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromBitmap(PublicClass.getNewBitMap(bmp, (i + 1) + ""));
			overlayOptions = new MarkerOptions().position(latLng).icon(bitmap)
					.zIndex(5);
			marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
			Bundle bundle = new Bundle();
			// The row index i, not a shop id, identifies the marker for doData.
			bundle.putSerializable("tag", i);
			marker.setExtraInfo(bundle);
			markerList.add(marker);
		}

		// Centers on the last row that had valid coordinates; if none parsed, latLng stays null
		// and the view does not move.
		if (latLng != null) {
			MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.setMapStatus(u2);
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Accuracy comes from the fix's radius, while direction is always the constant 100
			// rather than a sensor reading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Later fixes only move the location dot and leave the camera where it is.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		// The MapView receives the activity's pause, resume and destroy calls, as the Baidu map
		// SDK expects.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes onReceiveLocation drop any fix that arrives after destruction.
		mMapView = null;
		super.onDestroy();
	}
}
