/*
 * Confirms the transfer of the investments chosen on the previous screen, using an SMS code. The
 * ids, rates and project ids arrive as comma-joined Intent extras. The code button starts
 * TimeRunnable for a 60-second countdown and MyCodeRunnable to request the code. The confirm
 * button starts MyRunnable, which checks the code and, if it is accepted, submits the transfer.
 * The worker threads report back only through handler message codes, and the code request and the
 * check share the request and dc fields.
 */
package com.android.hsyApp.myIndex.investment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyTransferInfoActivity extends Activity {

	private EditText codeNo;
	private View showBtn;
	private View tranInvMsg;
	private Animation msgAni;
	private View invClose;
	private ImageView img;
	private TextView msgView;
	private TextView tipView;
	private Animation shake;
	private String custId;
	private String telNum;
	private String Ids;
	private String rates;
	private String prjIds;
	private HttpGet request = new HttpGet();
	private DefaultHttpClient dc = new DefaultHttpClient();
	private ProgressDialog progressDialog;
	private TextView codeBtn;
	/**
	 * Seconds left before another code may be requested; 0 means the button is active. It is
	 * written both by the UI click and by TimeRunnable's thread.
	 */
	private int codeTime = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 wrong code, 1 transfer refused, 2 success (closes the screen), 3
			// network failure, 4 countdown tick, 5 countdown finished.
			switch (msg.what) {
			case 0:// 文本提醒错误
				showMsg("验证码错误");
				msgView.startAnimation(shake);
				break;
			case 1:// 文本提醒错误
				showMsg("对不起投资失败");
				msgView.startAnimation(shake);
				break;
			case 2:
				Toast.makeText(MyTransferInfoActivity.this, "转让成功", 1000)
						.show();
				finish();
				break;
			case 3:
				Toast.makeText(MyTransferInfoActivity.this, "服务器连接失败", 1000)
						.show();
				break;
			case 4:
				// codeTime is read when the message is handled, so the text shows its value at
				// that moment.
				codeBtn.setText(codeTime + "秒后重试");
				break;
			case 5:
				codeBtn.setText("获取验证码");
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_transfer_info);

		// The 10-second connect timeout applies to dc only; the transfer submit in MyRunnable uses
		// a new client without it.
		dc.getParams().setParameter("http.connection.timeout", 10000);

		SharedPreferences mySharedPreferences = getSharedPreferences(
				"hsy_parm", Activity.MODE_PRIVATE);
		custId = mySharedPreferences.getString("custId", "");
		// The phone number from preferences is where the code is sent and is part of the check; it
		// is empty if not stored.
		telNum = mySharedPreferences.getString("phone", "");

		Intent intent = getIntent();
		Ids = intent.getStringExtra("Ids");
		rates = intent.getStringExtra("rates");
		prjIds = intent.getStringExtra("prjIds");

		showBtn = findViewById(R.id.prj_inv_show_msg);
		tranInvMsg = findViewById(R.id.prj_inv_msg_lin);
		msgAni = AnimationUtils.loadAnimation(this, R.anim.animation_index_ad);
		codeNo = (EditText) findViewById(R.id.trans_info_code);
		codeBtn = (TextView) findViewById(R.id.code_button);
		img = (ImageView) findViewById(R.id.prj_inv_show_img);
		msgView = (TextView) findViewById(R.id.prj_inv_msg_view);
		tipView = (TextView) findViewById(R.id.prj_inv_msg);
		invClose = findViewById(R.id.prj_inv_close);
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);

		tipView.setText("1.当月还款日及前两日不允许转让\n"
				+ "2.每日0:00~3:00系统维护期间不允许撤回\n" + "3.撤回转让项目需在第二日审核通过");

		invClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the tips panel. The arrow icon follows the panel's state, and the
				// animation plays only when the panel opens.
				if (tranInvMsg.getVisibility() == View.VISIBLE) {
					tranInvMsg.setVisibility(View.GONE);
					img.setImageResource(R.drawable.arrow_down);
				} else {
					tranInvMsg.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.arrow_up);
					tranInvMsg.startAnimation(msgAni);
				}
			}
		});

		codeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps during the countdown are ignored. codeTime is set before the threads start,
				// so TimeRunnable's loop has a value to count down.
				if (codeTime == 0) {
					codeTime = 60;
					new TimeRunnable().start();
					new MyCodeRunnable().start();
				}
			}

		});

		findViewById(R.id.trans_info_go).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String code = codeNo.getText().toString();
						// Only an empty field is rejected here; the server decides in MyRunnable
						// whether the code is right.
						if (code.equals("")) {
							showMsg("请输入验证码");
							msgView.startAnimation(shake);

						} else {
							msgView.setVisibility(View.GONE);
							progressDialog = ProgressDialog.show(
									MyTransferInfoActivity.this, "请稍等",
									"正在请求。。。", true);
							new MyRunnable().start();
						}
					}
				});
	}

	private void showMsg(String msg) {
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
	}

	// 获取验证码
	public class MyCodeRunnable extends Thread {
		@Override
		public void run() {
			try {
				// Failures here are only logged, so a failed code request gives no message while
				// the countdown still runs.
				request.setURI(new URI(
						"http://www.p2p-lending.example/ajax_v_redemption.action?c.phone="
								+ telNum + "&c.mobileType=android"));
				// 读完回复以释放连接，随后校验验证码还要用同一个客户端
				EntityUtils.toString(dc.execute(request).getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 校验验证码并发送数据
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				// The user's code is URL-encoded; the phone number is inserted as stored.
				request.setURI(new URI(
						"http://www.p2p-lending.example/ajax_v_phone.action?c.phone="
								+ telNum + "&c.verify="
								+ URLEncoder.encode(codeNo.getText().toString(), "UTF-8")));
				HttpResponse res = dc.execute(request);
				String reqResult = EntityUtils.toString(res.getEntity());
				// 手机验证成功
				if (reqResult.equals("1")) {
					// 提交转让
					HttpGet trRequest = new HttpGet(
							"http://www.p2p-lending.example/project_invest_transfer.action?c.ids="
									+ Ids + "&c.rates=" + rates + "&c.custId="
									+ custId + "&c.prjId=" + prjIds
									+ "&c.mobileType=android");
					// Sent with a fresh client, so dc's timeout does not apply. A reply of "1"
					// means the transfer was accepted and the screen closes.
					HttpResponse trRes = new DefaultHttpClient()
							.execute(trRequest);
					String modpwdMsg = EntityUtils.toString(trRes.getEntity());
					if (modpwdMsg.equals("1")) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(1);
					}

				} else {
					handler.sendEmptyMessage(0);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(3);
				e.printStackTrace();// 提交失败
			} finally {
				// The dialog shown by the confirm button is closed on every outcome.
				progressDialog.dismiss();
			}
		}
	}

	// 发送验证后开始计时
	public class TimeRunnable extends Thread {
		@Override
		public void run() {
			// Each pass decrements, then sleeps a second. From 60 the button shows "59秒后重试" down
			// to "1秒后重试"; at 0, message 5 restores the label and the loop ends.
			while (codeTime > 0) {
				try {
					codeTime--;
					if (codeTime == 0) {
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(4);
					}
					sleep(1000);
				} catch (Exception e) {
					// An interrupted sleep posts message 0, which shows the wrong-code text.
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}
	}

}
