/*
 * Lists bills stored as maps with string keys "0" to "11", showing name, phone, amount, date and
 * status from keys "0" to "4". A tap branches on key "8". For "3" it opens an invest web page with
 * the URL-encoded address from key "7". For "2" it copies keys "9", "10" and "11" into fields and
 * starts QuickDataRunnable. That thread fetches the sale details for traderCustId, salesNo and
 * custId and passes the body to handler, which checks the JSON array and starts PayQuickActivity.
 * Because the fields are shared, a later tap overwrites them before an earlier request finishes.
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.student.PayQuickActivity;
import com.android.hsyApp.web.HftxInvestActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class MyBilllLisStutAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	private String traderCustId;
	private String salesNo;
	private String custId;
	/**
	 * Written by getView for every row drawn and again on tap, so when handler reads it, it holds
	 * whichever of those happened last.
	 */
	private String limit;
	
	public MyBilllLisStutAdapter(Context context,
			List<HashMap<String, Object>> data, String custId) {
		this.context = context;
		this.data = data;
		this.custId = custId;
	}

	public MyBilllLisStutAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return data.size();
	}

	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> obj = data.get(position);
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_billstu_list, null);
			TextView billName = (TextView) convertView.findViewById(R.id.billnamestu);
			TextView billPhone = (TextView) convertView.findViewById(R.id.billphonestu);
			TextView billmoney = (TextView) convertView.findViewById(R.id.billmoneystu);
			TextView billDate = (TextView) convertView.findViewById(R.id.billdatestu);
			TextView billStatu = (TextView) convertView.findViewById(R.id.billstatuestu);
			billName.setText(data.get(position).get("0").toString());
			billPhone.setText(data.get(position).get("1").toString());
			billmoney.setText(data.get(position).get("2").toString());
			billDate.setText(data.get(position).get("3").toString());
			billStatu.setText(data.get(position).get("4").toString());
			limit = data.get(position).get("11").toString();
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 类型为3时 打开对应网页
					if (data.get(position).get("8").toString().equals("3")) {
						Intent intent = new Intent();
						String url = null;
						// If encoding fails, url stays null and the activity still starts with a
						// null url extra.
						try {
							url = URLEncoder.encode(data.get(position).get("7")
									.toString(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						intent.putExtra("url",url);
						intent.putExtra("flag", "bill");
						intent.setClass(context, HftxInvestActivity.class);
						context.startActivity(intent);
					// 如果为速贷类型 打开速贷放款页面
					} else if (data.get(position).get("8").toString().equals("2")) {
						traderCustId = data.get(position).get("9").toString();
						salesNo = data.get(position).get("10").toString();
						limit = data.get(position).get("11").toString();
						new QuickDataRunnable().start();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/*
	 * 速贷放款信息
	 */
	private class QuickDataRunnable extends Thread {
		/**
		 * Builds the query from the three fields as they are when the thread runs, not when it was
		 * started.
		 */
		public void run() {
			String getUrl = "http://www.service-host.example" + "/student_getSalesSelect.action?tra.traderCustId="
					+ traderCustId + "&tra.salesNo=" + salesNo
					+ "&tra.salCustId=" + custId
					+ "&c.mobileType=android";
			try {
				HttpGet request = new HttpGet(getUrl);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String inputText = EntityUtils.toString(res.getEntity());
				// Success sends what 1 with the body in obj; the catch sends what 1 with obj null,
				// which handler skips.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = inputText;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Bound to the looper of the thread that constructs the adapter, so handleMessage runs there;
	 * that thread must have a Looper, as the main thread does.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 请求失败时没有返回内容
				if (msg.obj == null) {
					break;
				}
				try {
					// The reply must be a JSON array of at least four items: 0 goods amount, 1
					// goods type, 2 shop name, and 3 a status where "1" lets the payment go on.
					JSONArray dataArray = new JSONArray(msg.obj.toString());
					// 校验交易的合法性 确定交易可以继续
					if (dataArray.get(3).toString().equals("1")) {
						Intent it = new Intent();
						it.putExtra("goodsType", dataArray.get(1).toString());
						it.putExtra("goodsAmount", dataArray.get(0).toString());
						it.putExtra("shopName", dataArray.get(2).toString());
						
						it.putExtra("traderCustId", traderCustId);
						it.putExtra("salesNo", salesNo);
						it.putExtra("limit", limit);
						it.setClass(context, PayQuickActivity.class);
						context.startActivity(it);
					} else {
						// Any other status shows the toast saying the transaction has lapsed, and
						// no activity is started.
						Toast.makeText(context, "该交易已失效", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
