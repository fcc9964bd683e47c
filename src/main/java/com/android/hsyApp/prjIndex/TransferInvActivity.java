/*
 * Lets the user enter an amount and submit a transfer of an existing investment, sending it to the
 * server endpoint chosen by the "invStatusNo" intent extra. On creation it reads the login name,
 * password and customer id from the "hsy_parm" preferences. It then starts dataRunnable to fetch
 * the balance and the currently investable amount, and fills the notes text according to the
 * status. The confirm button disables itself and starts MyRunnable. Both worker threads report to
 * handler on the main thread: what 1 carries an error text and what 2 carries the balance JSON. A
 * response body that matches no known code is URL-encoded and handed to HftxInvestActivity, and
 * this screen then finishes.
 */
package com.android.hsyApp.prjIndex;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.myIndex.RechargeActivity;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.web.ContractWebFActivity;
import com.android.hsyApp.web.HftxInvestActivity;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class TransferInvActivity extends Activity {
	
	private EditText amout;
	private TextView showBtn;
	private Button tran_invInvGo;
	private ImageView img;
	private View tipView;
	/**
	 * Holds the last response body read by MyRunnable; the initial value is replaced before it is
	 * ever compared.
	 */
	private String data="1007";
	private String invId;
	private String loginId;
	private String psw;
	private String custId;
	private TextView tranInvMsg;
	private Animation shake;
	private Animation msgAni;
	private TextView msgView;
	private View closeView;
	private Intent intent; 
	private String sta;
	private String prjId; //投资项目id
	TextView userBalance;
	TextView prjAmount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_transfer_inv);
		
		// Mode 0 is private mode; each key falls back to an empty string when it is absent.
		SharedPreferences sp=getSharedPreferences("hsy_parm",0);
		userBalance=(TextView) findViewById(R.id.user_balance);
		prjAmount=(TextView) findViewById(R.id.user_prj_amount);
		intent=getIntent();
		prjId=intent.getStringExtra("prjId");
		invId=intent.getStringExtra("investId");
		loginId=sp.getString("userName","");
		psw=sp.getString("psw", "");
		custId=sp.getString("custId", "");
		
		shake=AnimationUtils.loadAnimation(this, R.anim.animation_error); //晃动动画
		tranInvMsg=(TextView) findViewById(R.id.tran_inv_msg);
		tipView=findViewById(R.id.tran_inv_msg_lin);
		showBtn=(TextView) findViewById(R.id.tran_inv_show_msg);
		msgAni=AnimationUtils.loadAnimation(this, R.anim.animation_index_ad);
		msgView=(TextView) findViewById(R.id.tran_inv_msg_view);
		closeView=findViewById(R.id.tran_inv_close);
		img=(ImageView) findViewById(R.id.tran_inv_show_img);
		tran_invInvGo=(Button) findViewById(R.id.tran_inv_inv_go);
		amout=(EditText) findViewById(R.id.amout_input);
		amout.addTextChangedListener(PublicClass.editWatcher(amout));
		// The balance request starts before the notes are filled. Its result only arrives through
		// handler after onCreate returns, and every view it touches is already bound above.
		new dataRunnable().start();
		
		//根据投资状态设置注意事项内容
		sta=intent.getStringExtra("invStatusNo");

		// The intent must carry "invStatusNo", or sta is null and this call throws. The value "3"
		// selects the second set of notes; every other value gets the first.
		if(!sta.equals("3")){
			tranInvMsg.setText("1."+
			"当月还款日及前两日不允许转让（如：每月20日为还款日，则每月18日、19日、20日不可转让）。"+"\n"+"2.每日0:00~3:00点系统维护期间不允许撤回。"+"\n"+"3.撤回转让项目需在第二日审核通过。");
		}else{
			tranInvMsg.setText("1."+
		"按日计息利随本清的项目投资30日内及还款前30日内不允许转让。"+"\n"+"2.每日0:00~3:00点系统维护期间不允许撤回。"+"\n"+"3.撤回转让项目需在第二日审核通过。");
		}
		bindClick();
	}
	
	private void bindClick(){
		
		//去充值
		findViewById(R.id.recharge).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent in =new Intent();
				in.setClass(TransferInvActivity.this, RechargeActivity.class);
				startActivity(in);
			}
		});
		
		
		//确认转让点击事件
		tran_invInvGo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判空
				if(!amout.getText().toString().equals("")){
									
					msgView.setVisibility(View.GONE);
					tran_invInvGo.setEnabled(false);
					new MyRunnable().start();
					
				}else{
					showMsg("请输入金额");
					msgView.startAnimation(shake);
				}
			}
		});
		
		//关闭TextView点击事件
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		//查看注意事项点击事件
		showBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tipView.getVisibility()==View.VISIBLE){
					tipView.setVisibility(View.GONE);
					img.setImageResource(R.drawable.arrow_down);
				}else{
					tipView.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.arrow_up);
					tipView.startAnimation(msgAni);
				}
			}
		});
		
		// Opens the contract web page, passing the project and investment ids with type "5".
		findViewById(R.id.go_web_f).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent=new Intent();
				intent.putExtra("prjId", prjId);
				intent.putExtra("invId", invId);
				intent.putExtra("type","5");
				intent.setClass(TransferInvActivity.this,ContractWebFActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	
	//显示err信息
	private void showMsg(String s){
		// Callers start the shake animation themselves after calling this.
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(s);
	}
	
	//线程
	public class MyRunnable extends Thread{
		@Override
		public void run() {
			String urlStr ;
			// Status "1" selects the monthly-interest transfer endpoint and "2" a second endpoint.
			// Any other value, including "3", selects the principal-with-interest endpoint.
			if(intent.getStringExtra("invStatusNo").equals("1")){  //按月计息转让
					urlStr = "http://www.lending-app.example/n_pro_mobileTranInterestInvest.action";
				
				
			}else if(intent.getStringExtra("invStatusNo").equals("2")){
					urlStr = "http://www.lending-app.example/n_pro_mobileTranInvest.action";
				
				
			}else{ //利随本清转让
					urlStr = "http://www.lending-app.example/n_pro_mobileTransInvestLsbq.action";
				
			}
			// The credentials come from preferences and the ids from the intent extras. The amount
			// is read from the EditText here on the worker thread at submit time.
			HttpGet request = new HttpGet(urlStr+"?cust.loginId="+loginId+"&cust.password="+psw+"&invest.custId="+custId+"&invest.prjId="+intent.getStringExtra("prjId")+
					"&invest.amounts="+amout.getText().toString()+"&invest.id="+intent.getStringExtra("investId"));
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// One what-1 message is prepared before the call so each known code branch below
				// only needs to set its text.
				Message msg=new Message();
				msg.what=1;
				HttpResponse res=client.execute(request);
				
				data=EntityUtils.toString(res.getEntity());
				// Each known body maps to a message shown by handler case 1. For example, a body
				// of "1004" shows the insufficient-account-balance text and re-enables the button.
				if(data.equals("-1")){
					msg.obj="服务器连接失败";
					handler.sendMessage(msg);
				}else if(data.equals("1003")){
					msg.obj="投资额大于项目剩余金额";
					handler.sendMessage(msg);
				}else if(data.equals("1004")){
					msg.obj="会员账户金额不足";
					handler.sendMessage(msg);
				}else if(data.equals("1005")){
					msg.obj="投资额最低为50元";
					handler.sendMessage(msg);
				}else if(data.equals("1006")){
					msg.obj="您可以全部投满或者项目剩余金额不能低于50元";
					handler.sendMessage(msg);
				}else if(data.equals("1007")){
					msg.obj="投资失败，项目可能已经满标，请刷新页面重试。";
					handler.sendMessage(msg);
				}else if(data.equals("1008")){
					msg.obj="投资人不能是借款人";
					handler.sendMessage(msg);
				}else if(data.equals("1009")){
					msg.obj="投资金额应为10的整数倍";
					handler.sendMessage(msg);
				}else if(data.equals("1010")){
					msg.obj="投资金额大于最大投资额";
					handler.sendMessage(msg);
				}else if(data.equals("1016")){
					msg.obj="短信验证码错误";
					handler.sendMessage(msg);
				}else{
					// Any unrecognised body is treated as page content for HftxInvestActivity. It
					// is UTF-8 URL-encoded and passed as "url" with flag "traInv". Finishing means
					// the button is never re-enabled on this path, and Back does not return to the
					// form.
					Intent intent =new Intent();
					data=URLEncoder.encode(data, "utf-8");
					
					intent.putExtra("url",data);
					intent.putExtra("flag", "traInv");
					intent.setClass(TransferInvActivity.this, HftxInvestActivity.class);
					startActivity(intent);
					finish();
				}
				
			} catch (Exception e) {
				
				// An empty message has a null obj, so handler falls back to the connection-failure
				// text.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}

			
		}
			
			
		}
	
	 public class dataRunnable extends Thread{
     	@Override
		public void run() {

             // Fetches the current figures for this customer and the "batchId" extra; the body is
             // passed unparsed to handler case 2.
             HttpGet request = new HttpGet("http://www.lending-app.example/project_investTranferFresh.action"+"?c.custId="+custId+"&c.batchId="+intent.getStringExtra("batchId"));
     		try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res=client.execute(request);
				
				String json=EntityUtils.toString(res.getEntity());
				
				Message meg=new Message();
				meg.what=2;
				meg.obj=json;
				handler.sendMessage(meg);

			} catch (Exception e) {
				// A failed balance load uses the same what 1 as a failed submission, so it also
				// shows the connection-failure text.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
     		
     	}
     }
	
	
	/**
	 * The handler is built as a field while the activity is constructed on the main thread, so
	 * handleMessage runs there and may update views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tran_invInvGo.setEnabled(true);
				// Both a null obj and an empty obj fall back to the generic connection-failure
				// text.
				if(msg.obj != null && !msg.obj.toString().equals("")){
				showMsg(msg.obj.toString());
				msgView.startAnimation(shake);

				}else{
				showMsg("服务器连接失败");
				msgView.startAnimation(shake);
				}
				break;
			case 2:
				JSONArray jsonArr;
				// Expects a JSON array whose element 0 is the currently investable amount and
				// element 1 the available balance, both formatted by PublicClass.changeNum. For
				// status "1" the amount field is filled with the full investable amount and made
				// unfocusable, so the whole amount is submitted. A JSONException, including a
				// missing index, leaves the labels unchanged.
				String json=msg.obj.toString();
				try {
					jsonArr = new JSONArray(json);
					userBalance.setText("可用金额:" + PublicClass.changeNum(jsonArr.get(1).toString()));
					prjAmount.setText("当前可投金额:"+PublicClass.changeNum(jsonArr.get(0).toString()));
					if(intent.getStringExtra("invStatusNo").equals("1")){
						amout.setText(PublicClass.changeNum(jsonArr.get(0).toString()));
						amout.setFocusable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				
				}
			}
		}
	};
		
}
