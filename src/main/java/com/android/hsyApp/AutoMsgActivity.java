/*
 * Shows a fixed list of automatic-investment rules in a text view; it is opened from the
 * auto-invest screen, and both the close view and the acknowledge button just finish the activity.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class AutoMsgActivity extends Activity {
	TextView prjAmount, userBalance;
	private TextView tranInvMsg;
	private View closeView;

	AutoMsgActivity activaty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auto_msg);

		tranInvMsg = (TextView) findViewById(R.id.rec_inv_msg);
		closeView = findViewById(R.id.rec_inv_close);
		// The rules are one string with newline separators, so each numbered rule appears on its
		// own line.
		tranInvMsg.setText("1.会员开启自动投资后，系统会自动分配排队序列。\n"
				+ "2.会员自动投资成功后，系统会重新分配排队序列。\n" + "3.会员关闭自动投资重新开启后，系统会重新分配排队序列。\n"
				+ "4.当系统按比例投资时，根据会员所设定的比例算得金额大于标的的最大投资金额时，以最大投标金额进行投资。\n"
				+ "5.当系统按比例投资时，根据会员所设定的比例算得金额大于项目可投余额时，以项目可投余额进行投资。\n"
				+ "6.打开自动投资，项目开标10分钟后执行，请注意提前打开或关闭！");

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
