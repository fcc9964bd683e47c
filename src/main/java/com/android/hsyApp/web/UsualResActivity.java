/*
 * Shows the outcome of a web flow: the "msg" extra as text, and a fail or success picture chosen
 * by the "flag" extra. The "invFlag" extra decides what the back button does before this screen
 * finishes.
 */
package com.android.hsyApp.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.AutoInvestActivity;
import com.android.hsyApp.R;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.myIndex.MyBankCardActivity;

public class UsualResActivity extends Activity {
	private IndexActivity activity;//主activity
	MyBankCardActivity mcActivaty;
	/**
	 * The starting value is always replaced in onCreate by the "invFlag" extra, which may be null.
	 */
	String flag = "cc";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_usual_res);
		Intent intent=this.getIntent();	
		flag = intent.getStringExtra("invFlag");
		activity=IndexActivity.indexOnly;
		
		TextView resMsg=(TextView)findViewById(R.id.res_msg);
		ImageView resPic=(ImageView)findViewById(R.id.res_pic);
		resMsg.setText(intent.getStringExtra("msg"));
		// Only "-1" means failure; any other value shows success. The "flag" extra must be
		// present, since equals is called on it directly.
		if(intent.getStringExtra("flag").equals("-1")){
			resPic.setImageResource(R.drawable.fail);
		}else{
			resPic.setImageResource(R.drawable.success);
		}
		
		this.findViewById(R.id.go_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//充值的跳转
				if(flag!=null && flag.equals("recharge") ){
					// For a recharge, the bank card screen's static instance is closed if still
					// set, and the index screen switches to its "my" view.
					mcActivaty = MyBankCardActivity.myBankCardActivity;
					if(mcActivaty != null){
						mcActivaty.finish();
					}
					activity.goMy();
				}else if(flag !=null && flag.equals("openAuto")){
					Intent intent=new Intent();
					intent.setClass(UsualResActivity.this, AutoInvestActivity.class);
					startActivity(intent);
				}
				// This runs for every invFlag, null included.
				finish();
			}
		});
	}
}
