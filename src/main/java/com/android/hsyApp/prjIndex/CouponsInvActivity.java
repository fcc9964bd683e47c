/*
 * Shows a coupon-backed investment form for one project, submits it, and passes a successful reply
 * to a payment web page. onCreate reads the login values from the "hsy_parm" preferences and the
 * coupon, amount, project and rate values from the launching Intent. It computes monthRate and
 * then starts dataRunnable, which fetches the project's remaining investable amount. Pressing the
 * invest button starts MyRunnable, which sends the amount and coupon ids to the server and maps
 * the reply. Both threads report back through handler, which updates the views on the main thread.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.myIndex.RechargeActivity;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.web.ContractWebFActivity;
import com.android.hsyApp.web.HftxInvestActivity;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class CouponsInvActivity extends Activity {
	/**
	 * data starts as "1007" and MyRunnable overwrites it with the raw server reply. monthRate is
	 * derived in onCreate and saved as lastRate after a successful submit.
	 */
	private String custId, prjId, data = "1007", month, rate, psw, loginId,
			coupIds, money,monthRate;
	private TextView userBalance, prjAmount, tranInvMsg, showBtn, msgView,
			amout;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	private Animation shake, msgAni;
	private Button prjInvInvGo;
	private View tipView, closeView;
	private ImageView img;
	private String sta;

	/**
	 * Runs on the main thread. A 0x001 message carries an error text, or nothing, from MyRunnable.
	 * A 0x002 message carries the JSON reply from dataRunnable.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x001:
				// Re-enables the submission that the invest click disabled.
				prjInvInvGo.setEnabled(true);
				// A null obj comes from MyRunnable's exception path, which sends an empty 0x001,
				// so the generic connection-failure text is shown instead.
				if (msg.obj != null && !msg.obj.toString().equals("")) {
					showMsg(msg.obj.toString());
					msgView.startAnimation(shake);
				} else {
					showMsg("服务器连接失败");
					msgView.startAnimation(shake);
				}
				break;
			case 0x002:
				// This local variable shadows the data field. It holds dataRunnable's reply, which
				// is read as a JSON array whose first element is the project's remaining
				// investable amount.
				String data = msg.obj.toString();
				try {
					JSONArray jsonArray = new JSONArray(data);
					// The balance shown here is the money extra from the Intent, not a value taken
					// from the reply.
					userBalance.setText("可用金额:"
							+ PublicClass.changeNum(money));
					prjAmount.setText("当前可投金额:"
							+ PublicClass.changeNum(jsonArray.get(0).toString()));
				} catch (JSONException e) {
					// The JSON array is built before either label is set, so a parse error leaves
					// both labels unchanged.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupons_inv);
		intent = getIntent();
		userBalance = (TextView) findViewById(R.id.user_balance);
		prjAmount = (TextView) findViewById(R.id.user_prj_amount);
		sharedPreferences = this.getSharedPreferences("hsy_parm",
				Context.MODE_PRIVATE);
		loginId = sharedPreferences.getString("userName", "");
		psw = sharedPreferences.getString("psw", "");
		custId = sharedPreferences.getString("custId", "");
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);
		tranInvMsg = (TextView) findViewById(R.id.prj_inv_msg);
		tipView = findViewById(R.id.prj_inv_msg_lin);
		showBtn = (TextView) findViewById(R.id.prj_inv_show_msg);
		msgAni = AnimationUtils.loadAnimation(this,
				R.anim.animation_index_ad);
		msgView = (TextView) findViewById(R.id.prj_inv_msg_view);
		closeView = findViewById(R.id.prj_inv_close);
		img = (ImageView) findViewById(R.id.prj_inv_show_img);
		prjInvInvGo = (Button) findViewById(R.id.prj_inv_inv_go);
		amout = (TextView) findViewById(R.id.amout_input);
		tranInvMsg.setText("1.收益到账时间为每月20日\n2.平台产品100%本息担保");
		coupIds = intent.getStringExtra("coupIds");
		money = intent.getStringExtra("money");
		prjId = intent.getStringExtra("prjId");
		rate = intent.getStringExtra("rate");
		month = intent.getStringExtra("month");
		sta = intent.getStringExtra("sta");
		amout.setText(money);
		// Projects whose id contains "YZBL" hide the second contract link. Among them, sta "3"
		// opens the tip panel with the one-off repayment notes and uses the /360 divisor; any
		// other sta uses /12.
		if(prjId.indexOf("YZBL")!=-1){
			if(sta.equals("3")){
				tipView.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.arrow_up);
				tranInvMsg.setText("1.本项目按日计息随本清暂时不支持转让\n2.一次性还本付息\n3.平台产品100%本息担保");
				// For example, month "90" and rate "8" give 90/360*8 = "2.0", while the /12 branch
				// below gives 90/12*8 = "60.0". A non-numeric month or rate throws
				// NumberFormatException here.
				monthRate = (Double.parseDouble(month)/360 * Double.parseDouble(rate))+"";
			}else{
				monthRate = (Double.parseDouble(month)/12 * Double.parseDouble(rate))+"";
			}
			findViewById(R.id.go_web_s).setVisibility(View.GONE);
		}else{
			// Projects without "YZBL" in their id always use the /360 divisor.
			monthRate = (Double.parseDouble(month)/360 * Double.parseDouble(rate))+"";
		}
		// The fetch runs off the main thread, and its result arrives as a 0x002 message.
		new dataRunnable().start();
		bindClick();
	}

	private void bindClick() {

		// 充值
		findViewById(R.id.recharge).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CouponsInvActivity.this, RechargeActivity.class);
				startActivity(intent);
			}
		});

		// 投资点击事件
		prjInvInvGo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here. Amount limits and multiples are reported back by
				// the server through its 1003–1013 replies.
				if (amout.getText().toString().equals("")) {
					showMsg("请输入金额");
					msgView.startAnimation(shake);
				} else {
					msgView.setVisibility(View.GONE);
					// Disabling the button blocks a second submission while MyRunnable runs. A
					// handler 0x001 message enables it again, and a success finishes the activity
					// instead.
					prjInvInvGo.setEnabled(false);
					new MyRunnable().start();
				}
			}
		});

		// 关闭页面
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 展开/收起提示框
		showBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tipView.getVisibility() == View.VISIBLE) {
					tipView.setVisibility(View.GONE);
					img.setImageResource(R.drawable.arrow_down);
				} else {
					tipView.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.arrow_up);
					tipView.startAnimation(msgAni);
				}
			}
		});
		// 查看合同页面
		findViewById(R.id.go_web_f).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("prjId",prjId);
				// Both contract links open the same web activity and differ only in the type
				// extra: "3" here and "4" below.
				intent.putExtra("type","3");
				intent.setClass(CouponsInvActivity.this, ContractWebFActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.go_web_s).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("prjId",prjId);
				intent.putExtra("type","4");
				intent.setClass(CouponsInvActivity.this, ContractWebFActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Fetches the remaining investable amount for prjId with a 10-second connection timeout. On
	 * any failure it only logs the error, so the amount labels keep their layout text.
	 */
	public class dataRunnable extends Thread {
		@Override
		public void run() {
			HttpGet httpGet = new HttpGet(
					"http://www.lending.example/project_investFresh.action?"
							+ "c.custId=" + custId
							+ "&c.prjId="
							+ prjId
							+"&c.mobileType=" + "android");
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			try {
				HttpResponse response = client.execute(httpGet);
				String data = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				msg.what = 0x002;
				msg.obj = data;
				handler.sendMessage(msg);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Submits the investment with the coupon ids and the entered amount. It then turns the reply
	 * into either a 0x001 message or a hand-off to the payment page.
	 */
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			HttpGet httpGet = new HttpGet(
					"http://www.lending.example/project_ticket_invest.action?"
							+ "cust.id=" + custId
							+ "&c.prjId=" + prjId
							+ "&c.ids=" + coupIds
							+ "&c.money=" + amout.getText().toString()
							+ "&c.mobileType=" + "android");
			try {
				Message msg = new Message();
				msg.what = 0x001;
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponse = client.execute(httpGet);
				data = EntityUtils.toString(httpResponse.getEntity());
				// Each listed code becomes a user message sent as 0x001. Any other reply is
				// treated as success by the final else branch.
				if (data.equals("1003")) {
					msg.obj = "投资额大于项目剩余金额";
					handler.sendMessage(msg);
				} else if (data.equals("1004")) {
					msg.obj = "会员账户金额不足";
					handler.sendMessage(msg);
				} else if (data.equals("1005")) {
					msg.obj = "投资额最低为50元";
					handler.sendMessage(msg);
				} else if (data.equals("1006")) {
					msg.obj = "您可以全部投满或者项目剩余金额不能低于50元";
					handler.sendMessage(msg);
				} else if (data.equals("1007")) {
					msg.obj = "投资失败，项目可能已经满标，请刷新页面重试。";
					handler.sendMessage(msg);
				} else if (data.equals("1008")) {
					msg.obj = "投资人不能是借款人";
					handler.sendMessage(msg);
				} else if (data.equals("1009")) {
					msg.obj = "投资金额应为10的整数倍";
					handler.sendMessage(msg);
				}  else if (data.equals("1010")) {
					msg.obj = "投资金额大于最大投资额";
					handler.sendMessage(msg);
				} else if (data.equals("1016")) {
					msg.obj = "短信验证码错误";
					handler.sendMessage(msg);
				} else if (data.equals("1011")) {
					msg.obj = "优惠券已失效";
					handler.sendMessage(msg);
				} else if (data.equals("1012")) {
					msg.obj = "加息劵不满足限制金额";
					handler.sendMessage(msg);
				} else if (data.equals("1013")) {
					msg.obj = "您不符合优先标规则请稍后再试";
					handler.sendMessage(msg);
				} else {
					// The entered amount and the derived monthRate are stored as lastAmount and
					// lastRate before leaving.
					Editor editor = sharedPreferences.edit();
					editor.putString("lastAmount", amout.getText().toString());
					editor.putString("lastRate", monthRate);
					editor.commit();
					Intent intent = new Intent();
					// The raw reply is URL-encoded as UTF-8 and passed as the url extra, tagged
					// with flag "prjInv". This activity then finishes, so Back does not return to
					// the form.
					data = URLEncoder.encode(data, "utf-8");
					intent.putExtra("url", data);
					intent.putExtra("flag", "prjInv");
					intent.setClass(CouponsInvActivity.this, HftxInvestActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				// An empty 0x001 has no obj, so the handler shows the connection-failure text and
				// re-enables the button.
				handler.sendEmptyMessage(0x001);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes the message view visible again, since the invest click hides it before each submit.
	 */
	private void showMsg(String msg) {
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
	}
}
