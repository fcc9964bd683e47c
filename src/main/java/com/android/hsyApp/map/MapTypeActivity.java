/*
 * Fetches a JSON array from the shop service on a background thread and shows it as a list, with a
 * search box that opens the shop list. MyRunnable makes the HTTP GET and posts the result to the
 * hander Handler. The Handler runs on the main thread, appends one row per JSON element to
 * listItem and refreshes the adapter that shares that list. The "flag" extra sent by the caller
 * decides which header text is visible, and it is passed on to the adapter.
 */
package com.android.hsyApp.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MapTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class MapTypeActivity extends Activity {

	private ListView mListView;
	private MapTypeAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private EditText searchBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_type);

		Intent it = getIntent();
		// A missing "flag" extra counts as 0, which shows type_text and hides map_text; any other
		// value leaves the layout's defaults.
		if (it.getIntExtra("flag", 0) == 0) {
			findViewById(R.id.type_text).setVisibility(View.VISIBLE);
			findViewById(R.id.map_text).setVisibility(View.GONE);
		}
		// The adapter holds this same listItem instance, so rows the handler appends appear once
		// notifyDataSetChanged is called.
		mAdapter = new MapTypeAdapter(this, listItem, this,
				it.getIntExtra("flag", 0));
		mListView = (ListView) findViewById(R.id.map_type_list);
		mListView.setAdapter(mAdapter);

		searchBtn = (EditText) findViewById(R.id.go_searcg_text);

		// The request runs once per creation; a failure message does not start another attempt.
		MyRunnable r = new MyRunnable();
		r.start();

		findViewById(R.id.go_searcg_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The search text is passed as typed under "name"; ShopListActivity trims
						// and encodes it before use.
						Intent it = new Intent(MapTypeActivity.this,
								ShopListActivity.class);
						it.putExtra("name", searchBtn.getText().toString());
						startActivity(it);
					}
				});
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch listItem and the adapter. A what of 0 carries the response body, and 1 signals any
	 * failure.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				try {
					// Each element must itself be a JSON array, stored whole under "grid_data". If
					// element 3 is not an array, rows 0 to 2 are already added but the exception
					// skips notifyDataSetChanged.
					JSONArray idArr = new JSONArray(msg.obj.toString());
					for (int i = 0; i < idArr.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("grid_data", idArr.getJSONArray(i));
						listItem.add(map);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				Toast.makeText(MapTypeActivity.this, "服务器连接超时", 1000).show();
				break;
			}
		}
	};

	public class MyRunnable extends Thread {
		@Override
		public void run() {

			try {

				HttpGet request = new HttpGet(
						"http://www.shop-service.example/"
								+ "student_getTraderType.action?c.mobileType=android");

				HttpClient httpClient = new DefaultHttpClient();
				// Only the connect time is bounded, at 10 seconds; any exception, a timeout
				// included, ends in message 1.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				String json = EntityUtils.toString(response.getEntity());

				android.os.Message msg = new android.os.Message();
				msg.what = 0;
				msg.obj = json;
				hander.sendMessage(msg);

			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
}
