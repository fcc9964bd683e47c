/*
 * Changes the customer's phone number after code verification. When no countdown is running, the
 * code button starts a 60-second timer thread and a thread that requests a verification code for
 * the entered number. The timer posts ticks that relabel the button. The verify button sends
 * number, code and customer id on another thread and maps the server's reply to a handler message.
 * Both request threads use the one HttpGet and the one client held in fields.
 */
package com.android.hsyApp.myIndex.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NewTelVerActivity extends Activity {

	private TextView msgView;
	private TextView codeBtn;
	private EditText newTelView;
	private EditText codeNoView;
	private Animation shake;

	private HttpGet request = new HttpGet();
	private DefaultHttpClient dc = new DefaultHttpClient();
	private ProgressDialog progressDialog;

	private String custId;

	/**
	 * Seconds left before another code may be requested. 0 means no countdown, and only the click
	 * handler sets it to 60.
	 */
	private int codeTime = 0;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Message codes: 0 wrong code, 1 other failure, 2 success, 3 connection error, 4
			// countdown tick, 5 countdown finished.
			switch (msg.what) {

			case 0:

				showMsg("验证码错误");
				msgView.startAnimation(shake);

				break;
			case 1:

				showMsg("对不起验证失败");
				msgView.startAnimation(shake);

				break;
			case 2:

				Toast.makeText(NewTelVerActivity.this, "手机号码修改成功", 1000).show();
				
				finish();

				break;
			case 3:

				Toast.makeText(NewTelVerActivity.this, "服务器连接失败", 1000).show();

				break;
			case 4:

				// Reads codeTime when the message is handled, not when it was sent.
				codeBtn.setText(codeTime + "秒后重试");

				break;
			case 5:

				codeBtn.setText("获取验证码");

				break;

			}

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_tel_ver);

		custId = getSharedPreferences("hsy_parm", MODE_PRIVATE).getString(
				"custId", "");

		codeBtn = (TextView) findViewById(R.id.code_button);
		msgView = (TextView) findViewById(R.id.new_tel_msg_view);
		newTelView = (EditText) findViewById(R.id.new_tel);
		codeNoView = (EditText) findViewById(R.id.new_tel_code);

		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);

		bindClick();

	}

	private void bindClick() {

		codeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicks are ignored while a countdown runs, so a new timer and code request start
				// only after the count reaches 0.
				if (codeTime == 0) {

					codeTime = 60;
					new TimeRunnable().start();
					new MyCodeRunnable().start();

				}

			}
		});

		findViewById(R.id.verification_new_tel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty code is rejected here and no request is sent.
				if (codeNoView.getText().toString().equals("")) {

					showMsg("请输入验证码");
					msgView.startAnimation(shake);

				} else {

					msgView.setVisibility(View.GONE);
					progressDialog = ProgressDialog.show(NewTelVerActivity.this, "请稍等","正在请求。。。", true);
					new MyRunnable().start();

				}

			}
		});

	}

	private void showMsg(String msg) {

		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);

	}

	public class MyRunnable extends Thread {

		public void run() {

			try {

				// Phone and code are URL-encoded. custId is appended exactly as stored.
				request.setURI(new URI("http://www.hsy-service.example/"
						+ "register_updatePhone.action" + "?c.phone="
						+ URLEncoder.encode(newTelView.getText().toString(), "UTF-8") + "&c.verify="
						+ URLEncoder.encode(codeNoView.getText().toString(), "UTF-8") + "&c.custId="
						+ custId));

				HttpResponse res = dc.execute(request);
				String json = EntityUtils.toString(res.getEntity());

				// The body is compared as text: "1" means the number was changed, "2" means a
				// wrong code, and anything else is a generic failure.
				if (json.equals("1")) {

					handler.sendEmptyMessage(2);

				} else if (json.equals("2")) {

					handler.sendEmptyMessage(0);

				} else {

					handler.sendEmptyMessage(1);

				}

			} catch (Exception e) {

				handler.sendEmptyMessage(3);
				e.printStackTrace();

			} finally {

				// Runs whether or not the request succeeded, so the dialog opened by the verify
				// click closes after success and failure alike.
				progressDialog.dismiss();

			}

		}

	}

	public class TimeRunnable extends Thread {

		public void run() {

			while (codeTime > 0) {

				try {

					// Decrements before posting, so the first label reads 59 seconds and the
					// sixtieth decrement posts message 5 instead of a tick.
					codeTime--;

					if (codeTime == 0) {

						handler.sendEmptyMessage(5);

					} else {

						handler.sendEmptyMessage(4);

					}

					// A one-second sleep per step makes the countdown last about 60 seconds.
					Thread.sleep(1000);

				} catch (Exception e) {

					handler.sendEmptyMessage(0);
					e.printStackTrace();

				}

			}

		}

	}

	public class MyCodeRunnable extends Thread {

		public void run() {

			try {

				request.setURI(new URI("http://www.hsy-service.example/"
						+ "register_updatePhoneCode.action" + "?c.phone="
						+ URLEncoder.encode(newTelView.getText().toString(), "UTF-8")+"&c.mobileType=android"));

				// The body is read and discarded. Failures here are only logged, and the countdown
				// keeps running.
				EntityUtils.toString(dc.execute(request).getEntity());

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

}
