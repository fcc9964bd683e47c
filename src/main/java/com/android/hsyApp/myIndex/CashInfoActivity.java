/*
 * Shows a static cash-info screen by inflating its layout, with no further behaviour.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.os.Bundle;

import com.android.hsyApp.R;

public class CashInfoActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_info);
	}
}
