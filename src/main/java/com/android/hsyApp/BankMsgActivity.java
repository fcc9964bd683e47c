/*
 * Shows a fixed notice listing the debit cards accepted for quick top-up, using the same view ids
 * as the auto-invest rules screen in its own layout.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class BankMsgActivity extends Activity {
	TextView prjAmount, userBalance;
	private TextView tranInvMsg;
	private View closeView;

	BankMsgActivity activaty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bank_msg);

		tranInvMsg = (TextView) findViewById(R.id.rec_inv_msg);
		closeView = findViewById(R.id.rec_inv_close);
		tranInvMsg
				.setText("快捷充值功能暂支持中国工商银行、中国农业银行、中国银行、上海银行、渤海银行 、中国建设银行（除龙卡结算通卡外其余卡种）、中国光大银行、兴业银行、中信银行、平安银行、上海浦东发展银行、北京银行的借记卡；不允许使用信用卡等其他支付帐号进行充值、提现操作。");

		// Both listeners only call finish, so leaving by either control returns to the calling
		// screen without setting a result.
		closeView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.rec_know).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
