/*
 * Lets a student enter two emergency contacts, each with a name, a phone number and a relation
 * picked from a shared wheel. On create, MyRunnable fetches the relation list, and handler parses
 * it into the parallel arrays countries (labels) and countriesId (ids) and defaults both contacts
 * to the first entry. Unless updateFlag is "-1", handler then starts MyInfoRunable, whose reply
 * goes to handler3 to fill in the saved contacts. The relation views open the wheel, flag records
 * which contact it edits, and linS applies the choice. The commit button runs MySaveRunable, and
 * handler2 closes the screen when the reply is "1".
 */
package com.android.hsyApp.student;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.ArrayWheelAdapter;
import com.android.hsyApp.util.wheel.WheelView;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 填写联系人
 */
public class LinkmanActivity extends Activity {
	/**
	 * Relation labels shown on the wheel; index i matches countriesId[i]. Stays null until the
	 * relation list loads, and the pickers do nothing until then.
	 */
	private String[] countries;
	/**
	 * Relation ids from the server, in the same order as countries.
	 */
	private String[] countriesId;
	private WheelView country;
	private EditText phoneNumberOne;
	private EditText phoneNumberTwo;
	private EditText nameOne;
	private EditText nameTwo;
	/**
	 * True while the wheel edits the first contact's relation and false for the second; linS reads
	 * it on confirm.
	 */
	private boolean flag;
	private SharedPreferences sharedPreferences;
	private ProgressDialog progressDialog;
	private String custId;
	private ImageView relationView;
	private ImageView relationViewTwo;
	private TextView relalionTextView;
	private TextView relalionTextViewId;
	private TextView relalionTextViewTwo;
	private TextView relalionTextViewTwoId;
	private int height;
	private LinearLayout allClick;
	private TextView linkCommitView;
	private EditText linkNameViewOne;
	private TextView linkRelationViewOne;
	private EditText linkPhoneViewOne;
	private EditText linkNameViewTwo;
	private TextView linkRelationViewTwo;
	private EditText linkPhonViewTwo;
	/**
	 * Comes from the launching Intent's "updateFlag" extra. "-1" skips loading saved contacts, and
	 * "1" disables the commit button.
	 */
	private String updateFlag;
	public View linS;
	/**
	 * Runs on the main thread with the relation-list reply from MyRunnable: what 0 carries the
	 * body, and what 1 means the request threw.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A body of "-1" means no relation list, so the wheel stays empty and countries
				// stays null.
				if(!msg.obj.toString().equals("-1")){
					try {
						JSONArray array = new JSONArray(msg.obj.toString());
						countries = new String[array.length()];
						countriesId = new String[array.length()];
						// Each row is a two-element array [id, label]; for example ["3","Friend"]
						// gives countriesId[i]="3" and countries[i]="Friend".
						for (int i=0; i<array.length(); i++) {
							countries[i] = array.getJSONArray(i).get(1).toString();
							countriesId[i] = array.getJSONArray(i).get(0).toString();
						}
						country.setVisibleItems(5);
						country.setAdapter(new ArrayWheelAdapter<String>(countries));
						country.setCurrentItem(0);//默认选中第一项
						// Both contacts start on the first relation, and its id goes into the
						// hidden id views that the save request reads.
						relalionTextView.setText(countries[country.getCurrentItem()]);
						relalionTextViewTwo.setText(countries[country.getCurrentItem()]);
						relalionTextViewId.setText(countriesId[country.getCurrentItem()]);
						relalionTextViewTwoId.setText(countriesId[country.getCurrentItem()]);
						// Saved contacts are fetched only after the relation list exists, because
						// handler3 maps the saved relation ids through countriesId.
						if(!updateFlag.equals("-1")){
							// The dialog is dismissed in MyInfoRunable's finally block, whether
							// the request succeeds or fails.
							progressDialog = ProgressDialog.show(LinkmanActivity.this, "请稍等", "正在获取数据...", true);
							new MyInfoRunable().start();
						}
					} catch (JSONException e) {
						Toast.makeText(LinkmanActivity.this, "服务器连接超时", 1000).show();
						e.printStackTrace();
					}
				}
				break;
			case 1:
				Toast.makeText(LinkmanActivity.this, "服务器连接超时", 1000).show();
				break;
			}
		}
	};
	/**
	 * 保存联系人的结果处理
	 */
	private Handler handler2 = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The save endpoint replies "1" on success; any other body shows the timeout
				// message and keeps the screen open.
				if(msg.obj.toString().equals("1")){
					Toast.makeText(LinkmanActivity.this, "操作成功", 1000).show();
					finish();
				}else{
					Toast.makeText(LinkmanActivity.this, "连接服务器超时", 1000).show();
				}
				break;
			case 1:
				Toast.makeText(LinkmanActivity.this, "服务器连接超时", 1000).show();
				break;
			}
		}
	};
	
	/**
	 * Fills the form from the saved-contacts reply, a flat array [name1, relationId1, phone1,
	 * name2, relationId2, phone2].
	 */
	private Handler handler3 = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(!msg.obj.toString().equals("-1")){
					try {
						JSONArray array = new JSONArray(msg.obj.toString());
						linkNameViewOne.setText(array.get(0).toString());
						linkPhoneViewOne.setText(array.get(2).toString());
						linkNameViewTwo.setText(array.get(3).toString());
						linkPhonViewTwo.setText(array.get(5).toString());
						// Each saved relation id is matched against countriesId to show its label;
						// if an id is not in the list, the default first relation stays.
						for (int i = 0; i < countries.length; i++) {
							if(array.get(1).toString().equals(countriesId[i])){
								relalionTextView.setText(countries[i]);
								linkRelationViewOne.setText(countriesId[i]);
							}
							if(array.get(4).toString().equals(countriesId[i])){
								relalionTextViewTwo.setText(countries[i]);
								linkRelationViewTwo.setText(countriesId[i]);
							}
						}
					} catch (JSONException e) {
						Toast.makeText(LinkmanActivity.this, "服务器连接超时", 1000).show();
						e.printStackTrace();
					}
				}else{
					// "-1" means no saved contacts, so the commit button is shown for a first
					// entry.
					linkCommitView.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				Toast.makeText(LinkmanActivity.this, "服务器连接超时", 1000).show();
				break;
			}
		}
	};
	
	/**
	 * Treats a reply like handler2: "1" shows success and finishes, anything else shows the
	 * timeout message.
	 */
	private Handler handler4 = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(msg.obj.toString().equals("1")){
					Toast.makeText(LinkmanActivity.this, "操作成功", 1000).show();
					finish();
				}else{
					Toast.makeText(LinkmanActivity.this, "连接服务器超时", 1000).show();
				}
				break;
			case 1:
				Toast.makeText(LinkmanActivity.this, "服务器连接超时", 1000).show();
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_linkman);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		height = wm.getDefaultDisplay().getHeight();
		// custId is "" when no value was ever stored under "custId" in the "hsy_parm" preferences.
		sharedPreferences = getSharedPreferences("hsy_parm", 0);
		custId = sharedPreferences.getString("custId", "");
		country = (WheelView) findViewById(R.id.country);
		updateFlag = getIntent().getStringExtra("updateFlag");
		// The fetch can start before the views are looked up, because handler delivers its message
		// on the main thread only after onCreate returns.
		new MyRunnable().start();
		relationView = (ImageView) findViewById(R.id.relation);
		relationViewTwo = (ImageView) findViewById(R.id.relation2);
		relalionTextView = (TextView) findViewById(R.id.relationtext);
		relalionTextViewId = (TextView) findViewById(R.id.relationtextid);
		relalionTextViewTwo = (TextView) findViewById(R.id.relationtext2);
		relalionTextViewTwoId = (TextView) findViewById(R.id.relationtext2id);
		linkCommitView = (TextView) findViewById(R.id.linkCommit);
		
		linkNameViewOne = (EditText) findViewById(R.id.nameOne);
		// Same view as relalionTextViewId (R.id.relationtextid), so the id written by the picker
		// is the one sent on save; the same holds for linkRelationViewTwo below.
		linkRelationViewOne = (TextView) findViewById(R.id.relationtextid);
		linkPhoneViewOne = (EditText) findViewById(R.id.one);
		linkNameViewTwo = (EditText) findViewById(R.id.nameTwo);
		linkRelationViewTwo = (TextView) findViewById(R.id.relationtext2id);
		linkPhonViewTwo = (EditText) findViewById(R.id.two);
		
		nameOne = (EditText) findViewById(R.id.nameOne);
		// In mode "1" the commit button is greyed and disabled; handler3 can still make it visible
		// but does not re-enable it.
		if(updateFlag.equals("1")){
			linkCommitView.setBackgroundColor(Color.parseColor("#999999"));
			linkCommitView.setEnabled(false);
		}
		// Focus changes on any of the four text fields, gained or lost, hide the relation wheel
		// and its confirm bar.
		nameOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		phoneNumberOne = (EditText) findViewById(R.id.one);
		phoneNumberOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		nameTwo = (EditText) findViewById(R.id.nameTwo);
		nameTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		phoneNumberTwo = (EditText) findViewById(R.id.two);
		phoneNumberTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		
		// Opens the wheel for the first contact, rebuilds the adapter and scrolls to the label now
		// shown. If no label matches, the wheel keeps its last position.
		relationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(countries == null){
					return;
				}
				flag = true;
				country.setAdapter(new ArrayWheelAdapter<String>(countries));
				country.setVisibility(View.VISIBLE);
				linS.setVisibility(View.VISIBLE);
				for (int i = 0; i < countries.length; i++) {
					String name = countries[i];
					if(name.equals(relalionTextView.getText().toString())){
						country.setCurrentItem(i);
					}
				}
			}
		});
		// The relation label does the same as the first contact's icon.
		relalionTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(countries == null){
					return;
				}
				flag = true;
				country.setAdapter(new ArrayWheelAdapter<String>(countries));
				country.setVisibility(View.VISIBLE);
				linS.setVisibility(View.VISIBLE);
				for (int i = 0; i < countries.length; i++) {
					String name = countries[i];
					if(name.equals(relalionTextView.getText().toString())){
						country.setCurrentItem(i);
					}
				}
			}
		});
		// Opens the wheel for the second contact (flag false) and preselects that contact's
		// current label.
		relationViewTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(countries == null){
					return;
				}
				flag = false;
				country.setAdapter(new ArrayWheelAdapter<String>(countries));
				country.setVisibility(View.VISIBLE);
				linS.setVisibility(View.VISIBLE);
				for (int i = 0; i < countries.length; i++) {
					String name = countries[i];
					if(name.equals(relalionTextViewTwo.getText().toString())){
						country.setCurrentItem(i);
					}
				}
			}
		});
		relalionTextViewTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(countries == null){
					return;
				}
				flag = false;
				country.setAdapter(new ArrayWheelAdapter<String>(countries));
				country.setVisibility(View.VISIBLE);
				linS.setVisibility(View.VISIBLE);
				for (int i = 0; i < countries.length; i++) {
					String name = countries[i];
					if(name.equals(relalionTextViewTwo.getText().toString())){
						country.setCurrentItem(i);
					}
				}
			}
		});
		// A tap on the background closes the picker without applying the wheel's selection.
		allClick = (LinearLayout) findViewById(R.id.allClick);
		allClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				country.setVisibility(View.GONE);
				linS.setVisibility(View.GONE);
			}
		});
		
		// The confirm bar writes the wheel's current label and id to whichever contact flag
		// selects, then hides the picker.
		linS = findViewById(R.id.lin_s);
		linS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(flag){
					relalionTextView.setText(countries[country.getCurrentItem()]);
					relalionTextViewId.setText(countriesId[country.getCurrentItem()]);
				}else{
					relalionTextViewTwo.setText(countries[country.getCurrentItem()]);
					relalionTextViewTwoId.setText(countriesId[country.getCurrentItem()]);
				}
					country.setVisibility(View.GONE);
					linS.setVisibility(View.GONE);
			}
		});
		// Saves whatever the fields hold at the moment of the tap; no field is checked before the
		// request.
		linkCommitView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MySaveRunable().start();
			}
		});
	}
	
	/**
	 * 查询联系人信息
	 *
	 */
	private class MyInfoRunable extends Thread {
		/**
		 * Loads the saved contacts for custId and posts the body to handler3 with what 0, or what
		 * 1 if anything throws.
		 */
		public void run() {
			try {
				String url = "http://www.campus-pay.example/student_getStudentLink.action?stu.custId="+custId;
				HttpGet request = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				// Bounds only connection setup at 10 seconds; reading the response has no timeout
				// set here.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler3.sendMessage(msg);
			} catch (Exception e) {
				handler3.sendEmptyMessage(1);
				e.printStackTrace();
			}finally{
				progressDialog.dismiss();
			}
		};
	};
	
	
	/**
	 * 保存填写的联系人信息
	 *
	 */
	private class MySaveRunable extends Thread {
		public void run() {
			try {
				String url = "http://www.campus-pay.example/student_studentUpdate.action";
				// Names are URL-encoded twice, the inner pass as UTF-8 and the outer with the
				// platform default; "a b" becomes "a+b" and then "a%2Bb". Phones are encoded once
				// and relation ids go in as they are.
				String name1 =  URLEncoder.encode(URLEncoder.encode(linkNameViewOne.getText().toString(),"utf-8"));
				String name2 =  URLEncoder.encode(URLEncoder.encode(linkNameViewTwo.getText().toString(),"utf-8"));
				url = url + "?stu.custId="+custId+"&stu.linkName1="+name1+
						"&stu.relations1="+linkRelationViewOne.getText().toString()+
						"&stu.linkPhone1="+URLEncoder.encode(linkPhoneViewOne.getText().toString(),"utf-8")+
						"&stu.linkName2="+name2+
						"&stu.relations2="+linkRelationViewTwo.getText().toString()+
						"&stu.linkPhone2="+URLEncoder.encode(linkPhonViewTwo.getText().toString(),"utf-8")+
						"&stu.stuType=1";
				HttpGet request = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				// handler2 gets the body with what 0, or what 1 if building the URL or the request
				// throws.
				handler2.sendMessage(msg);
			} catch (Exception e) {
				handler2.sendEmptyMessage(1);
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * 获取联系人关系
	 *
	 */
	private class MyRunnable extends Thread {
		public void run() {
			try {
				// The relation type name is sent UTF-8 URL-encoded as typeName; the reply is the
				// JSON list handler parses, or "-1".
				String prevName = "关系";
				String name = URLEncoder.encode(prevName,"utf-8");
				String url = "http://www.campus-pay.example/student_getSelect.action?typeName="+name;
				HttpGet request = new HttpGet(url);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		};
	};
}
