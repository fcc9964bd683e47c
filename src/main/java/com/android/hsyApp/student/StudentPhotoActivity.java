/*
 * A menu screen that plays slide animations on five rows and opens one of five photo screens when
 * a row is tapped. It reads the "updateFlag" extra once in onCreate. Every click handler captures
 * that value and passes it on unchanged as the same extra, so each photo screen sees the flag this
 * screen was started with.
 */
package com.android.hsyApp.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.hsyApp.R;
import com.android.hsyApp.uploadPic.PhotoIdCardActivity;
import com.android.hsyApp.uploadPic.PhotoMyActivity;
import com.android.hsyApp.uploadPic.PhotoSchoolActivity;
import com.android.hsyApp.uploadPic.PhotoStudentActivity;
import com.android.hsyApp.uploadPic.PhotoStudentWebActivity;

public class StudentPhotoActivity extends Activity {

	/**
	 * Each Animation instance is started on several views at once: to_right on three rows and
	 * to_left on two.
	 */
	Animation to_left, to_right;
	/**
	 * Null when the launching Intent carries no "updateFlag" extra; it is forwarded as is either
	 * way.
	 */
	private String updateFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_photo);

		// 审核标记
		updateFlag = this.getIntent().getStringExtra("updateFlag");
		// 定义进入动画
		to_right = AnimationUtils.loadAnimation(this,
				R.anim.animation_left_out);
		// to_right is loaded from animation_left_out and to_left from animation_right_out; the
		// names are used here as they stand.
		to_left = AnimationUtils.loadAnimation(this, R.anim.animation_right_out);
		findViewById(R.id.card_right).startAnimation(to_right);
		findViewById(R.id.self_right).startAnimation(to_right);
		findViewById(R.id.stu_left).startAnimation(to_left);
		findViewById(R.id.school_left).startAnimation(to_left);
		findViewById(R.id.web_right).startAnimation(to_right);

		// The five handlers differ only in the target class; each builds a fresh explicit Intent,
		// so a tap always starts a new instance of that screen.
		findViewById(R.id.id_card_photo)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("updateFlag", updateFlag);
						intent.setClass(StudentPhotoActivity.this,
								PhotoIdCardActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.id_card_student).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("updateFlag", updateFlag);
						intent.setClass(StudentPhotoActivity.this,
								PhotoStudentActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.id_card_school).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("updateFlag", updateFlag);
						intent.setClass(StudentPhotoActivity.this,
								PhotoSchoolActivity.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.id_card_my).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("updateFlag", updateFlag);
				intent.setClass(StudentPhotoActivity.this,
						PhotoMyActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.id_stu_web).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("updateFlag", updateFlag);
				intent.setClass(StudentPhotoActivity.this,
						PhotoStudentWebActivity.class);
				startActivity(intent);
			}
		});
	}

}
