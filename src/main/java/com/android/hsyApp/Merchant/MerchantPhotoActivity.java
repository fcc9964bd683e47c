/*
 * Menu screen that opens one of three photo upload activities when its views are tapped. onCreate
 * reads the updateFlag extra from the launching intent into a field, and every click copies it
 * into the outgoing intent. onCreate must therefore run before any click. Two loaded animations
 * play once on three views when the screen is created.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.hsyApp.R;
import com.android.hsyApp.uploadPic.PhotoMerIdCardActivity;
import com.android.hsyApp.uploadPic.PhotoMerLicenseActivity;
import com.android.hsyApp.uploadPic.PhotoMerShopActivity;

public class MerchantPhotoActivity extends Activity {

	/**
	 * Null when the launching intent has no updateFlag extra, and it is then passed on as null.
	 */
	private String updateFlag;
	Animation to_right,to_left;// 设置动画
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_merchant_photo);
		updateFlag = getIntent().getStringExtra("updateFlag");
		to_right = AnimationUtils.loadAnimation(this,
				R.anim.animation_left_out);
		to_left = AnimationUtils.loadAnimation(this,
				R.anim.animation_right_out);
		
		bindClick();

		// The same Animation instance drives two views, so they move in step.
		findViewById(R.id.card_right).startAnimation(to_right);
		findViewById(R.id.msg_right).startAnimation(to_right);
		findViewById(R.id.logo_left).startAnimation(to_left);
	}
	/**
	 * Each listener builds a fresh explicit intent on every tap.
	 */
	private void bindClick()
	{
		findViewById(R.id.shop_photo_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent();
				it.putExtra("updateFlag", updateFlag);
				it.setClass(MerchantPhotoActivity.this,PhotoMerShopActivity.class);
				startActivity(it);
			}
		});
		
		findViewById(R.id.card_photo_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent();
				it.putExtra("updateFlag", updateFlag);
				it.setClass(MerchantPhotoActivity.this,PhotoMerLicenseActivity.class);
				startActivity(it);
			}
		});
		
		findViewById(R.id.id_card_photo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent();
				it.putExtra("updateFlag", updateFlag);
				it.setClass(MerchantPhotoActivity.this,PhotoMerIdCardActivity.class);
				startActivity(it);
			}
		});
	}

}
