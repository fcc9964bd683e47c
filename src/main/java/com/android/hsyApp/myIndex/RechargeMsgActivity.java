/*
 * Shows a fixed explanation of the quick-recharge card rules, which closes when either of its two
 * buttons is tapped.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.android.hsyApp.R;

public class RechargeMsgActivity extends Activity {

	RechargeMsgActivity activaty;
	private View closeView;
	TextView prjAmount;
	TextView userBalance;
	private TextView tranInvMsg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_msg);
		tranInvMsg = (TextView) findViewById(R.id.rec_inv_msg);
		closeView = findViewById(R.id.rec_inv_close);
		// The text is set in code with numbered rules separated by newlines, rather than taken
		// from the layout.
		tranInvMsg.setText("1.开通快捷充值功能，充值的银行卡必须为与帐号实名认证信息相同的借记卡，可以未开通网上银行；\n2.会员银行预留手机号码需与汇通达账户手机号码一致；\n3.不允许使用信用卡等其他支付帐号进行充值、提现操作；\n4.快捷充值银行卡每日充值限额50万元；\n5. 为保障用户资金安全，落实央行监管要求，快捷充值需要做到资金同卡进出，即开通快捷充值功能的银行卡一经绑定，则被系统默认为唯一取现银行卡；会员不能自行解绑该银行卡，解绑需联系在线客服或致电400-123-4567！");
		// The close icon and the acknowledge button both just finish the activity, returning to
		// the screen that opened it.
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.rec_know).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

	}
}
