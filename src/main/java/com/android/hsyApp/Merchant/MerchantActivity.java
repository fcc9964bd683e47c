/*
 * Loads and shows the owner's name, ID card number and phone for the current shop. onCreate opens
 * a progress dialog, resolves the shop id from the "hsy_parm" preferences and starts a worker
 * thread that fetches the record over HTTP GET. The worker posts the response body as message 0,
 * or message 1 on any exception, to a main-thread Handler. The Handler fills the three TextViews
 * or shows a timeout toast, and the worker's finally block dismisses the dialog in both cases.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class MerchantActivity extends Activity {
	private SharedPreferences sharedPreferences;
	private ProgressDialog progressDialog;
	private TextView bossName; // 负责人姓名
	private TextView bossCard; // 负责人身份证号
	private TextView bossTel; // 负责人电话
	private String custId; // 店铺编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchant);
		progressDialog = ProgressDialog.show(MerchantActivity.this, "请稍等", "正在获取数据...", true);
		// 读取商家ID
		sharedPreferences = getSharedPreferences("hsy_parm", 0);
		// shopId is saved by MerchantIndexActivity when its trader info arrives with flag 1 or 2;
		// until then the customer id is sent as the query value instead.
		custId = sharedPreferences.getString("shopId", "");
		if (custId == null || custId.equals("")) {
			custId = sharedPreferences.getString("custId", "");
		}

		bossName = (TextView) findViewById(R.id.boss_name);
		bossCard = (TextView) findViewById(R.id.boss_card);
		bossTel = (TextView) findViewById(R.id.boss_tel);

		new MyRunnable().start();

	}

	private class MyRunnable extends Thread {
		@Override
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.merchant-api.example/"
						+ "student_getTraderCust.action?tra.traderCustId="
						+ custId);
				HttpClient client = new DefaultHttpClient();
				// Only connecting is bounded, at 10000 ms; no read timeout is set here.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				hander.sendMessage(msg);

			} catch (Exception e) {
				hander.sendEmptyMessage(1);
				e.printStackTrace();
			} finally {
				progressDialog.dismiss();
			}
		}
	}

	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A body of exactly "-1" leaves the views unchanged.
				if (!msg.obj.toString().equals("-1")) {

					JSONArray obj;
					try {
						obj = new JSONArray(msg.obj.toString());
						// Expects a flat array ordered name, ID card, phone; a parse failure is
						// only logged and the fields keep their previous text.
						bossName.setText(obj.get(0).toString());
						bossCard.setText(obj.get(1).toString());
						bossTel.setText(obj.get(2).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			case 1:
				Toast.makeText(MerchantActivity.this, "服务器连接超时", 1000)
						.show();
				break;

			}
		};
	};

}
