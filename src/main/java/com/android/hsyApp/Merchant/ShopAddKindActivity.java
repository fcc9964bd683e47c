/*
 * Collects a kind name and a goods name, checks that both are non-blank, and submits them to the
 * server on a background thread. The handler closes the progress dialog for any reply. On a "1"
 * reply it asks the static MerchantIndexActivity.mIndexActivity, when present, to refresh, then
 * finishes this screen. Otherwise it shows a failure toast and keeps the input for another try.
 * Connection errors show a timeout toast.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.Constant;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 添加商品种类：店主填写品牌/种类名称和商品名称，提交后刷新商户首页。
 */
public class ShopAddKindActivity extends Activity {
	private EditText kindName, goodsName;
	/**
	 * shopId falls back to custId when none is stored; only shopId is sent to the server.
	 */
	private String custId, shopId;
	private ProgressDialog progressDialog;

	// what: 0 提交结果, 1 连接失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before branching, so the form is usable again after a
			// failure.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// Success means exactly "1", compared without trimming; any other body counts as
				// failure.
				if (msg.obj.toString().equals("1")) {
					Toast.makeText(ShopAddKindActivity.this, "保存成功", 1000).show();
					// The static reference can be null when the index screen is not alive, and the
					// refresh is then skipped.
					MerchantIndexActivity index = MerchantIndexActivity.mIndexActivity;
					if (index != null) {
						index.refresh();
					}
					finish();
				} else {
					Toast.makeText(ShopAddKindActivity.this, "保存失败", 1000).show();
				}
				break;
			case 1:
				Toast.makeText(ShopAddKindActivity.this, "服务器连接超时", 1000).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shop_add_kind);

		SharedPreferences sp = getSharedPreferences("hsy_parm", MODE_PRIVATE);
		custId = sp.getString("custId", "");
		shopId = sp.getString("shopId", "");
		if (shopId == null || shopId.equals("")) {
			shopId = custId;
		}

		kindName = (EditText) findViewById(R.id.kind_name);
		goodsName = (EditText) findViewById(R.id.goods_name);

		findViewById(R.id.kind_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is checked, so a name made only of spaces is rejected.
				if (kindName.getText().toString().trim().equals("")) {
					Toast.makeText(ShopAddKindActivity.this, "请输入品牌或种类", 1000).show();
				} else if (goodsName.getText().toString().trim().equals("")) {
					Toast.makeText(ShopAddKindActivity.this, "请输入商品名称", 1000).show();
				} else {
					// The dialog stays up until the handler receives a reply.
					progressDialog = ProgressDialog.show(ShopAddKindActivity.this, "请稍等", "正在提交...", true);
					// The trimmed values are the ones sent.
					new SaveRunnable(kindName.getText().toString().trim(),
							goodsName.getText().toString().trim()).start();
				}
			}
		});
	}

	// 提交种类和商品，中文参数两次编码
	private class SaveRunnable extends Thread {
		private String kind, goods;

		SaveRunnable(String kind, String goods) {
			this.kind = kind;
			this.goods = goods;
		}

		@Override
		public void run() {
			try {
				// Kind and goods are URL-encoded twice. A space becomes "+" and then "%2B", and
				// "%" from the first pass becomes "%25". One decode on the receiving side
				// therefore yields the once-encoded text.
				HttpGet request = new HttpGet(Constant.serverIp
						+ "/student_traderKindSave.action?tra.traderCustId="
						+ URLEncoder.encode(shopId, "UTF-8")
						+ "&tra.kindName=" + URLEncoder.encode(URLEncoder.encode(kind, "UTF-8"), "UTF-8")
						+ "&tra.goodsName=" + URLEncoder.encode(URLEncoder.encode(goods, "UTF-8"), "UTF-8")
						+ "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				// Only the 10-second connect timeout is set.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity(), "UTF-8");
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
}
