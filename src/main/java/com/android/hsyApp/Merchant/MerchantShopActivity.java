/*
 * Loads the merchant's store record from the server on a worker thread and fills an editable form
 * with it, then sends the edited form back as one GET query. Worker threads report to `handler` by
 * message code: 2 carries the loaded record, 3 carries the update reply, and 1 signals any
 * exception. `handler` applies these on the UI thread. At the same time the location client
 * reports positions, and each position starts a reverse geocode whose result is kept in `remark`
 * and `gps` until the user copies it into the form. Opening times come from a time dialog that
 * writes into the start or end view according to `flag`.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.map.MapTypeActivity;
import com.android.hsyApp.util.MyTimePicker;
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

import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class MerchantShopActivity extends Activity {

	/**
	 * Request code for the type picker; `onActivityResult` only acts on results carrying this
	 * code.
	 */
	private static final int SHOW_SUBACTIVITY = 1;

	private EditText merchantName;
	private EditText merchantNum;
	private TextView merchantType;
	private TextView merchantCity;
	private EditText merchantArdd;
	private EditText shopRemark;
	private TextView commit;
	private String mapType;
	private LocationClient mLocationClient = null;
	private String latitude;
	private String lontitude;
	private SharedPreferences sharedPreferences;
	private String custId;
	private String shopId;
	private ProgressDialog progressDialog;
	/**
	 * Set by the two time-view click listeners before the dialog opens, so `updateTimeDisplay`
	 * knows which view to fill.
	 */
	private int flag = 0;// 0、营业开始时间 1、营业结束时间
	private String remark;
	private String gps;
	private Intent intent;
	private GeoCoder mSearch = null;
	private LatLng ptCenter;
	/**
	 * Starts as field 7 of the loaded record and is replaced by `gps` when the user taps
	 * `get_remark`. It is sent as `tra.gps`.
	 */
	private String gpsRes;// 商户实际经纬度
	/**
	 * Stays locked unless the starting intent carries an `updateFlag` extra; for "1", `onCreate`
	 * disables the commit button.
	 */
	private String updateFlag="1";//判断是否可以修改 1不能修改 0可以修改

	/**
	 * Runs on the main thread, so the worker threads hand it results instead of touching views
	 * themselves.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(MerchantShopActivity.this, "服务器连接超时",
						1000).show();
				break;
			case 0:
				// The reply body must equal "1" exactly to count as success and close the screen;
				// any other body, including one with trailing whitespace, shows the timeout toast.
				if (msg.obj.toString().equals("1")) {
					Toast.makeText(MerchantShopActivity.this, "操作成功",
							1000).show();
					finish();
				} else {
					Toast.makeText(MerchantShopActivity.this, "连接服务器超时",
							1000).show();
				}
				break;
			case 2:
				try {
					// Expects an outer JSON array whose first element is the record's field array:
					// 0 name, 1 phone, 3 opening time, 4 closing time, 5 city, 6 address, 7 gps, 8
					// remark, 9 type.
					JSONArray ja = new JSONArray(msg.obj.toString())
							.getJSONArray(0);
					merchantName.setText(ja.get(0).toString());
					merchantNum.setText(ja.get(1).toString());
					merchantType.setText(ja.get(9).toString());
					// The loaded type value is both shown and kept as `mapType`, which is sent as
					// `tra.goodsType` unless the picker later replaces it.
					mapType = ja.get(9).toString();// 商户类型
					if (!mapType.equals("")) {
						// Turns the text black only for non-empty values, so empty fields keep the
						// layout's own colour.
						merchantType.setTextColor(0xff000000);
					}
					merchantTime.setText(ja.get(3).toString());
					if (!ja.get(3).toString().equals("")) {
						merchantTime.setTextColor(0xff000000);
					}
					merchantTimeend.setText(ja.get(4).toString());
					if (!ja.get(4).toString().equals("")) {
						merchantTimeend.setTextColor(0xff000000);
					}
					merchantCity.setText(ja.get(5).toString());
					merchantArdd.setText(ja.get(6).toString());
					shopRemark.setText(ja.get(8).toString());
					gpsRes = ja.get(7).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				if (msg.obj.toString().equals("1")) {
					Toast.makeText(MerchantShopActivity.this, "操作成功",
							1000).show();
					finish();
				} else {
					Toast.makeText(MerchantShopActivity.this, "连接服务器超时",
							1000).show();
				}
				break;
			}
		}

	};

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}

		// Called by `mSearch` after each reverse geocode that the location callback starts.
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			}

			// `remark` changes only when a result arrives, but `gps` is rebuilt from the latest
			// position either way.
			if (result != null) {
				remark = result.getAddress();
			}
			// Formats the position as "lat,lng", for example latitude 39.9 and longitude 116.4
			// give "39.9,116.4".
			gps = latitude + "," + lontitude;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the map SDK before the layout is inflated and before `GeoCoder` is created.
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchant_shop);
		commit = (TextView) findViewById(R.id.commit);// 保存
		merchantTime = (TextView) this.findViewById(R.id.merchantTime);// 营业时间开始时间
		merchantTimeend = (TextView) this.findViewById(R.id.merchantTimeend);// 营业时间结束时间
		intent = getIntent();
		// A missing extra leaves the default "1", so the form opens locked.
		if (intent.getStringExtra("updateFlag") != null) {
			updateFlag = intent.getStringExtra("updateFlag");
		}
		if (updateFlag.equals("1")) {
			commit.setText("申请已经通过无法修改");
			commit.setBackgroundResource(R.drawable.textGrey);
			commit.setEnabled(false);
		}
		// The time dialog opens at the current hour and minute until the user picks a time.
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// Dismissed in `MyReverseRunable`'s finally block, whether the fetch succeeds or fails.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		sharedPreferences = getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		shopId = sharedPreferences.getString("shopId", "");
		// Falls back to the customer id when no separate shop id is stored; the result keys both
		// the fetch and the update.
		if(shopId==null||shopId.equals("")){
			shopId=custId;
		}
		merchantName = (EditText) this.findViewById(R.id.merchantName);
		merchantNum = (EditText) this.findViewById(R.id.merchantNum);
		merchantType = (TextView) this.findViewById(R.id.merchantType);
		merchantCity = (TextView) this.findViewById(R.id.merchantCity);

		mLocationClient = new LocationClient(this); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 设置坐标类型

		// Requests a new location every 5000 ms, so reverse geocodes repeat at that rate while the
		// client runs.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);

		// 注册位置监听器
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude() + "";
				lontitude = location.getLongitude() + "";
				ptCenter = new LatLng(Float.valueOf(latitude),
						Float.valueOf(lontitude));
				// 反Geo搜索
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));

			}

		});
		// Created before `mLocationClient.start()` at the end of `onCreate`, so the location
		// callback has a geocoder to call.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
		merchantArdd = (EditText) this.findViewById(R.id.merchantArdd);
		// 商户备注
		shopRemark = (EditText) this.findViewById(R.id.shop_remark);
		bindClick();

		// The record fetch starts before location updates begin; the two run independently.
		new MyReverseRunable().start();
		mLocationClient.start();

	}

	@Override
	protected void onDestroy() {
		// Stops updates only if the client was started, so no further geocodes are requested after
		// the screen closes.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	private void bindClick() {
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts a new update thread that reads the current field values and posts code 3
				// or 1.
				new MyUpdateRunable().start();

			}
		});
		findViewById(R.id.mer_type_view).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent ii = new Intent(MerchantShopActivity.this,
								MapTypeActivity.class);
						// The picker's answer comes back through `onActivityResult` with
						// `SHOW_SUBACTIVITY`.
						ii.putExtra("flag", 0);
						startActivityForResult(ii, SHOW_SUBACTIVITY);
					}
				});
		findViewById(R.id.get_remark).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Copies the latest reverse-geocoded address into the city field; before any
				// geocode result arrives, `remark` is null and the field is cleared.
				merchantCity.setText(remark);
				gpsRes = gps;
			}
		});
		merchantTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 0;
				Message msg = new Message();
				msg.what = 0;
				// Goes through `dateandtimeHandler`, whose only action is `showDialog(0)`.
				dateandtimeHandler.sendMessage(msg);
			}
		});
		merchantTimeend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 1;
				Message msg = new Message();
				msg.what = 0;
				dateandtimeHandler.sendMessage(msg);
			}
		});
	}

	// ---------------------------------类型选择----------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (SHOW_SUBACTIVITY): {
			if (resultCode == Activity.RESULT_OK) {
				// After picking, `mapType` holds the picker's id while the view shows its name, so
				// the value sent differs from the displayed text.
				mapType = data.getStringExtra("id");
				merchantType.setText(data.getStringExtra("name"));
				merchantType.setTextColor(0xff000000);
			}
			break;
		}
		default:
			break;
		}
	}

	// --------------------------------时间选择---------------------------------------------
	private int mHour;
	private int mMinute;
	private TextView merchantTime;
	private TextView merchantTimeend;

	// updates the time we display in the TextView
	private void updateTimeDisplay() {
		// Formats the time with the minute padded and the hour not: 9 h 5 min gives "9:05", and 14
		// h 30 min gives "14:30".
		if (flag == 0) {
			merchantTime.setText(new StringBuilder().append(mHour).append(":")
					.append(mMinute < 10 ? "0" + mMinute : mMinute));
		}
		if (flag == 1) {
			merchantTimeend.setText(new StringBuilder().append(mHour)
					.append(":")
					.append(mMinute < 10 ? "0" + mMinute : mMinute));
		}
	}

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	// Need handler for callbacks to the UI thread
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every request uses dialog id 0, so one dialog is created and reused for both the
			// opening and closing times.
			showDialog(0);
		}
	};

	// the method called by the framework to create a dialog as requested by the
	// call to ShowDialog(int id)
	protected Dialog onCreateDialog(int id) {
		// Created once for id 0 with the current `mHour` and `mMinute`, in 24-hour mode.
		return new MyTimePicker(this, mTimeSetListener, mHour, mMinute, true,
				15); // 这里使用的单位是分，设置的是隔15分钟
	}

	// the method called before the dialog is shown, allows us to set the dialog
	// fields from within our activity
	protected void onPrepareDialog(int id, Dialog dialog) {
		((TimePickerDialog) dialog).updateTime(mHour, mMinute);
	}

	// ----------------------------商户信息查询方法-----------------------------
	private class MyReverseRunable extends Thread {
		/**
		 * Fetches the record for `shopId` with a 10-second connection timeout, then posts the body
		 * as code 2, or code 1 on any exception.
		 */
		public void run() {
			try {
				// 商户信息查询
				HttpGet requestM = new HttpGet(
						"http://www.shopservice.example/student_gettraderStore.action?tra.traderCustId="+shopId);

				HttpClient httpClientM = new DefaultHttpClient();
				httpClientM.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponseM = httpClientM.execute(requestM);
				String _responseStrM = EntityUtils.toString(httpResponseM
						.getEntity());
				Message msgM = new Message();
				msgM.what = 2;
				msgM.obj = _responseStrM;
				handler.sendMessage(msgM);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}

	}

	// ---------------------------------------更新-----------------------------------------------
	private class MyUpdateRunable extends Thread {
		public void run() {
			try {

				// Each text field is URL-encoded twice; for example "店" becomes "%E5%BA%97" and
				// then "%25E5%25BA%2597".
				String name = URLEncoder.encode(URLEncoder.encode(merchantName
						.getText().toString(), "utf-8"));
				String cityRemark = URLEncoder.encode(URLEncoder.encode(
						merchantCity.getText().toString(), "utf-8"));

				String shopRe = URLEncoder.encode(URLEncoder.encode(shopRemark
						.getText().toString(), "utf-8"));
				String address = URLEncoder.encode(URLEncoder.encode(
						merchantArdd.getText().toString(), "utf-8"));
				String timeB = "";
				String timeE = "";
				// A view still showing its placeholder, which contains "营业", means no time was
				// picked, so an empty value is sent.
				if (merchantTime.getText().toString().indexOf("营业") == -1) {
					timeB = merchantTime.getText().toString();
				}
				if (merchantTimeend.getText().toString().indexOf("营业") == -1) {
					timeE = merchantTimeend.getText().toString();
				}
				HttpGet requestM = new HttpGet("http://www.shopservice.example/"
						+ "student_traderStoreUpdate.action?tra.custId=" + shopId
						+ "&tra.shopName=" + name + "&tra.phone="
						+ merchantNum.getText().toString() + "&tra.goodsType="
						+ mapType + "&tra.begTime=" + timeB + "&tra.endTime="
						+ timeE + "&tra.city=" + cityRemark + "&tra.addr="
						+ address + "&tra.gps=" + gpsRes + "&tra.goods="
						+ shopRe);

				HttpClient httpClientM = new DefaultHttpClient();
				httpClientM.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// Sent as a GET query with a 10-second connection timeout; the reply body is
				// passed to the handler under code 3.
				HttpResponse httpResponseM = httpClientM.execute(requestM);
				String _responseStrM = EntityUtils.toString(httpResponseM
						.getEntity());
				Message msgM = new Message();
				msgM.what = 3;
				msgM.obj = _responseStrM;
				handler.sendMessage(msgM);
			} catch (Exception e) {
				// Any exception, including an encoding or network failure, reports code 1 and
				// shows the timeout toast.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}

		}

	}

}
