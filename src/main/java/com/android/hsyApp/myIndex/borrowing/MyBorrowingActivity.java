/*
 * Shows the signed-in customer's borrowing summary. onCreate shows a progress dialog, reads custId
 * from the "hsy_parm" preferences, wires two navigation buttons and starts MyRunnable. MyRunnable
 * fetches the account JSON off the main thread and posts it to hander with what 0, or posts what 1
 * on any exception. hander fills the amount labels and the two animated totals, registers those
 * totals with the scroll view, then uses mHandler to call sendScroll 500 ms later.
 */
package com.android.hsyApp.myIndex.borrowing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.MagicScrollView;
import com.android.hsyApp.util.MagicTextView;
import com.android.hsyApp.util.PublicClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的借款
 *
 */
public class MyBorrowingActivity extends Activity {

	/**
	 * Scroll view that the two MagicTextView totals are registered with once the data arrives.
	 */
	private MagicScrollView mScrollView;
	private MagicTextView monthTotal,allTotal;
	private TextView myBorrowB,myBorrowS,myBorrowF,myBackA;
	private ProgressDialog progressDialog;
	/**
	 * Read once in onCreate with an empty-string default, so a missing id is still sent in the
	 * query.
	 */
	private String custId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_borrowing);
		
		// 获取滚动控件
		mScrollView = (MagicScrollView) findViewById(R.id.borrow_magic_scroll);
		monthTotal = (MagicTextView) findViewById(R.id.last_month_total);
		allTotal = (MagicTextView) findViewById(R.id.borrow_all_total);
		myBorrowB = (TextView) findViewById(R.id.my_borrow_b_prj);
		myBorrowS = (TextView) findViewById(R.id.my_borrow_b_int);
		myBorrowF = (TextView) findViewById(R.id.my_borrow_frozen);
		myBackA = (TextView) findViewById(R.id.my_back_all);

		// Only hander dismisses this dialog, on both the success and the failure path.
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		custId =  this.getSharedPreferences("hsy_parm", this.MODE_PRIVATE).getString("custId", "");
		
		bindClick();
		// Runs the network call on its own thread; results come back only through hander.
		new MyRunnable().start();
	}

	/** 获取服务器 数据 */
	public class MyRunnable extends Thread {
		public void run() {
			try {
				
				// 设置请求的路径
				HttpGet request = new HttpGet("http://www.lending.example/project_showFncAccount.action?cust.id="+ custId + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();

				// 设置请求超时10秒钟
				client.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				// 用client对象来执行请求
				HttpResponse res = client.execute(request);
				// 解析请求的数据
				String json = EntityUtils.toString(res.getEntity());
				// what 0 carries the raw response body as a String for hander to parse.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				hander.sendMessage(msg);
				
				
				
			} catch (Exception e) {
				// Every exception, not only a timeout, ends here and is shown to the user as a
				// connection timeout.
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	/** 消息处理器 */
	private Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Dismissed before the switch so the dialog closes whatever the outcome.
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				// 服务器响应请求成功
				JSONObject obj;
				try {
					obj = new JSONObject(msg.obj.toString());
					// The grand total is BPriH + BIntH + frozen, for example 1000 + 50 + 200 =
					// 1250; RYAccH is displayed but not added.
					Double totle=Double.parseDouble(obj.get("BPriH").toString())+Double.parseDouble(obj.get("BIntH").toString())+Double.parseDouble(obj.get("frozen").toString());
					myBorrowB.setText("￥"+PublicClass.changeNum(obj.get("BPriH").toString()));
					myBorrowS.setText("￥"+PublicClass.changeNum(obj.get("BIntH").toString()));
					myBorrowF.setText("￥"+PublicClass.changeNum(obj.get("frozen").toString()));
					myBackA.setText("￥"+PublicClass.changeNum(obj.get("RYAccH").toString()));
					allTotal.setValue(totle);
					monthTotal.setValue(Double.parseDouble(obj.get("MTAccH").toString()));
					mScrollView.AddListener(monthTotal);
					mScrollView.AddListener(allTotal);
					// Scrolling starts 500 ms after the values and listeners are set.
					mHandler.sendEmptyMessageDelayed(0,
							500L);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
				
			case 1:

				// 服务器连接超时
				Toast.makeText(MyBorrowingActivity.this, "服务器连接超时",
						1000).show();
				break;
			}
		}

	};
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Arguments (1, 0) are passed straight to MagicScrollView.sendScroll.
			mScrollView.sendScroll(1, 0);
		}

	};
	
	/**
	 * 绑定点击事件
	 */
	private void bindClick() {
		findViewById(R.id.go_borrow_total).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.setClass(MyBorrowingActivity.this, BorrowHostActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.go_borrow_info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				intent.setClass(MyBorrowingActivity.this, MyBorrowingInfoActivity.class);
				startActivity(intent);
			}
		});
	}
}
