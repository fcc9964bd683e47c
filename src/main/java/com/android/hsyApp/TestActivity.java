/*
 * Displays the activity_test layout and nothing else; onCreate only inflates it, with no data or
 * listeners.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.os.Bundle;

import com.android.hsyApp.util.SampleView;

public class TestActivity extends Activity {
	 SampleView ss;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		
	}
	 
}
