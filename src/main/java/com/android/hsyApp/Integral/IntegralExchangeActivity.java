/*
 * Exchanges points for one item chosen on another screen. The intent supplies the item type, the
 * cost of one unit, a title and an id, and the user enters how many units to take. A text watcher
 * stops the count from starting with 0 or going above 99, and it shows count times unit cost as
 * the points needed. Each onResume starts a dataRunnable that fetches the available balance, and
 * confirming the dialog starts a MyRunnable that submits the exchange. Both threads post to one
 * handler: what 2 is the balance, what 0 the exchange result and what 1 any failure.
 */
package com.android.hsyApp.Integral;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeActivity extends Activity {

	private SharedPreferences sharedPreferences;
	private String custId;
	private Intent intent;
	/**
	 * Stays 0 when the intent has no flag, which leaves the card with its layout defaults.
	 */
	private int flag = 0; // 1 体验金 2 加息券 3 话费
	private String intId;
	/**
	 * Cost in points of one unit, kept as a decimal string and parsed on every change to the
	 * count.
	 */
	private String baseNum;
	private String title;
	private TextView intexCardTitle;
	private TextView intexCardType;
	private TextView intexNeed;
	private TextView intexHave;
	private TextView intexBtn;
	private EditText intexCount;
	private View intexLin;
	/**
	 * Toggled on each clamp to 99, so the limit toast shows on every other clamp.
	 */
	private int msgFlah=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integral_exchange);
		sharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		baseNum = intent.getStringExtra("info");
		title = intent.getStringExtra("title");
		intId = intent.getStringExtra("id");
		intexLin = findViewById(R.id.intex_lin);
		intexCardTitle = (TextView) findViewById(R.id.intex_card_title);
		intexCardType = (TextView) findViewById(R.id.intex_card_type);
		intexNeed = (TextView) findViewById(R.id.intex_need);
		intexHave = (TextView) findViewById(R.id.intex_have);
		intexBtn = (TextView) findViewById(R.id.intex_btn);
		intexCount = (EditText) findViewById(R.id.intex_count);
		intexNeed.setText(baseNum);
		intexCardTitle.setText(title);
		if (flag == 1) { // 体验金
			intexLin.setBackgroundResource(R.drawable.int_quan_1);
			intexCardType.setTextColor(Color.parseColor("#37B1AE"));
			intexCardType.setText("体验金");
		} else if (flag == 2) { // 加息券
			intexLin.setBackgroundResource(R.drawable.int_quan_2);
			intexCardType.setTextColor(Color.parseColor("#FF4000"));
			intexCardType.setText("加息券");
		} else if (flag == 3) { // 话费
			intexLin.setBackgroundResource(R.drawable.int_quan_3);
			intexCardType.setTextColor(Color.parseColor("#40B8F0"));
			intexCardType.setText("话费");
		}
		intexBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(IntegralExchangeActivity.this);
			}
		});
		intexCount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
					// text is captured before clear(), so a lone 0 still parses as 0 below, while
					// num is re-read from the field, which is by then empty.
					String text = editable.toString();
			        int len = editable.toString().length();
			        // 在起始位置上不能够输入数字0
			        if (len == 1 && text.equals("0")) {
			            editable.clear();
			        }
					// Setting 99 re-enters this watcher with 99, which computes the need; this
					// outer call then computes it again from the same field.
					if (!text.equals("") && Integer.parseInt(text) > 99) {
						intexCount.setText("99");
						if (msgFlah==0) {
							Toast.makeText(IntegralExchangeActivity.this, "最多一次性兑换99张", 20).show();
							msgFlah=1;
						} else {
							msgFlah = 0;
						}
					}
					String num = intexCount.getText().toString();
					String res="0";
					if (!num.equals("")) {
						// Need is count times unit cost: a count of 3 with a baseNum of 50 gives
						// 150, and an empty field shows 0.
						res = Integer.parseInt(intexCount.getText().toString()) * Integer.parseInt(baseNum)+"";
					}
					intexNeed.setText(res);
			}
		});
		
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the available balance is fetched again after
		// leaving and coming back.
		dataRunnable data = new dataRunnable();
		data.start();
		super.onResume();
	}
	
	private void showDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您确定要兑换吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// The submit starts only after confirmation; the cancel button just closes the
				// dialog.
				MyRunnable mr = new MyRunnable();
				mr.start();
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			// The count is read from the edit field on this background thread at request time and
			// sent as c.money, with the flag as c.type.
			HttpGet request = new HttpGet("http://www.app-server.example/integral_exchangeRecord.action?c.custId=" + custId
					+ "&c.ids=" + intId + "&c.money="+intexCount.getText().toString()+"&c.type="+flag+"&c.phone=111");
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = moreData;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	public class dataRunnable extends Thread {
		@Override
		public void run() {
			HttpGet request = new HttpGet(
					"http://www.app-server.example/integral_integralIndex.action?c.custId="
							+ custId);
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = moreData;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 响应以 @ 分隔，首项为 1 表示兑换成功，否则第二项为提示信息
				if (msg.obj != null && !msg.obj.toString().equals("")) {
					String[] resArray = msg.obj.toString().split("@");
					if (resArray[0].equals("1")) {
						Toast.makeText(IntegralExchangeActivity.this, "兑换成功", 1000).show();
						finish();
					} else {
						Toast.makeText(IntegralExchangeActivity.this, resArray[1], 1000).show();
					}
				}
				break;
			// Shared by both threads, so a failed balance load and a failed exchange show the same
			// message.
			case 1:
				Toast.makeText(IntegralExchangeActivity.this, "服务器连接失败", 1000)
				.show();
				break;
			case 2:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					// The balance comes from the sumIntegral key; a malformed body is only logged
					// and leaves the label as it was.
					intexHave.setText("(可用"+obj.get("sumIntegral").toString()+"益米)");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
