/*
 * Lets the user view and change automatic-investment settings: a rate range and a month range
 * picked on wheels, a maximum amount and a balance to keep, each of which can be set to no limit,
 * plus an on/off switch. On start a worker thread loads the current settings for the stored
 * customer id and posts them to the handler, which fills the wheels, fields and switch. The switch
 * and the submit button both run check, which validates the form and starts a second thread that
 * sends every setting as query parameters. The handler then updates the switch view or closes the
 * screen, and the int flags are shared between the UI thread, both threads and the handler.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.adapter.ArrayWheelAdapter;
import com.android.hsyApp.util.wheel.WheelViewNoBk;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * 自动投资
 */
public class AutoInvestActivity extends Activity {
	private TextView goAuto;
	private WheelViewNoBk rateS, rateE, dateS, dateE;
	private View flagRate, flagAmout, flagDate, flagLeft;
	private TextView rateLimitView, amountLimitView, dateLimitView,
			leftLimitView;
	private EditText amountText, leftText;
	private ProgressDialog progressDialog;
	private ImageView openBtn;
	private View autoDataView;
	/**
	 * Read once in onCreate from preferences, with an empty string when none is stored, and put
	 * unchanged into both request URLs.
	 */
	private String custId;
	// 获取数据(0)
	// 提交数据(2)
	// 服务器超时(1)
	private int openBtnFlag = 1, editFlag = 1, rateFlag = 1, dateFlag = 1,
			amountFlag = 1, balFlag = 1, btnFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auto_invest);

		// 获取客户号
		SharedPreferences pref = getSharedPreferences("hsy_parm",
				Context.MODE_PRIVATE);
		custId = pref.getString("custId", "");

		goAuto = (TextView) findViewById(R.id.go_auto);

		flagRate = findViewById(R.id.flag_rate);
		flagAmout = findViewById(R.id.flag_amount);
		flagDate = findViewById(R.id.flag_date);
		flagLeft = findViewById(R.id.flag_left);

		rateLimitView = (TextView) findViewById(R.id.no_limit_rate);
		amountLimitView = (TextView) findViewById(R.id.no_limit_amount);
		dateLimitView = (TextView) findViewById(R.id.no_limit_date);
		leftLimitView = (TextView) findViewById(R.id.no_limit_left);
		amountText = (EditText) findViewById(R.id.amount_text);
		autoDataView = findViewById(R.id.auto_data_view);

		openBtn = (ImageView) findViewById(R.id.open_btn);
		leftText = (EditText) findViewById(R.id.left_text);

		rateS = (WheelViewNoBk) findViewById(R.id.rate_sel_s);
		// Both rate wheels share the rates array, so wheel index i shows rates[i]; for example
		// index 2 shows 10.
		rateS.setAdapter(new ArrayWheelAdapter<String>(rates));

		rateE = (WheelViewNoBk) findViewById(R.id.rate_sel_e);
		rateE.setAdapter(new ArrayWheelAdapter<String>(rates));

		dateS = (WheelViewNoBk) findViewById(R.id.rate_date_s);
		dateS.setAdapter(new ArrayWheelAdapter<String>(months));

		dateE = (WheelViewNoBk) findViewById(R.id.rate_date_e);
		dateE.setAdapter(new ArrayWheelAdapter<String>(months));

		bindClick();

		// The loading thread dismisses this dialog in its finally block, whether its request
		// succeeds or fails.
		progressDialog = ProgressDialog.show(AutoInvestActivity.this, "请稍等",
				"正在获取数据...", true);
		new DataRunable().start();
	}

	/**
	 * Fetches the current settings with a 10-second connection timeout and posts the raw body as
	 * message 0, or message 1 if anything throws, including a connection failure.
	 */
	private class DataRunable extends Thread {
		public void run() {
			try {

				HttpGet request = new HttpGet(
						"http://www.invest-platform.example/fnc_autoInvestInfo.action?cta.custId="
								+ custId);
				HttpClient client = new DefaultHttpClient();
				client.getParams()
						.setParameter("http.connection.timeout", 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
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
	 * Builds the save request from the current widget state. A section whose flag is 1 (no limit)
	 * sends 0 for both its bounds, and an empty amount or balance text is also sent as 0. The
	 * reply body is posted as message 2; on any exception an empty string is posted instead, which
	 * the handler treats as a failure.
	 */
	private class MyRunable extends Thread {
		public void run() {
			try {
				// Wheel indexes are turned back into their shown values here, e.g. rate index 2
				// sends 10 and month index 0 sends 1.
				String rateMin = rates[rateS.getCurrentItem()];
				String rateMax = rates[rateE.getCurrentItem()];
				String monthMin = months[dateS.getCurrentItem()];
				String monthmMax = months[dateE.getCurrentItem()];
				String amount = amountText.getText().toString();
				String leftAmount = leftText.getText().toString();

				if (rateFlag == 1) {
					rateMin = "0";
					rateMax = "0";
				}
				if (dateFlag == 1) {
					monthMin = "0";
					monthmMax = "0";
				}
				if (amountFlag == 1)
					amount = "0";
				if (balFlag == 1)
					leftAmount = "0";

				if (amount.equals(""))
					amount = "0";
				if (leftAmount.equals(""))
					leftAmount = "0";

				// cta.status carries the switch state (1 on, 0 off) and c.flag carries editFlag,
				// which is 0 only after the load returned -1 and becomes 1 after a successful
				// save.
				HttpGet request = new HttpGet(
						"http://www.invest-platform.example/fnc_autoInvest.action?cta.custId="
								+ custId + "&cta.minRate=" + rateMin
								+ "&cta.maxRate=" + rateMax + "&cta.maxMoney="
								+ amount + "&cta.minMonths=" + monthMin
								+ "&cta.maxMonths=" + monthmMax
								+ "&cta.balMoney=" + leftAmount
								+ "&cta.status=" + openBtnFlag
								+ "&c.flag=" + editFlag);
				HttpClient client = new DefaultHttpClient();
				client.getParams()
						.setParameter("http.connection.timeout", 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = json;
				handler.sendMessage(msg);

			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "";
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Each section has a no-limit label that calls its Lim method with flag 1 and a control that
	 * calls it with flag 0, so the section flags follow the user's last choice.
	 */
	private void bindClick() {
		rateLimitView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rateLim(rateS.getCurrentItem(), rateE.getCurrentItem(), 1);
			}
		});
		// Any touch on the rate wheel area makes the range active while keeping the current wheel
		// positions; returning false lets the wheels still handle the scroll.
		findViewById(R.id.rate_right).setOnTouchListener(
				new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						rateLim(rateS.getCurrentItem(), rateE.getCurrentItem(),
								0);
						return false;
					}
				});
		dateLimitView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dateLim(dateS.getCurrentItem(), dateE.getCurrentItem(), 1);
			}
		});
		findViewById(R.id.data_right).setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dateLim(dateS.getCurrentItem(), dateE.getCurrentItem(), 0);
				return false;
			}
		});
		amountLimitView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				amountLim(1);
			}
		});
		amountText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				amountLim(0);
			}
		});
		leftLimitView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				leftLim(1);
			}
		});
		leftText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				leftLim(0);
			}
		});
		// The switch flips openBtnFlag before validating and sending; its image only changes once
		// the server confirms, and check or the handler flip the flag back if the change is
		// rejected or fails.
		openBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnFlag = 0;
				if (openBtnFlag == 0) {
					openBtnFlag = 1;
					check();
				} else {
					openBtnFlag = 0;
					check();
				}

			}
		});

		// btnFlag 1 marks a save from this button, so success closes the screen and failure leaves
		// openBtnFlag as it is.
		goAuto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				btnFlag = 1;
				check();
			}
		});
		findViewById(R.id.go_auto_msg).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(AutoInvestActivity.this,
								AutoMsgActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * The handler maps a stored rate to an index by subtracting 8, which relies on this array
	 * starting at 8 and stepping by 1.
	 */
	private String[] rates = { "8", "9", "10", "11", "12" };

	/**
	 * Month values 1 to 24; a stored month n maps to index n - 1, e.g. 12 maps to index 11.
	 */
	private String[] months = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23", "24" };

	// 利率选择
	private void rateLim(int wv1, int wv2, int flag) {
		// Flag 0 makes the range active (rateFlag 0) and highlights the section marker; flag 1
		// marks it as no limit (rateFlag 1) and highlights the label instead. In both cases the
		// wheels move to wv1 and wv2 and setColFlag receives the same flag.
		if (flag == 0) {
			rateFlag = 0;
			rateS.setColFlag(0);
			rateS.setCurrentItem(wv1);
			rateE.setColFlag(0);
			rateE.setCurrentItem(wv2);

			flagRate.setBackgroundColor(Color.parseColor("#2676e6"));
			rateLimitView.setTextColor(Color.GRAY);
			rateLimitView.setBackgroundColor(Color.WHITE);
		} else {
			rateFlag = 1;
			rateS.setColFlag(1);
			rateS.setCurrentItem(wv1);
			rateE.setColFlag(1);
			rateE.setCurrentItem(wv2);

			flagRate.setBackgroundColor(Color.WHITE);
			rateLimitView.setTextColor(Color.WHITE);
			rateLimitView.setBackgroundColor(Color.parseColor("#2676e6"));
		}
	}

	// 期限选择
	private void dateLim(int wv1, int wv2, int flag) {
		if (flag == 0) {
			dateFlag = 0;
			dateS.setColFlag(0);
			dateS.setCurrentItem(wv1);
			dateE.setColFlag(0);
			dateE.setCurrentItem(wv2);
			flagDate.setBackgroundColor(Color.parseColor("#2676e6"));
			dateLimitView.setTextColor(Color.GRAY);
			dateLimitView.setBackgroundColor(Color.WHITE);
		} else {
			// In this branch wv1 and wv2 are not used; each wheel is set to its own current item.
			dateFlag = 1;
			dateS.setColFlag(1);
			dateS.setCurrentItem(dateS.getCurrentItem());
			dateE.setColFlag(1);
			dateE.setCurrentItem(dateE.getCurrentItem());
			flagDate.setBackgroundColor(Color.WHITE);
			dateLimitView.setTextColor(Color.WHITE);
			dateLimitView.setBackgroundColor(Color.parseColor("#2676e6"));
		}
	}

	// 投资金额
	private void amountLim(int flag) {
		// Only colors and amountFlag change; the typed text is kept, and check and MyRunable
		// ignore it while amountFlag is 1.
		if (flag == 0) {
			amountFlag = 0;
			amountText.setTextColor(Color.BLACK);
			flagAmout.setBackgroundColor(Color.parseColor("#2676e6"));
			amountLimitView.setTextColor(Color.GRAY);
			amountLimitView.setBackgroundColor(Color.WHITE);
		} else {
			amountFlag = 1;
			amountText.setTextColor(Color.GRAY);
			flagAmout.setBackgroundColor(Color.WHITE);
			amountLimitView.setTextColor(Color.WHITE);
			amountLimitView.setBackgroundColor(Color.parseColor("#2676e6"));
		}
	}

	// 账户余额
	private void leftLim(int flag) {
		// Same pattern as amountLim for the balance field; balFlag 1 makes MyRunable send 0
		// whatever is typed.
		if (flag == 0) {
			balFlag = 0;
			leftText.setTextColor(Color.BLACK);
			flagLeft.setBackgroundColor(Color.parseColor("#2676e6"));
			leftLimitView.setTextColor(Color.GRAY);
			leftLimitView.setBackgroundColor(Color.WHITE);
		} else {
			balFlag = 1;
			leftText.setTextColor(Color.GRAY);
			flagLeft.setBackgroundColor(Color.WHITE);
			leftLimitView.setTextColor(Color.WHITE);
			leftLimitView.setBackgroundColor(Color.parseColor("#2676e6"));
		}
	}

	/**
	 * Validates only the sections not set to no limit and starts MyRunable when all pass. On
	 * failure a toast is shown, and if the switch triggered the check (btnFlag 0) its earlier flip
	 * of openBtnFlag is undone.
	 */
	private void check() {

		int rateMin = rateS.getCurrentItem();
		int rateMax = rateE.getCurrentItem();
		int monthMin = dateS.getCurrentItem();
		int monthmMax = dateE.getCurrentItem();
		int amount = 0;
		// An empty amount stays 0; text that is not a valid int becomes 2147483640,
		// Integer.MAX_VALUE rounded down to a multiple of 10, which passes the minimum check but
		// fails the upper limit, so 9999999999 shows the at-most message.
		if (!amountText.getText().toString().equals(""))
			try {
				amount = Integer.parseInt(amountText.getText().toString());
			} catch (NumberFormatException e) {
				amount = Integer.MAX_VALUE / 10 * 10;
			}

		boolean ok = false;
		// Checks stop at the first failure; ranges compare wheel indexes, which works because both
		// arrays ascend, e.g. start 12 and end 10 give 4 > 2.
		if (rateFlag != 1 && rateMin > rateMax)
			Toast.makeText(AutoInvestActivity.this, "利率范围错误", 1000).show();
		else if (dateFlag != 1 && monthMin > monthmMax)
			Toast.makeText(AutoInvestActivity.this, "期限范围错误", 1000).show();
		else if (amountFlag != 1 && (amount < 50 || (amount % 10 != 0))){
			Toast.makeText(AutoInvestActivity.this, "投资金额至少为50元且为10的倍数", 1000).show();
			}
		else if (amountFlag != 1 && amount > 5000000){
			Toast.makeText(AutoInvestActivity.this, "投资金额至多为5,000,000", 1000).show();
		}
		else {
			ok = true;
			progressDialog = ProgressDialog.show(AutoInvestActivity.this,
					"请稍等", "正在获取数据...", true);
			new MyRunable().start();
		}
		if (!ok && btnFlag == 0)
			openBtnFlag = 1 - openBtnFlag;
	}

	/**
	 * Runs on the UI thread and applies the worker results: what 0 carries the loaded settings, 2
	 * the save reply, 1 a load failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 初始化
				try {
					// A body of -1 shows the switch off with the settings hidden and sets editFlag
					// 0; the break skips the JSON parse.
					if (msg.obj.toString().equals("-1")) {
						editFlag = 0;
						openBtnFlag = 0;
						openBtn.setImageResource(R.drawable.off);
						autoDataView.setVisibility(View.GONE);
						goAuto.setVisibility(View.GONE);
						break;
					}

					// The settings are the first inner array: 0 and 1 rate bounds, 2 amount, 3
					// balance, 4 and 5 month bounds, 6 status, with 0 meaning no limit. For
					// example rate values 10 and 12 select indexes 2 and 4.
					JSONArray json = new JSONArray(msg.obj.toString())
							.getJSONArray(0);
					if (json.get(0).toString().equals("0"))
						rateLim(0, rates.length - 1, 1);
					else {
						rateLim(Integer.parseInt(json.get(0).toString()) - 8,
								Integer.parseInt(json.get(1).toString()) - 8, 0);
					}

					if (json.get(4).toString().equals("0"))
						dateLim(0, months.length - 1, 1);
					else
						dateLim(Integer.parseInt(json.get(4).toString()) - 1,
								Integer.parseInt(json.get(5).toString()) - 1, 0);

					if (json.get(2).toString().equals("0"))
						amountLim(1);
					else {
						amountText.setText(json.get(2).toString());
						amountLim(0);
					}
					if (json.get(3).toString().equals("0"))
						leftLim(1);
					else {
						leftText.setText(json.get(3).toString());
						leftLim(0);
					}
					// Status 1 shows the switch on with the settings visible; any other value
					// shows it off.
					if (json.get(6).toString().equals("1")) {
						openBtnFlag = 1;
						openBtn.setImageResource(R.drawable.on);
						autoDataView.setVisibility(View.VISIBLE);
						goAuto.setVisibility(View.VISIBLE);
					} else {
						openBtnFlag = 0;
						openBtn.setImageResource(R.drawable.off);
						autoDataView.setVisibility(View.GONE);
						goAuto.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// A parse error leaves the widgets filled up to the failing field and shows
					// nothing to the user.
					e.printStackTrace();
				}

				break;
			case 2:
				// Only a body of exactly 1 counts as success; the view is set from openBtnFlag,
				// which already holds the requested state.
				if (msg.obj.toString().equals("1")) {
					if (openBtnFlag == 1) {
						openBtn.setImageResource(R.drawable.on);
						autoDataView.setVisibility(View.VISIBLE);
						goAuto.setVisibility(View.VISIBLE);
					} else {
						openBtn.setImageResource(R.drawable.off);
						autoDataView.setVisibility(View.GONE);
						goAuto.setVisibility(View.GONE);
					}
					Toast.makeText(AutoInvestActivity.this, "操作成功", 1000)
							.show();
					editFlag = 1;
					if (btnFlag == 1)
						finish();
				} else {
					// Any other reply, including the empty string posted on an exception, undoes a
					// switch flip and reports a connection timeout.
					if (btnFlag == 0)
						openBtnFlag = 1 - openBtnFlag;
					Toast.makeText(AutoInvestActivity.this, "服务器连接超时", 1000)
							.show();
				}
				break;
			// Only DataRunable sends this code.
			case 1:
				Toast.makeText(AutoInvestActivity.this, "服务器连接超时", 1000)
						.show();
				break;
			}
		}
	};
}
