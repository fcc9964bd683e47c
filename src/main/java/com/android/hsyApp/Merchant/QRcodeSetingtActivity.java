/*
 * Collects an amount and a note, then restarts `QRcodeActivity` with them as `code_money` and
 * `code_remark` and finishes itself. An empty amount makes that screen build the plain code
 * without a server call.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;

public class QRcodeSetingtActivity extends Activity {

	private RelativeLayout qr_commit;
	private EditText qr_money;
	private EditText qrCodeChuse;
	private EditText amout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qrcode_setingt);
		qr_commit = (RelativeLayout) findViewById(R.id.qr_code_commit);
		qr_money = (EditText) findViewById(R.id.qr_code_edit);
		qrCodeChuse = (EditText) findViewById(R.id.qr_code_chuse);
		// Looks up the same view id as `qr_money`, so the price-point setup applies to the field
		// that is read as `code_money`.
		amout = (EditText) findViewById(R.id.qr_code_edit);
		PublicClass.setPricePoint(amout);
		qr_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				it.putExtra("code_money", qr_money.getText().toString());
				it.putExtra("code_remark", qrCodeChuse.getText().toString());
				// Finishing after the start keeps only one QR screen in the back stack when moving
				// between the two screens.
				it.setClass(QRcodeSetingtActivity.this, QRcodeActivity.class);
				startActivity(it);
				finish();
			}
		});

	}
}
