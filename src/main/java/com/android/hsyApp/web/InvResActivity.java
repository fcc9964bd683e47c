/*
 * Shows the result of an investment and routes the user back into the app. onCreate reads the
 * message, the "invFlag" kind and the "flag" status from the launching intent. It fills the amount
 * row either from the stored "lastAmount" and "lastRate" preferences or from extra parts of the
 * message, and picks a success or failure picture. Both buttons close the screen that started the
 * investment, which is reached through static fields of other activities, and then steer the index
 * activity.
 */
package com.android.hsyApp.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.prjIndex.TransferInfoMainActivity;
import com.android.hsyApp.util.PublicClass;

public class InvResActivity extends Activity {

	private IndexActivity activity;
	private PrjInfoMainActivity prjActivity;
	private TransferInfoMainActivity tranActivity;
	private SharedPreferences sharedPreferences;
	private Intent intent;
	private String invFlag;
	private View resLin;
	private TextView resAmount;
	private TextView resAmountRate;
	private String[] massage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inv_res);
		sharedPreferences = getSharedPreferences("hsy_parm",
				Context.MODE_PRIVATE);
		intent = getIntent();
		// The button handlers call methods on this reference without checking it, so the index
		// activity must already be set before this screen opens.
		activity = IndexActivity.indexOnly;
		invFlag = intent.getStringExtra("invFlag");
		resLin = findViewById(R.id.res_lin);
		resAmount = (TextView) findViewById(R.id.res_amount);
		resAmountRate = (TextView) findViewById(R.id.res_amount_rate);
		TextView resMsg = (TextView) findViewById(R.id.res_msg);
		ImageView resPic = (ImageView) findViewById(R.id.res_pic);
		// msg中可能以@分隔附加的金额信息
		if (intent.getStringExtra("msg").indexOf("@") == -1) {
			resMsg.setText(intent.getStringExtra("msg"));
		} else {
			massage = intent.getStringExtra("msg").split("@");
			resMsg.setText(massage[0]);
		}
		// A "flag" of "-1" marks failure: the amount row stays hidden and the fail picture is
		// shown.
		if (invFlag.equals("prjInv")) {
			prjActivity = PrjInfoMainActivity.prjInfoMainActivity;
			if (!intent.getStringExtra("flag").equals("-1")) {
				resLin.setVisibility(View.VISIBLE);
				resAmount.setText(PublicClass.changeNum(sharedPreferences
						.getString("lastAmount", "")) + "元");
				// lastRate is a percentage, so lastRate "8" and lastAmount "1000" give 8 * 1000 /
				// 100 = 80.0, passed on as "80.0". Both preferences must hold numbers here,
				// because parseDouble throws on the empty default.
				String rateRes = PublicClass.changeNum((Double
						.parseDouble(sharedPreferences.getString("lastRate", ""))
						* Double.parseDouble(sharedPreferences.getString("lastAmount", "")) / 100)
						+ "")
						+ "元";
				resAmountRate.setText(rateRes);
			}
		} else if (invFlag.equals("traInv")) {
			// A message like "text@amount@other" puts the amount at index 1 and the second figure
			// at index 2; a message without '@' leaves the row hidden.
			if (massage != null) {
				if (!intent.getStringExtra("flag").equals("-1")) {
					resLin.setVisibility(View.VISIBLE);
					resAmount.setText(PublicClass.changeNum(massage[1]) + "元");
					resAmountRate.setText(PublicClass.changeNum(massage[2])
							+ "元");
				}
			}
			tranActivity = TransferInfoMainActivity.transferInfoMainActivity;
		}
		if (intent.getStringExtra("flag").equals("-1")) {
			resPic.setImageResource(R.drawable.fail);
		} else {
			resPic.setImageResource(R.drawable.success);
		}
		findViewById(R.id.continue_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Any other invFlag value skips goMy and only closes this screen.
						if (invFlag.equals("prjInv")) {
							if (prjActivity != null) {
								prjActivity.finish();
							}
							activity.goMy();
						} else if (invFlag.equals("traInv")) {
							if (tranActivity != null) {
								tranActivity.finish();
							}
							activity.goMy();
						}
						finish();
					}
				});
		findViewById(R.id.go_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The tab changes only when the launching screen was recorded: tab 0 for a
						// project investment, tab 1 for a transfer.
						if (invFlag.equals("prjInv")) {
							if (prjActivity != null) {
								prjActivity.finish();
								activity.setTab(0);
							}
						} else if (invFlag.equals("traInv")) {
							if (tranActivity != null) {
								tranActivity.finish();
								activity.setTab(1);
							}
						}
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		if (isFinishing()) { // a screen recreated (e.g. turned) reads them again
			Editor edit = sharedPreferences.edit();
			edit.putString("lastAmount", "");
			edit.putString("lastRate", "");
			edit.commit();
		}
		super.onDestroy();
	}
}
