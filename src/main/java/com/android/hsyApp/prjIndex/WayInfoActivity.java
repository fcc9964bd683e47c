/*
 * Shows the project detail layout without a title bar.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.util.RoundProgressBar;

public class WayInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_way_info);
		

		// These views are held only in locals and none is given text here, so they show whatever
		// the layout defines. Only the round progress bar is set, to 80 with an empty second
		// argument.
		TextView leftDateTextView=(TextView) findViewById(R.id.left_date);
		TextView fbDateTextView=(TextView) findViewById(R.id.fb_date);
		TextView prjAmountTextView=(TextView) findViewById(R.id.prj_amount);
		TextView prjCanAmountTextView=(TextView) findViewById(R.id.prj_can_amount);
		RoundProgressBar roundProgressBar=(RoundProgressBar) findViewById(R.id.wayInfo_progressBar);
		TextView textItemView=(TextView) findViewById(R.id.texttext);
		TextView bakeWayTextView=(TextView) findViewById(R.id.bake_way);
		TextView guaranteeCoTextView=(TextView) findViewById(R.id.guarantee_com);
		TextView guaranteeWayTextView=(TextView) findViewById(R.id.guarantee_way);
		TextView prjMonthsTextView=(TextView) findViewById(R.id.prj_months);
		TextView securityTextView=(TextView) findViewById(R.id.security);
		roundProgressBar.setProgress(80, "");
	}
}
