/*
 * Loads the customer's points summary once, when the screen is created, and fills four text views
 * with it. A custSignRunnable thread sends the GET with the stored custId. It posts either the
 * response body or a failure code to the activity's handler, which updates the views on the UI
 * thread.
 */
package com.android.hsyApp.Integral;

import android.app.Activity;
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

public class IntDetailActivity extends Activity {

	private SharedPreferences sharedPreferences;
	private String custId;
	private TextView intSum;
	private TextView newMonthInt;
	private TextView jlMonthInt; // 奖励
	private TextView dhMonthInt; // 兑换

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_int_detail);
		sharedPreferences = getSharedPreferences("hsy_parm",
				Activity.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		intSum = (TextView) findViewById(R.id.int_sum);
		newMonthInt = (TextView) findViewById(R.id.new_month_int);
		jlMonthInt = (TextView) findViewById(R.id.jl_month_int);
		dhMonthInt = (TextView) findViewById(R.id.dh_month_int);
		custSignRunnable custRunna = new custSignRunnable();
		custRunna.start();
	}

	public class custSignRunnable extends Thread {
		@Override
		public void run() {
			HttpGet request = new HttpGet(
					"http://www.app-server.example/integral_intergalAccountIndex.action?c"
							+ ".custId=" + custId);
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = moreData;
				// what 0 carries the raw body, and what 1 signals any exception, including a
				// failure to connect within the 10-second limit.
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created together with the activity on the UI thread, so its messages are handled there and
	 * may update the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 响应以 @ 分隔的各项数值
				if (msg.obj != null && !msg.obj.toString().equals("")) {
					// The fields are, in order, total points, new this month, exchanged this month
					// and reward this month. For example, 1200@300@50@80 shows a total of 1200,
					// new 300, reward 80 and exchanged 50. A null or empty body leaves the views
					// unchanged.
					String[] resArray = msg.obj.toString().split("@");
					intSum.setText(resArray[0]);
					newMonthInt.setText("本月新增\n" + resArray[1] +
					 "益米");
					jlMonthInt.setText("本月奖励\n" + resArray[3]+"益米");
					dhMonthInt.setText("本月兑换\n" + resArray[2]+"益米");
				}
				break;
			case 1:
				Toast.makeText(IntDetailActivity.this, "服务器连接失败", 1000)
						.show();
				break;
			}
		};
	};
}
