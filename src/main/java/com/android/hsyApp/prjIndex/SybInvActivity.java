/*
 * Shows an investment form: on creation it starts dataRunnable to load the user's available
 * balance and the amount open for investment, then validates the amount typed in and, if valid,
 * starts MyRunnable to submit it. Both worker threads report back only through the shared handler,
 * using what codes 2 (data loaded), 0 (final result), 4 (response to open in a web screen) and 1
 * (request failed). The handler runs on the main thread, updates the views or opens the next
 * activity, and closes this one on every outcome except loading data and errors. custId is read
 * from preferences before either thread starts, because both request URLs include it.
 */
package com.android.hsyApp.prjIndex;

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

import com.android.hsyApp.R;
import com.android.hsyApp.myIndex.RechargeActivity;
import com.android.hsyApp.util.PublicClass;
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

public class SybInvActivity extends Activity {
	/**
	 * custId is empty when the "hsy_parm" preferences hold no id; data is replaced by the submit
	 * response body in MyRunnable.
	 */
	private String custId,data="1007";
	private TextView sybMsg,msgView,showBtn;
	TextView userBalance,prjAmount;
	private View tipView,closeView;
	private Animation shake,msgAni;
	private Button sybInvGo;
	private EditText amout;
	private ImageView img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_syb_inv);
		SharedPreferences sharedPreferences = getSharedPreferences(
				"hsy_parm", 0);
		custId = sharedPreferences.getString("custId", "");
		userBalance =(TextView)findViewById(R.id.user_balance);
		prjAmount = (TextView)findViewById(R.id.user_prj_amount);
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);
		sybMsg = (TextView) findViewById(R.id.syb_msg);
		tipView = (View) findViewById(R.id.syb_msg_lin);
		showBtn = (TextView) findViewById(R.id.syb_show_msg);
		msgAni = AnimationUtils.loadAnimation(this, R.anim.animation_index_ad);
		msgView = (TextView) findViewById(R.id.syb_msg_view);
		closeView = (View) findViewById(R.id.syb_close);
		img = (ImageView) findViewById(R.id.syb_show_img);
		sybInvGo =(Button)findViewById(R.id.syb_inv_go);
		amout = (EditText)findViewById(R.id.amout_input);
		amout.addTextChangedListener(PublicClass.editWatcher(amout));
		sybMsg.setText("1.预计收益到账查看时间为N+1天\n2.平台产品本息100%本息担保\n3.转让金额当天不产生收益\n4.转入金额当天即可转出\n5.收益宝当前手续费是0元\n6.当日收益宝余额 <100元时,不产生收益");
		// Listeners are bound before the balance request starts; its result reaches the views
		// later through handler code 2.
		bindClick();
		new dataRunnable().start();
	}
	private void bindClick(){
		findViewById(R.id.recharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent oIntent = new Intent();
				oIntent.setClass(SybInvActivity.this, RechargeActivity.class);
				startActivity(oIntent);
			}
		});
		sybInvGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// textNo stays 0 for empty input, so empty text and "0" get the same message; text
				// that is not a number or overflows int becomes Integer.MAX_VALUE, so "abc"
				// produces the maximum-amount message.
				int textNo = 0 ;
				if(!amout.getText().toString().equals("")){
					try {
						textNo = Integer.parseInt(amout.getText().toString());
					} catch (NumberFormatException e) {
						textNo = Integer.MAX_VALUE;
					}
				}
				if (textNo==0) {
					showMsg("请输入投资金额！");
					msgView.startAnimation(shake);
				}else if (textNo<100) {
					showMsg("最小投资金额为100元！");
					msgView.startAnimation(shake);
				}else if (textNo>5000000) {
					showMsg("最大投资金额为5000000元！");
					msgView.startAnimation(shake);
				}else if(textNo%100 !=0){
					showMsg("输入的投资金额不为100的倍数！");
					msgView.startAnimation(shake);
				}else{
					// Disabling the button prevents duplicate submissions; only handler code 1
					// enables it again, since the other outcomes leave the screen.
					sybInvGo.setEnabled(false);
					new MyRunnable().start();
				}
			}
		});
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow icon follows the panel's visibility, and the animation plays only when
				// the panel opens.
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
	}
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			// The amount is read again from the field on this worker thread; it is the text that
			// passed validation in the click handler.
			HttpGet request = new HttpGet("http://www.invest-platform.example/project_syb_inCome.action?c.custId="
							+ custId + "&c.money="+ amout.getText().toString()+"&c.type=1&c.mobileType=android");
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				Message msg = new Message();
				HttpResponse res = client.execute(request);
				data = EntityUtils.toString(res.getEntity());
				// A body containing "债权" is treated as a final result (code 0); any other body is
				// passed on as a page address (code 4).
				if (data.indexOf("债权") >-1) {
					msg.what = 0;
					msg.obj = data;
					handler.sendMessage(msg);
				}else{
					msg.what = 4;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// Errors go out as an empty code 1 message, so msg.obj is null when the handler
				// receives it.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	private void showMsg(String msg) {
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(msg);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sybInvGo.setEnabled(true);
				// Both threads send code 1 as an empty message, so the generic connection-failure
				// text is what appears after their errors.
				if(null!=msg.obj&&!msg.obj.toString().equals("")){
					showMsg(msg.obj.toString());
					msgView.startAnimation(shake);
				}else{
					showMsg("服务器连接失败");
					msgView.startAnimation(shake);
				}
				break;
			case 0:
				String res = msg.obj.toString();
				// indexOf must be greater than 0, so "-1" at the very start of the body does not
				// match; the message is the text after the first "@", e.g. "x-1@text" gives
				// "text".
				if(res.indexOf("-1")>0){
					String goMsg = res.split("@")[1];
					Intent oIntent = new Intent();
					oIntent.putExtra("flag","-1");
					oIntent.putExtra("msg", goMsg);
					oIntent.setClass(SybInvActivity.this, UsualResActivity.class);
					startActivity(oIntent);
					finish();
				}else if(res.indexOf("成功")>0){
					// The message is the text between the first and second ":"; a body matching
					// neither branch opens no screen.
					String goMsg = res.split(":")[1];
					Intent oIntent = new Intent();
					oIntent.putExtra("flag", "0");
					oIntent.putExtra("msg", goMsg);
					oIntent.setClass(SybInvActivity.this, UsualResActivity.class);
					startActivity(oIntent);
					finish();
				}
				break;
			case 2:
				// 获取收益宝数据
				String json = msg.obj.toString();
				try {
					JSONArray array = new JSONArray(json);
					// The body is a JSON array whose element 1 is the balance and element 0 the
					// investable amount, both formatted by PublicClass.changeNum; on a parse error
					// the labels keep their current text.
					userBalance.setText("可用金额:"+PublicClass.changeNum(array.get(1).toString()));
					prjAmount.setText("当前可投金额:"+PublicClass.changeNum(array.get(0).toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				Intent oIntent = new Intent();
				try {
					// The whole response body is URL-encoded as UTF-8 and handed to
					// HftxInvestActivity as its "url" extra.
					String url = URLEncoder.encode(msg.obj.toString(),"utf-8");
					oIntent.putExtra("url", url);
					oIntent.putExtra("flag", "prjInv");
					oIntent.setClass(SybInvActivity.this, HftxInvestActivity.class);
					startActivity(oIntent);
					finish();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	//加载收益宝实时数据
	public class dataRunnable extends Thread {
		@Override
		public void run() {
			HttpGet request = new HttpGet(
					"http://www.invest-platform.example/project_investSybFresh.action?c.custId="+custId+"&c.mobileType=android");
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
}
