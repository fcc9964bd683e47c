/*
 * Shows a form for a student's education details, fills it from the server, and sends the edited
 * values back. When the intent's updateFlag is not "-1", DataRunable fetches the record on a
 * worker thread. It posts the JSON array to the main-thread handler, which fills the fields by
 * index. A Baidu location client reports fixes, and each fix is reverse-geocoded into the shared
 * fields remark and gps. Those values reach the form only when the get_remark view is tapped. The
 * commit button starts MySaveRunable, which sends every field as a GET query and posts the
 * server's reply back to the same handler.
 */
package com.android.hsyApp.student;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.ArrayWheelAdapter;
import com.android.hsyApp.util.wheel.WheelView;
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

public class EduInfoActivity extends Activity {
	private ProgressDialog progressDialog;
	private EditText edutime2, edustuedit, edudeptedit, eduspecialedit,
			educlassedit, edunoedit, edudormnoedit, eduaddxxedit, eduYearEdit;
	private TextView edutimeedit, eduCommit;
	/**
	 * gps holds "latitude,longitude" from the latest reverse-geocode callback. gpsRes is the value
	 * actually saved, and it changes only when a record is loaded or get_remark is tapped.
	 */
	private String gps,gpsRes,latitude,lontitude ;
	/**
	 * Address from the latest successful reverse geocode; it is copied into merchantCity on a
	 * get_remark tap.
	 */
	private String remark;
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	private LatLng ptCenter;
	/**
	 * custId comes from the "hsy_parm" preferences and is an empty string when absent. updateFlag
	 * "-1" skips loading, and "1" loads the record but disables saving.
	 */
	private String custId, updateFlag;
	private ImageView pickDate = null;
	private SharedPreferences sharedPreferences;
	private TextView merchantCity;
	private LocationClient mLocationClient = null;
	private ImageView edu_year_edit;
	private int height;
	private int mYear;
	private int mMonth;
	private int mDay;

	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Options for the study-length wheel; a wheel index maps directly to an array index, so the
	 * default item 2 shows "4".
	 */
	private String[] countries = { "2", "3", "4", "5", "6", "7" };
	private WheelView country;
	/**
	 * Overlay shown together with the wheel; tapping it commits the wheel's selection into
	 * eduYearEdit.
	 */
	public View linS;
	private LinearLayout edu_allClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edu_info);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		height = 400;
		// This is the same view that initializeViews stores in edutime2. It must be looked up
		// before setDateTime, because updateDateDisplay writes into it.
		edutimeedit = (EditText) findViewById(R.id.edutime2);
		initializeViews();
		// 获取当前时间
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// setDateTime reads the calendar again, overwriting the three values above, and writes
		// today's date into the date field.
		setDateTime();
		sharedPreferences = this.getSharedPreferences("hsy_parm",
				Context.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		merchantCity = (TextView) findViewById(R.id.merchantCity);
		edustuedit = (EditText) findViewById(R.id.edustuedit);
		// Touching any other field hides the wheel and its overlay without committing. The focus
		// listeners below fire on both gaining and losing focus.
		edustuedit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		edudeptedit = (EditText) findViewById(R.id.edudeptedit);
		edudeptedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		eduspecialedit = (EditText) findViewById(R.id.eduspecialedit);
		eduspecialedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		educlassedit = (EditText) findViewById(R.id.educlassedit);
		educlassedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		edunoedit = (EditText) findViewById(R.id.edunoedit);
		edunoedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		edudormnoedit = (EditText) findViewById(R.id.edudormnoedit);
		edudormnoedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		eduaddxxedit = (EditText) findViewById(R.id.eduaddxxedit);
		eduaddxxedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		
		eduYearEdit = (EditText) findViewById(R.id.edu_year);
		eduCommit = (TextView) findViewById(R.id.eduCommit);
		edu_allClick = (LinearLayout) findViewById(R.id.edu_allClick);
		edu_year_edit = (ImageView) findViewById(R.id.edu_year_edit);
		edu_year_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				country.setVisibility(View.VISIBLE);
				linS.setVisibility(View.VISIBLE);
				// Positions the wheel on the value already in eduYearEdit; if no option matches,
				// the wheel keeps its previous position.
				for(int i=0;i<countries.length;i++){
					String time=countries[i];
					if(time.equals(eduYearEdit.getText().toString())){
						country.setCurrentItem(i);
					}
				}
			}
		});
		eduYearEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				country.setVisibility(View.VISIBLE);
				linS.setVisibility(View.VISIBLE);
				for(int i=0;i<countries.length;i++){
					String time=countries[i];
					if(time.equals(eduYearEdit.getText().toString())){
						country.setCurrentItem(i);
					}
				}
			}
		});
		// Tapping the background closes the picker and discards the wheel's position, unlike a tap
		// on linS.
		edu_allClick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		
		// The wheel is assigned after the listeners that use it, which works because those
		// listeners run only on later user input. Writing item 2 into eduYearEdit gives the field
		// a value before any load finishes.
		country = (WheelView) findViewById(R.id.study_time);
		country.setVisibleItems(5);
		country.setAdapter(new ArrayWheelAdapter<String>(countries));
		country.setCurrentItem(2);
		eduYearEdit.setText(countries[country.getCurrentItem()]);

		Intent intent = this.getIntent();
		updateFlag = intent.getStringExtra("updateFlag");
		// The progress dialog opened here is dismissed in DataRunable's finally block, on both
		// success and failure.
		if (!updateFlag.equals("-1")) {
			progressDialog = ProgressDialog.show(EduInfoActivity.this, "请稍等",
					"正在获取数据...", true);
			new DataRunable().start();
		}
		if (updateFlag.equals("1")) {
			eduCommit.setBackgroundResource(R.drawable.textGrey);
			eduCommit.setEnabled(false);
		}
		eduCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click starts a separate save thread; the result arrives at handler as
				// message 0 or 1.
				new MySaveRunable().start();
			}
		});

		// The client reports location fixes repeatedly at the configured scan span, and each fix
		// triggers a reverse-geocode request below.
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = new  StringBuilder(String.valueOf(location.getLatitude()))
						.toString();
				lontitude = new StringBuilder(String.valueOf(location.getLongitude())).toString();
				// The coordinates go through Float, so the LatLng carries float precision, while
				// latitude and lontitude keep the full double text.
				ptCenter = new LatLng(Float.valueOf(latitude),Float.valueOf(lontitude));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
			}
		});
		// The GeoCoder must exist before mLocationClient.start, since the location callback calls
		// mSearch.reverseGeoCode.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(listener);
		mLocationClient.start();// 调用此方法开始定位
		// linS is found after the listeners that reference it; they run only on user interaction
		// after onCreate returns.
		linS= findViewById(R.id.lin_s);
		linS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				eduYearEdit.setText(countries[country.getCurrentItem()]);
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		this.findViewById(R.id.get_remark).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Auto-updated location never changes what is saved until the user taps here;
				// gpsRes then takes the current "lat,lon" string.
				merchantCity.setText(remark);
				gpsRes=gps;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The client is stopped only when it was started, then dropped so it is not reused.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	/**
	 * Both the field and the calendar icon post SHOW_DATAPICK, so the dialog always opens through
	 * dateandtimeHandler.
	 */
	private void initializeViews() {
		pickDate = (ImageView) findViewById(R.id.pickDate);
		edutime2 = (EditText) findViewById(R.id.edutime2);
		edutime2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// when button is clicked invoke dateandtime handler to call date picker
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(msg);
			}
		});
		pickDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// when button is clicked invoke dateandtime handler to call date picker
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(msg);
			}
		});
	}

	private void setDateTime() {

		// get current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// display the date on the textbox
		updateDateDisplay();

	}

	/**
	 * Produces year-month-day with zero-padded month and day. Calendar months are zero-based, so
	 * mMonth 2 and mDay 5 give the suffix "-03-05".
	 */
	private void updateDateDisplay() {

		edutimeedit.setText(new StringBuilder()

				.append(mYear)

				.append("-")

				.append((mMonth + 1 < 10) ? "0" + (mMonth + 1)
						: (mMonth + 1))

				.append("-")

				.append((mDay < 10) ? "0" + mDay : mDay));

	}

	/**
	 * Turns SHOW_DATAPICK into showDialog(DATE_DIALOG_ID), which reaches onCreateDialog and
	 * onPrepareDialog.
	 */
	Handler dateandtimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_DATAPICK:
				EduInfoActivity.this.showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * Stores the picked date in the shared mYear, mMonth and mDay fields, then reformats the date
	 * field.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DATE_DIALOG_ID:

			// Android creates this dialog once per id; later showings reuse it and are synced in
			// onPrepareDialog.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}

		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DATE_DIALOG_ID:

			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;

		}
	}

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		// 地理编码查询结果回调函数
		@Override
		// 经纬度地址查询结果
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {

			}
		}

		// 反地理编码查询结果回调函数
		@Override
		// 地址坐标查询结果
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Even when the result reports an error, a non-null result still supplies remark. gps
			// is rebuilt from the last fix in every case.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
			if (result != null) {
				remark=result.getAddress();
			}
			gps=new StringBuilder(String.valueOf(latitude)).append(",")
					.append(lontitude).toString();
		}

	};

	/**
	 * Runs on the main thread. Message 0 carries the save reply, and only the body "1" counts as
	 * success and closes the screen. Message 1 means a request threw. Message 2 carries the loaded
	 * record.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj.toString().equals("1")) {
					Toast.makeText(EduInfoActivity.this, "操作成功", 1000).show();
					finish();
				} else {
					Toast.makeText(EduInfoActivity.this, "连接服务器超时", 1000).show();
				}
				break;
			case 1:
				Toast.makeText(EduInfoActivity.this, "服务器连接超时", 1000).show();
				break;
			case 2:
				try {
					// Array positions map to school, dept, major, entry date, study length, class,
					// city, address, dorm, gps and student number. A short or malformed array
					// raises JSONException, which leaves the fields set before the failing index.
					JSONArray JSONArray = new JSONArray(msg.obj
							.toString());
					edustuedit.setText(JSONArray.get(0).toString());
					edudeptedit.setText(JSONArray.get(1).toString());
					eduspecialedit.setText(JSONArray.get(2).toString());
					edutimeedit.setText(JSONArray.get(3).toString());
					educlassedit.setText(JSONArray.get(5).toString());
					edunoedit.setText(JSONArray.get(10).toString());
					edudormnoedit.setText(JSONArray.get(8).toString());
					eduaddxxedit.setText(JSONArray.get(7).toString());
					eduYearEdit.setText(JSONArray.get(4).toString());
					merchantCity.setText(JSONArray.get(6).toString());
					gpsRes=JSONArray.get(9).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Fetches the record for custId with a 10-second connection timeout. The body is posted as
	 * message 2, and any exception posts message 1.
	 */
	private class DataRunable extends Thread {
		@Override
		public void run() {
			try {
				String url = "http://www.campus-app.example" + "/student_getStudentEducInfo.action?";
				HttpGet request = new HttpGet(url + "stu.custId=" + custId);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = client.execute(request);
				String strResult = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = strResult;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Text fields are URL-encoded twice, so "a b" becomes "a+b" and then "a%2Bb". The study length
	 * and gpsRes are appended without encoding.
	 */
	private class MySaveRunable extends Thread {
		@Override
		public void run() {
			try {
				String url = "http://www.campus-app.example" + "/student_studentUpdate.action";
				String eduname = URLEncoder.encode(URLEncoder
						.encode(edustuedit.getText().toString()));
				String edudept = URLEncoder.encode(URLEncoder
						.encode(edudeptedit.getText().toString()));
				String eduspecial = URLEncoder.encode(URLEncoder
						.encode(eduspecialedit.getText().toString()));
				String edutime = URLEncoder.encode(URLEncoder
						.encode(edutimeedit.getText().toString()));
				String educlass = URLEncoder.encode(URLEncoder
						.encode(educlassedit.getText().toString()));
				String eduno = URLEncoder.encode(URLEncoder
						.encode(edunoedit.getText().toString()));
				String edudormno = URLEncoder.encode(URLEncoder
						.encode(edudormnoedit.getText().toString()));
				String eduaddxx = URLEncoder.encode(URLEncoder
						.encode(eduaddxxedit.getText().toString()));
				String city = URLEncoder.encode(URLEncoder.encode(merchantCity
						.getText().toString()));
				HttpGet request = new HttpGet(url + "?stu.custId=" + custId
						+ "&stu.school=" + eduname + "&stu.dept=" + edudept
						+ "&stu.major=" + eduspecial + "&stu.inDate=" + edutime
						+ "&stu.stuClass=" + educlass + "&stu.limit="
						+ eduYearEdit.getText().toString() + "&stu.city=" + city
						+ "&stu.addr=" + eduaddxx + "&stu.dorm=" + edudormno
						+ "&stu.gps=" + gpsRes + "&stu.studentNo=" + eduno + "&stu.stuType=2");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = client.execute(request);
				String strResult = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = strResult;
				// The raw response body goes to the handler, which compares it with "1".
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
}
