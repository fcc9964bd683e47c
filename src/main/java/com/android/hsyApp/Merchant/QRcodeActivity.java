/*
 * Shows the shop's payment QR code, optionally tied to an amount and a note passed in by
 * `QRcodeSetingtActivity`. Without an amount, the code encrypts "shopId,custId" directly. With an
 * amount, `MyRunnable` first registers a sale on the server, and `handler` builds the code with
 * the server's reply appended. The settings label toggles between two states. "设置金额" opens the
 * amount screen and closes this one; any other label clears the amount and rebuilds the plain
 * code.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.uploadPic.ToGetPicTool;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.picCache.ImageLoader;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class QRcodeActivity extends Activity {

	private ImageView qrCode;
	private String custId;
	private String shopName;
	private TextView shopNameView;
	private Intent intent;// 接受传进来的Intent
	private TextView money;
	private TextView goods_name;
	private Bitmap centerBit;
	private ImageView qrShopImg;
	private ToGetPicTool tg;
	private ImageLoader imageLoader;
	private String shopId;
	private String amont;
	private TextView qrCodeSeting;
	private String msg = "";
	/**
	 * Holds the shop image view passed to `ToGetPicTool` in `buildQr`.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();

	/**
	 * Handles results from `MyRunnable` on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String res = msg.obj.toString();
				// A reply of "0" builds no QR code; any other reply is appended as the third
				// comma-separated field before encryption.
				if (!msg.obj.toString().equals("0")) {
					buildQr(PublicClass.encrypt(shopId + "," + custId + ","
							+ res));
				}
				break;
			case 1:
				Toast.makeText(QRcodeActivity.this, "服务器连接失败",
						1000).show();
				// On any request failure, the screen closes after the toast.
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qrcode);
		SharedPreferences sharedPreferences = getSharedPreferences("hsy_parm",
				Context.MODE_PRIVATE);
		custId = sharedPreferences.getString("custId", "");
		shopName = sharedPreferences.getString("shopName", "");
		shopId = sharedPreferences.getString("shopId", "");
		intent = getIntent();
		imageLoader = new ImageLoader(this);
		qrCode = (ImageView) findViewById(R.id.qr_code_img);
		qrShopImg = (ImageView) findViewById(R.id.qr_shop_img);
		money = (TextView) findViewById(R.id.qr_code_money);
		goods_name = (TextView) findViewById(R.id.qr_code_name);
		shopNameView = (TextView) findViewById(R.id.qr_code_comname);
		shopNameView.setText(shopName);
		InputStream is = getResources().openRawResource(R.drawable.app);
		centerBit = BitmapFactory.decodeStream(is);
		qrCodeSeting=(TextView) findViewById(R.id.qr_code_seting);
		if (intent.getStringExtra("code_remark") != null
				&& !intent.getStringExtra("code_remark").equals("")) {
			goods_name.setVisibility(View.VISIBLE);
			goods_name.setText(intent.getStringExtra("code_remark"));
			// Trims the note and URL-encodes it twice, for example "a b" becomes "a+b" and then
			// "a%2Bb".
			msg = URLEncoder.encode(URLEncoder.encode(intent.getStringExtra(
					"code_remark").trim()));
		}
		if (intent.getStringExtra("code_money") != null
				&& !intent.getStringExtra("code_money").equals("")) {
			money.setVisibility(View.VISIBLE);
			money.setText(PublicClass.changeNum(intent.getStringExtra("code_money"))
					+ "元");
			// The raw amount string goes into the query, while the view shows it after `changeNum`
			// with "元" appended.
			amont = intent.getStringExtra("code_money");
			new MyRunnable().start();
			// Switches the label so the next tap clears the amount instead of opening the settings
			// screen.
			qrCodeSeting.setText("清除金额");
		} else {
			buildQr(PublicClass.encrypt(shopId + "," + custId));
		}
		list.add(qrShopImg);
		qrCodeSeting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(qrCodeSeting.getText().toString().equals("设置金额")){
					Intent it=new Intent();
					it.setClass(QRcodeActivity.this, QRcodeSetingtActivity.class);
					startActivity(it);
					finish();
				}else{
					qrCodeSeting.setText("设置金额");
					goods_name.setVisibility(View.GONE);
					money.setVisibility(View.GONE);
					buildQr(PublicClass.encrypt(shopId + "," + custId));
				}
			}
		});

	}

	/**
	 * 生成二维码
	 * 
	 */
	private void buildQr(String content) {
		PublicClass.encrypt(content);
		// The image encodes `content` exactly as passed in, and every caller passes an already
		// encrypted string.
		qrCode.setImageDrawable(new BitmapDrawable(null, PublicClass
				.createQRImage(content, null)));

		tg = new ToGetPicTool(this, "2", "5", shopId, list);
		tg.reverse();
	}

	public class MyRunnable extends Thread {

		public void run() {
			try {
				// Registers the sale for this shop, amount, note and customer, with a 10-second
				// connection timeout. The reply body is posted as code 0, or code 1 on any
				// exception.
				HttpGet requestM = new HttpGet("http://www.shopservice.example/"
						+ "student_salesAddReturn.action?tra.traderCustId="
						+ shopId + "&tra.money=" + amont
						+ "&tra.salRemarks=" + msg + "&tra.assCustId=" + custId);
				HttpClient httpClientM = new DefaultHttpClient();
				httpClientM.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse httpResponseM = httpClientM.execute(requestM);
				String _responseStrM = EntityUtils.toString(httpResponseM
						.getEntity());
				Message msgM = new Message();
				msgM.what = 0;
				msgM.obj = _responseStrM;
				handler.sendMessage(msgM);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

}
