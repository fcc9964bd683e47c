/*
 * Lists a customer's bound bank cards, with a right-hand panel of width mRightWidth beside each
 * row that starts unbinding. Tapping the panel opens a confirm dialog and records the row's bankId
 * and position in shared fields. Confirming starts a background thread that sends the unbind
 * request for custId and bankIndex. The reply is handled on the main looper: "1" removes the
 * remembered row and refreshes the list, and anything else shows a toast saying at least one card
 * must be kept. bankIndex and delParamInt are adapter-wide, so only the most recent tap is acted
 * on.
 */
package com.android.hsyApp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class MyBankAdapter extends BaseAdapter {

	/**
	 * Self-reference used from the Runnable posted to the main looper to refresh the list.
	 */
	MyBankAdapter adapte = this;

	private Context context;
	private List<HashMap<String, Object>> data;
	/**
	 * Width in pixels of the right-hand panel; the three-argument constructor leaves it at 0,
	 * which gives that panel zero width.
	 */
	private int mRightWidth = 0;
	private String custId;
	/**
	 * Set by the latest panel tap and read by MyRunnable when it builds the request.
	 */
	private String bankIndex;
	/**
	 * Row index to remove after a successful unbind; it is also set by the latest tap.
	 */
	private int delParamInt;

	public MyBankAdapter(Context context,
			List<HashMap<String, Object>> data, int mRightWidth, String custId) {
		this.context = context;
		this.data = data;
		this.mRightWidth = mRightWidth;
		this.custId = custId;
	}
	
	public MyBankAdapter(Context context,
			List<HashMap<String, Object>> data, String custId) {
		this.context = context;
		this.data = data;
		this.custId = custId;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_bank_list, null);
			TextView cardNo = (TextView) convertView
					.findViewById(R.id.card_No);
			TextView bankName = (TextView) convertView
					.findViewById(R.id.bank_name);
			ImageView bankImage = (ImageView) convertView
					.findViewById(R.id.bank_image);

			LinearLayout item_left = (LinearLayout) convertView
					.findViewById(R.id.item_left);
			RelativeLayout item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);

			/*
			 * 重点部分:设置Item的Layout
			 */
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The left part gets FILL_PARENT in both directions and the right panel a fixed width
			// of mRightWidth, replacing whatever sizes the layout file declares.
			item_left.setLayoutParams(lp1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
					LinearLayout.LayoutParams.FILL_PARENT);
			item_right.setLayoutParams(lp2);
			

			item_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					// The dialog does not block, so the two fields below are set before the user
					// can press confirm.
					showDialog();
					bankIndex = data.get(position).get("bankId").toString();
					delParamInt = position;
				}
			});

			/*
			 * 当前组件赋值
			 */
			cardNo.setText(data.get(position).get("cardNo").toString());

			// The bankName key holds a short bank code; each known code sets a display name and
			// logo, and an unknown code leaves both as the layout defaults.
			String bankFlag = data.get(position).get("bankName").toString();
			if (bankFlag.equals("ABC")) {
				bankName.setText("农业银行");
				bankImage.setImageResource(R.drawable.abcb);
			} else if (bankFlag.equals("BOC")) {
				bankName.setText("中国银行");
				bankImage.setImageResource(R.drawable.boc);
			} else if (bankFlag.equals("BOCOM")) {
				bankName.setText("交通银行");
				bankImage.setImageResource(R.drawable.bocom);
			} else if (bankFlag.equals("CBHB")) {
				bankName.setText("光大银行");
				bankImage.setImageResource(R.drawable.cbhb);
			} else if (bankFlag.equals("CCB")) {
				bankName.setText("建设银行");
				bankImage.setImageResource(R.drawable.ccb);
			} else if (bankFlag.equals("CIB")) {
				bankName.setText("兴业银行");
				bankImage.setImageResource(R.drawable.cib);
			} else if (bankFlag.equals("CITIC")) {
				bankName.setText("中信银行");
				bankImage.setImageResource(R.drawable.citic);
			} else if (bankFlag.equals("CMB")) {
				bankName.setText("招商银行");
				bankImage.setImageResource(R.drawable.cmb);
			} else if (bankFlag.equals("CMBC")) {
				bankName.setText("民生银行");
				bankImage.setImageResource(R.drawable.cmbc);
			} else if (bankFlag.equals("HXB")) {
				bankName.setText("华夏银行");
				bankImage.setImageResource(R.drawable.hxb);
			} else if (bankFlag.equals("ICBC")) {
				bankName.setText("工商银行");
				bankImage.setImageResource(R.drawable.icbc);
			} else if (bankFlag.equals("SPDB")) {
				bankName.setText("浦发银行");
				bankImage.setImageResource(R.drawable.spdb);
			} else if (bankFlag.equals("BOS")) {
				bankName.setText("上海银行");
				bankImage.setImageResource(R.drawable.bos);
			}else if (bankFlag.equals("PSBC")) {
				bankName.setText("邮政银行");
				bankImage.setImageResource(R.drawable.psbc);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/*
	 * 显示提示信息
	 */
	public void showDialog() {

		// Confirm starts the unbind thread; the neutral button only dismisses, leaving bankIndex
		// and delParamInt for the next tap to overwrite.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您确定解绑该银行卡吗");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				 new MyRunnable().start();
			}
		});

		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Runs the blocking HTTP call off the main thread and posts its outcome back to the main
	 * looper.
	 */
	public class MyRunnable extends Thread {
		public void run() {
			try {
				HttpGet request = new HttpGet(
						"http://www.service-host.example"
								+ "/fnc_sendDBnkDelete.action?c.custId="
								+ custId + "&bankIndex=" + bankIndex);
				HttpClient client = new DefaultHttpClient();
				// Only the connect timeout is set, at 10,000 ms.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);

				// The whole body is read as a string and compared against "1" below.
				final String backString = EntityUtils.toString(res.getEntity());
				// 列表和提示只能在主线程中更新
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (backString.equals("1")) {
							// Removes by the index remembered at tap time, so the list must not
							// have been reordered or shortened since then for the right card to
							// go.
							data.remove(delParamInt);
							adapte.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "至少要保留一张银行卡", 1000).show();
						}
					}
				});

			} catch (Exception e) {
				// Network or read failures are only printed; no toast appears and the row stays.
				e.printStackTrace();
			}
		}
	}

}
