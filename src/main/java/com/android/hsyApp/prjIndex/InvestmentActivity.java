/*
 * Validates an investment amount typed by the user and submits it to the server on a worker
 * thread. onCreate loads the login name, password and customer id from the "hsy_parm" preferences.
 * If the amount passes the button handler's checks, the handler starts MyRunnable, which sends
 * these values with the amount in a GET request. A response matching one of the listed codes is
 * shown as a toast through showToast. Any other body is URL-encoded and handed to
 * HftxInvestActivity as its "url" extra.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.web.HftxInvestActivity;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class InvestmentActivity extends Activity{
	/**
	 * Written by the click handler on the main thread and read by MyRunnable when it builds the
	 * request.
	 */
	private int InvestmentNum;
	private String custId;
	private String loginId;
	private String psw;
	private String data = "1007";//定义从服务器读回的数据,定义默认值 1007

	private EditText InvestmentEditText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investment);
		
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm", MODE_PRIVATE);  
		loginId = sharedPreferences.getString("userName", "");
		psw = sharedPreferences.getString("psw", "");
		custId = sharedPreferences.getString("custId", "");
		
		findViewById(R.id.investment_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InvestmentEditText =(EditText) findViewById(R.id.investment_text);
				
				if (InvestmentEditText.getText().toString().equals("")){//判断是否输入金额
					showToast("请输入投资金额！");
				}
				else if(InvestmentEditText.getText().toString().length()>8){
					showToast("最大投资金额为5000000元！");
				}
				else{
					InvestmentNum = Integer.parseInt(InvestmentEditText.getText().toString());
	
					// Checks run in order and the first failing one wins. For example, "55" passes
					// the minimum but 55 % 10 = 5, so the multiple-of-10 toast is shown. "1250"
					// passes every check and starts the request, and "-50" fails the minimum
					// check.
					if (InvestmentNum==0){//判断是否输入金额
						showToast("请输入投资金额！");
					}
					else if (InvestmentNum<50){//判断投资金额是否小于50
						showToast("最小投资金额为50元！");
					}else if (InvestmentNum>5000000){//判断投资金额是否大于5000000
						showToast("最大投资金额为5000000元！");
					}else if (InvestmentNum%10!=0){//判断投资金额是否为10的倍数
						showToast("输入的投资金额不为10的倍数！");
					}else {//全部正确，执行投资
	
						new MyRunnable().start();
					}
				}
			}
		});
	}
	
	public class MyRunnable extends Thread {
		@Override
		public void run() {
			//参数：用户名、密码、用户id、项目id、投资额、返回类型
			HttpGet request = new HttpGet("http://www.app-server.example/"+"n_pro_mobileInvest.action?c.loginId="+loginId+"&c.password="+psw+"&invest.custId="+custId+"&invest.prjId=ZDDB201503191289&invest.amounts="+InvestmentNum+"&c.mobileType=android");
	    	try {
		        HttpClient client = new DefaultHttpClient();
		        client.getParams().setParameter("http.connection.timeout",10000);//设置请求超时10秒
		        HttpResponse res = client.execute(request);
		        // The response body replaces the default, so the default only remains if the
		        // request throws before this line.
		        data = EntityUtils.toString(res.getEntity());
		        
		        if("1003".equals(data)){
		        	showToast("投资额大于项目剩余金额");
		        }else if("1004".equals(data)){
		        	showToast("会员账户金额不足");
		        }else if("1005".equals(data)){
		        	showToast("投资额最低为50元");
		        }else if("1006".equals(data)){
		        	showToast("您可以全部投满或者项目剩余金额不能低于50元");
		        }else if("1007".equals(data)){
		        	showToast("投资失败，项目可能已经满标，请刷新页面重试。");
		        }else if("1008".equals(data)){
		        	showToast("投资人不能是借款人");
		        }else if("1009".equals(data)){
		        	showToast("投资金额应为10的整数倍");
		        }else if("1010".equals(data)){
		        	showToast("投资金额大于最大投资额");
		        }else if("1016".equals(data)){//短信验证码错误
					showToast("短信验证码错误");
	    		}else{//执行认证
	    			Intent intent = new Intent();
	    			data = URLEncoder.encode(data, "utf-8");
	    			intent.putExtra("url", data);
	    			intent.putExtra("flag", "Invest");
	    			intent.setClass(InvestmentActivity.this,HftxInvestActivity.class);
	    			startActivity(intent);
	    		}
	        } catch (Exception e) {
	        	// Network or encoding failures go through hander so the timeout toast is shown on
	        	// the main thread.
	        	hander.sendEmptyMessage(1);
	        	e.printStackTrace();
	        }
		}
	}
	
	private void showToast(final String str) {
		//也会从后台线程调用，因此切换到UI线程显示
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(InvestmentActivity.this, str, 1000).show();
			}
		});
	}
	
	private Handler hander = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//显示toast信息.
				Toast.makeText(InvestmentActivity.this, "服务器连接超时", 1000).show();
				break;
			default:
				break;
			}
		}
		
	};
}
