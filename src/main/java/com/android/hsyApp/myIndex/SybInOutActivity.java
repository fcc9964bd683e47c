/*
 * Screen for putting money into a product or selling out of it, chosen by the "flag" extra: "in"
 * means investing, and any other value means selling. onCreate reads the stored customer id, picks
 * the refresh endpoint and type code from the flag, binds the click handlers and starts
 * dataRunnable, which fetches the balances. The submit button checks the typed amount against the
 * mode's rules, disables itself and starts MyInRunnable. Worker threads never touch views; they
 * post numbered messages to handler, which updates the screen or opens a result or web page on the
 * main thread.
 */
package com.android.hsyApp.myIndex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.web.ContractWebOActivity;
import com.android.hsyApp.web.HftxInvestActivity;
import com.android.hsyApp.web.UsualResActivity;

import java.io.UnsupportedEncodingException;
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
 * 所有班车入出金部分
 */
@SuppressWarnings("rawtypes")
public class SybInOutActivity extends Activity {

	private Intent intent;
	private String flag;
	private TextView userBalance;
	private TextView prjAmount;

	private String loginId;
	private String psw;
	private String custId;

	/**
	 * Endpoint name set in onCreate from the flag; dataRunnable inserts it into the request path.
	 */
	private String dataUrl;
	private Animation shake;

	private TextView tranInvMsg;
	private View tipView;
	private TextView showBtn;

	private Animation msgAni;
	private TextView msgView;

	private View closeView;
	private ImageView img;
	
	private Button prjInvInvGo;
	private EditText amout;
	/**
	 * Raw available-balance string from the first load; it stays null until that reply arrives,
	 * and the sell check skips the limit while it is null.
	 */
	private String canAmout;

	private TextView goWebO;

	/**
	 * Runs on the main thread and dispatches on msg.what: 0 balance reply, 1 inline message, 2
	 * network failure, 3 text result of a submit, 4 URL returned by a submit.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				try {
					// The reply is an array whose index 0 is the product amount (investable or
					// sellable, by mode) and index 1 the user's available balance.
					JSONArray obj = new JSONArray(msg.obj.toString());
					userBalance.setText("可用金额"
							+ PublicClass.changeNum(obj.get(1).toString())
							+ "元");
					// Kept unformatted so the sell check can parse it as a double.
					canAmout = obj.get(1).toString();
					if (flag.equals("in")) {
						prjAmount.setText("当前可投金额"
								+ PublicClass.changeNum(obj.get(0).toString())
								+ "元");
					}else{
						prjAmount.setText("可卖出金额"
								+ PublicClass.changeNum(obj.get(0).toString())
								+ "元");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// Falls back to a fixed connection-failure text when the message is null or empty.
				if (msg.obj != null && !msg.obj.toString().equals("")) {
					showMsg(msg.obj.toString());
					msgView.startAnimation(shake);
				} else {
					showMsg("服务器连接失败");
					msgView.startAnimation(shake);
				}
				break;
			case 2:
				Toast.makeText(SybInOutActivity.this, "服务器连接超时", 1000).show();
				// Re-enables submit, which onClick disabled before starting MyInRunnable;
				// dataRunnable failures also arrive here.
				prjInvInvGo.setEnabled(true);
				break;
			case 3:
				String res = msg.obj.toString();
				// A "-1" found after the first character marks a failure; the text after the first
				// "@" goes to the result screen with flag "-1", e.g. "x-1@msg" gives "msg".
				if (res.indexOf("-1") > 0) {
					String goMsg = res.split("@")[1];
					Intent intent = new Intent();
					intent.putExtra("flag", "-1");
					intent.putExtra("msg", goMsg);
					intent.setClass(SybInOutActivity.this,
							UsualResActivity.class);
					startActivity(intent);
					finish();
				} else if (res.indexOf("成功") > 0) {
					String goMsg = res.split(":")[1];
					Intent intent = new Intent();
					intent.putExtra("flag", "0");
					intent.putExtra("msg", goMsg);
					intent.setClass(SybInOutActivity.this,
							UsualResActivity.class);
					startActivity(intent);
					finish();
				}
				prjInvInvGo.setEnabled(true);
				break;
			case 4:
				Intent intent = new Intent();
				try {
					// The reply is taken as a URL and URL-encoded before it is passed to
					// HftxInvestActivity under "url"; if encoding throws, it is only logged and
					// the screen stays open.
					String url = URLEncoder.encode(msg.obj.toString(),
							"utf-8");
					intent.putExtra("url", url);
					intent.putExtra("flag", "prjInv");
					intent.setClass(SybInOutActivity.this,
							HftxInvestActivity.class);
					startActivity(intent);
					finish();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * Overwritten with the raw submit reply by MyInRunnable.
	 */
	private String data = "1007";
	/**
	 * Sent as c.type: 1 for investing, 2 for selling, set in onCreate from the flag.
	 */
	int sellflag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_syb_in_out);
		intent = getIntent();
		// The caller must supply "flag"; it is dereferenced here, in the handler and in the submit
		// listener.
		flag = intent.getStringExtra("flag");

		userBalance = (TextView) findViewById(R.id.user_balance);
		prjAmount = (TextView) findViewById(R.id.user_prj_amount);
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm",
				MODE_PRIVATE);
		loginId = sharedPreferences.getString("userName", "");
		psw = sharedPreferences.getString("psw", "");
		custId = sharedPreferences.getString("custId", "");
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);
		tranInvMsg = (TextView) findViewById(R.id.prj_inv_msg);
		tipView = (View) findViewById(R.id.prj_inv_msg_lin);
		showBtn = (TextView) findViewById(R.id.prj_inv_show_msg);
		msgAni = AnimationUtils.loadAnimation(this, R.anim.animation_index_ad);
		msgView = (TextView) findViewById(R.id.prj_inv_msg_view);
		closeView = (View) findViewById(R.id.prj_inv_close);
		img = (ImageView) findViewById(R.id.prj_inv_show_img);
		prjInvInvGo = (Button) findViewById(R.id.prj_inv_inv_go);
		amout = (EditText) findViewById(R.id.amout_input);
		goWebO = (TextView) findViewById(R.id.go_web_o);
		PublicClass.setPricePoint(amout);
		tranInvMsg
				.setText("1.收益到账时间为每月20日\n2.平台产品本息100%本息担保");
		bindClick();
		if (flag.equals("in")) {
			dataUrl = "project_investSybFresh";
			sellflag = 1;
		}else{
			// Sell mode hides the link to ContractWebOActivity.
			goWebO.setVisibility(View.GONE);
			dataUrl = "project_saleOutSybFresh";
			sellflag = 2;
		}
		// The balance load starts only after the views and listeners are set up, so its reply
		// always finds them ready.
		new dataRunnable().start(); 
	}

	// 绑定点击事件
	private void bindClick() {

		prjInvInvGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty input is rejected before any parsing.
				if (amout.getText().toString().equals("")) {
					showMsg("请输入金额");
					msgView.startAnimation(shake);
				} else {
					double textNo = Double
							.parseDouble(amout.getText().toString());
					if (flag.equals("in")) {
						msgView.setVisibility(View.GONE);
						// An investment must be a multiple of 100 from 100 to 5,000,000; e.g. 250
						// passes the range checks, but 250 % 100 = 50, so it is refused.
						if (textNo == 0) {
							showMsg("请输入投资金额！");
							msgView.startAnimation(shake);
						} else if (textNo < 100) {
							showMsg("最小投资金额为100元！");
							msgView.startAnimation(shake);
						} else if (textNo > 5000000) {
							showMsg("最大投资金额为5000000元！");
							msgView.startAnimation(shake);
						} else if (textNo % 100 != 0) {
							showMsg("输入的投资金额不为100的倍数！");
							msgView.startAnimation(shake);
						} else {
							// Disabled to block repeat submits while the request runs; the handler
							// re-enables it on failure or on a text result.
							prjInvInvGo.setEnabled(false);
							new MyInRunnable().start();
						}
					}else{
						// Selling checks the amount only against the loaded balance, e.g. balance
						// "500.00" with input 600 is refused.
						if(canAmout != null && textNo>Double.parseDouble(canAmout)){
							showMsg("卖出金额不能大于剩余金额");
							msgView.startAnimation(shake);
						}else{
							prjInvInvGo.setEnabled(false);
							new MyInRunnable().start();
						}
					}
				}
			}
		});

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		goWebO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SybInOutActivity.this, ContractWebOActivity.class);
				startActivity(intent);
			}
		});

		showBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visibility of 0 is VISIBLE, so this toggles the tip panel and flips the arrow;
				// the animation plays only when the panel opens.
				if (tipView.getVisibility() == 0) {
					tipView.setVisibility(View.GONE);
					img.setImageResource(R.drawable.arrow_down);
				} else {
					tipView.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.arrow_up);
					tipView.startAnimation(msgAni);
				}
			}
		});
	}

	/**
	 * 功能：提示消息显示
	 * 
	 * @param msg
	 *            提示消息
	 */
	private void showMsg(String msg) {
		// The message stays visible until the next invest-mode submit hides it.
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
	}

	/**
	 * 数据参加线程
	 *
	 */
	public class dataRunnable extends Thread {
		public void run() {
			HttpGet request = new HttpGet("http://www.finance-portal.example/"+dataUrl+".action?"
					+ "c.custId=" + custId);
			try {
				HttpClient client = new DefaultHttpClient();
				// Ten-second connect timeout; any exception, including a timeout or a failed body
				// read, posts message 2.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 投资提交数据参加线程
	 *
	 */
	public class MyInRunnable extends Thread {
		public void run() {
			// Reads the amount straight from the EditText on this worker thread and sends it with
			// the customer id and sellflag.
			HttpGet request = new HttpGet("http://www.finance-portal.example/project_syb_inCome.action?"
					+ "c.custId=" + custId + "&c.money="
					+ amout.getText().toString() + "&c.type=" + sellflag + "&c.mobileType=android");
			try {
				Message msg = new Message();
				msg.what = 1;
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				data = EntityUtils.toString(res.getEntity());
				// Replies containing "债权" are result texts for case 3; anything else is treated as
				// a URL for case 4.
				if (data.indexOf("债权") > -1) {
					msg.what = 3;
					msg.obj = data;
					handler.sendMessage(msg);
				} else {
					msg.what = 4;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
	}

}
