/*
 * Lets the user give a card, identified by the "ids" intent extra, to another customer found by
 * phone number. The confirm button looks up the entered phone on the server. A reply that parses
 * as a JSON array supplies the recipient's name and id and sets yzFlag to 1, which unlocks the
 * code button. The code button starts a 60-second countdown and asks the server to send a
 * verification code. The verify button then submits the recipient id, the card ids, the sender's
 * custId and the entered code. The worker threads share one HttpGet and client, and report results
 * through message codes that the handler applies on the UI thread.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class SendCardActivity extends Activity
{
	private String phone,loginId,userId,custId,cardId;
	private TextView codeBtn,trueBtn,msgView,newTelView;
	private EditText codeNoView;
	/**
	 * Seconds left in the countdown; 0 means none is running, so the code button may start a new
	 * one.
	 */
	private int codeTime=0;
	private Animation shake;
	private ProgressDialog progressDialog;
	/**
	 * Reused by every worker thread, each of which sets its URI just before executing it.
	 */
	private HttpGet request = new HttpGet();
	private DefaultHttpClient dc = new DefaultHttpClient();
	/**
	 * Stays 0 until a lookup returns a recipient other than the sender, then becomes 1. That
	 * enables the code button and makes further taps on the confirm button do nothing.
	 */
	private int yzFlag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_card);
		SharedPreferences mySharedPreferences = getSharedPreferences("hsy_parm", Activity.MODE_PRIVATE); 
		
		// Card ids passed in by the caller and sent unchanged as c.ids when the gift is submitted.
		cardId=getIntent().getStringExtra("ids");
		custId=mySharedPreferences.getString("custId", "");
		phone=mySharedPreferences.getString("phone", "");
		loginId=mySharedPreferences.getString("userName", "");
		
		codeBtn=(TextView)findViewById(R.id.code_button);
		trueBtn=(TextView)findViewById(R.id.true_button);
		msgView=(TextView)findViewById(R.id.new_tel_msg_view);
		newTelView=(EditText)findViewById(R.id.new_tel);
		codeNoView=(EditText)findViewById(R.id.new_tel_code);
		shake = AnimationUtils.loadAnimation(this, R.anim.animation_error);
		bindClick();
	}
	
	private void bindClick()
	{
		codeBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(yzFlag==0)
				{
					showMsg("请先认证对方手机号");
					msgView.startAnimation(shake);
				}else{
					msgView.setVisibility(View.GONE);
					// Stops a second tap from starting another countdown and code request while
					// one is running. codeTime is set before the thread starts so that its loop
					// condition already holds.
					if(codeTime==0)
					{
						codeTime=60;
						new TimeRunnable().start();
						new MyCodeRunnable().start();
					}
				}
			}
		});
		
		trueBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Once a recipient is confirmed, the button shows their name and no longer
				// triggers a lookup.
				if(yzFlag==0)
					new showClerkRunnable().start();
			}
		});
		
		findViewById(R.id.verification_new_tel).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				 // Only the code field is checked here; userId comes from the earlier lookup and
				 // is still null if no lookup succeeded.
				 if(codeNoView.getText().toString().equals("")){
					showMsg("请输入验证码");
					msgView.startAnimation(shake);
				}else{
					msgView.setVisibility(View.GONE);
					progressDialog= ProgressDialog.show(SendCardActivity.this, "请稍等", "正在请求。。。", true);
					new MyRunnable().start();
				}
			}
		});
	}
	
	private void showMsg(String text)
	{
		msgView.setVisibility(View.VISIBLE);
		msgView.setText(text);
	}
	
	public class showClerkRunnable extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				request.setURI(new URI("http://www.gift-portal.example/fnc_ShowClerkName.action?c.phone="+newTelView.getText().toString()));
				HttpResponse res = dc.execute(request);
				String result=EntityUtils.toString(res.getEntity());
				// A reply of -1 maps to handler case 0 and 0 to case 1; any other body goes to
				// case 2 as a JSON array string.
				if (result.equals("-1")){
					handler.sendEmptyMessage(0);
				}else if(result.equals("0"))
				{
					handler.sendEmptyMessage(1);
				}else{
					Message msg=new Message();
					msg.what=2;
					msg.obj=result;
					handler.sendMessage(msg);
				}
			} catch (Exception e)
			{
				handler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	}
	
	public class MyRunnable extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				request.setURI(new URI("http://www.gift-portal.example/fnc_giveTicketPresent.action?c.userId="+userId+"&c.ids="+cardId+"&c.custId="+custId+"&c.yzm="+codeNoView.getText()));
				HttpResponse res=dc.execute(request);
				String result =EntityUtils.toString(res.getEntity());
				// A reply of 1 means success, and case 7 closes the screen; -1 goes to case 6. Any
				// other reply is reported like a connection failure.
				if(result.equals("1"))
				{
					handler.sendEmptyMessage(7);
				}else if(result.equals("-1")){
					handler.sendEmptyMessage(6);
				}else{
					handler.sendEmptyMessage(3);
				}
			}catch(Exception e)
			{
				handler.sendEmptyMessage(3);
				e.printStackTrace();
			}finally
			{
				// Runs on the worker thread after the result message is queued, whatever the
				// outcome.
				progressDialog.dismiss();
			}
		}
	}
	
	public class MyCodeRunnable extends Thread
	{
		@Override
		public void run() 
		{
			try
			{
				request.setURI(new URI("http://www.gift-portal.example/ajax_giftProNumber.action?c.phone="+phone+"&c.loginId="+loginId+"&c.mobileType=android"));
				// The reply body is read but not used; failures are only logged, and the countdown
				// that has already started keeps running.
				EntityUtils.toString(dc.execute(request).getEntity());
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	public class TimeRunnable extends Thread
	{
		@Override
		public void run() 
		{
			while (codeTime > 0) 
			{
				try 
				{
					// Decrementing first means a countdown from 60 shows 59 down to 1 through case
					// 4, one second apart. The final pass sends case 5 to restore the button
					// label.
					codeTime--;
					if (codeTime == 0) 
					{
						handler.sendEmptyMessage(5);
					} 
					else 
					{
						handler.sendEmptyMessage(4);
					}
					Thread.sleep(1000);
				} catch (Exception e) 
				{
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}
	}
	
	// Applies the results of the worker threads on the UI thread
	private Handler handler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					showMsg("用户不存在");
					msgView.startAnimation(shake);
					break;
				case 1:
					showMsg("该用户未开通资金账户无法赠送");
					msgView.startAnimation(shake);
					break;	
				case 2:
					try
					{
						if(!msg.obj.toString().equals("-1"))
						{
							JSONArray ja=new JSONArray(msg.obj.toString());
							// Index 1 of the reply array is the recipient's id and index 0 is the
							// name put on the confirm button. An id equal to the sender's custId
							// is refused.
							userId=ja.get(1).toString();
								if(userId.equals(custId))
								{
									showMsg("不能赠送给自己");
									msgView.startAnimation(shake);
								}else{
									msgView.setVisibility(View.GONE);
									trueBtn.setText(ja.get(0).toString());
									yzFlag=1;
								}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case 3:
					Toast.makeText(SendCardActivity.this, "服务器连接失败", 1000).show();
					break;
				case 4:
					codeBtn.setText(codeTime+"秒后重试");
					break;
				case 5:
					codeBtn.setText("获取验证码");
					break;
				case 6:
					showMsg("验证码错误");
					msgView.startAnimation(shake);
					break;
				case 7:
					Toast.makeText(SendCardActivity.this, "赠送成功", 1000).show();
					finish();
					break;
			}
		}
	};
}
