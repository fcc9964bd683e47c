/*
 * Shows a one-time gesture hint. It records that the tip named by the flag extra has been seen,
 * plays an animation on a left or right hand picture, and closes on a tap anywhere on the root
 * view.
 */
package com.android.hsyApp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 展示手势操作指南
 * 
 * */
public class TipActivity extends Activity{
	private ImageView handLeftPic;
	private ImageView handRightPic;
	private Animation to_left;
	private Animation to_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tip);
		Intent intent =getIntent();
		handLeftPic=(ImageView)findViewById(R.id.hand_pic_left);
		handRightPic =(ImageView)findViewById(R.id.hand_pic_right);
		SharedPreferences mySharedPreferences= getSharedPreferences("hsy_ifFirst",
				 MODE_PRIVATE);
		SharedPreferences.Editor editor=mySharedPreferences.edit();
		String flag=intent.getStringExtra("flag");
		// Flags 0, 1 and 2 set traTip, priTip and indexTip to 1 in hsy_ifFirst; any other flag
		// writes nothing, though commit still runs.
		if (flag.equals("0")) {
			editor.putString("traTip","1");
		}else if (flag.equals("1")) {
			editor.putString("priTip","1");
		}else if (flag.equals("2")) {
			editor.putString("indexTip", "1");
		}
		// commit writes synchronously, so the seen mark is stored before the hint appears.
		editor.commit();
		
		to_left=AnimationUtils.loadAnimation(this, R.anim.animation_right_out);
		to_right=AnimationUtils.loadAnimation(this, R.anim.animation_left_out);
		// Type 0 shows the left hand with the right-out animation; any other value shows the right
		// hand with the left-out animation.
		if (intent.getStringExtra("type").equals("0")) {
			handLeftPic.setVisibility(View.VISIBLE);
			findViewById(R.id.hand_tip_left).setVisibility(View.VISIBLE);
			handLeftPic.startAnimation(to_left);
		}else {
			handRightPic.setVisibility(View.VISIBLE);
			findViewById(R.id.hand_tip_right).setVisibility(View.VISIBLE);
			handRightPic.startAnimation(to_right);
		}
		findViewById(R.id.tip_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	
	
}
