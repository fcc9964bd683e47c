/*
 * Reveals, one at a time, the reward items passed in the "data" extra as a JSON array of arrays,
 * or as "-1" when there are none. Two one-shot particle bursts play over the "texts" view on
 * entry. Tapping the closed bag fills in the next item's type, value and message and swaps to the
 * open image. Tapping the whole area either folds back to the closed bag or, after the last item,
 * closes the screen. `flagInt` tracks the next item, and `checkFlag` turns false once all are
 * shown, which is also when the back key starts working.
 */
package com.android.hsyApp.myIndex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.RedBagAdapter;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RedBagActivity extends Activity {

	private RedBagAdapter mAdapter;
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Intent intent;
	private String bagData;
	private JSONArray array;
	private ImageView redOpen;
	private ImageView redClose;
	private Animation scale;
	private TextView redBagText;
	private TextView redBagType;
	private TextView redBagMsg;
	private TextView redBagDw;
	private View redBagLin;
	/**
	 * This stays true while items remain to be revealed. While it is true, the back key is
	 * swallowed.
	 */
	private Boolean checkFlag = true;
	/**
	 * Index of the next item to reveal. It equals `array.length()` once every item has been shown.
	 */
	private int flagInt = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_red_bag);
		redOpen = (ImageView) findViewById(R.id.red_bag_open);
		redClose = (ImageView) findViewById(R.id.red_bag_close);
		redBagText = (TextView) findViewById(R.id.red_bag_text);
		redBagMsg = (TextView) findViewById(R.id.red_bag_msg);
		redBagDw = (TextView) findViewById(R.id.red_bag_dw);
		redBagType = (TextView) findViewById(R.id.red_bag_type);
		redBagLin = findViewById(R.id.red_bag_lin);
		mAdapter = new RedBagAdapter(this, list);
		scale = AnimationUtils.loadAnimation(this, R.anim.animation_scale);
		intent = getIntent();
		// The caller must supply the "data" extra.
		bagData = intent.getStringExtra("data").toString();
		// 100 pink stars live 800 ms each, and 70 are emitted in a single burst from the "texts"
		// view. The white burst below uses 150 stars, 1100 ms and 140 emitted.
		ParticleSystem ps = new ParticleSystem(this, 100,
				R.drawable.star_pink, 800);
		ps.setScaleRange(0.7f, 1.3f);
		ps.setSpeedRange(0.1f, 0.25f);
		ps.setRotationSpeedRange(90, 180);
		ps.setFadeOut(200, new AccelerateInterpolator());
		ps.oneShot(findViewById(R.id.texts), 70);

		ParticleSystem ps2 = new ParticleSystem(this, 150,
				R.drawable.star_white, 1100);
		ps2.setScaleRange(0.7f, 1.3f);
		ps2.setSpeedRange(0.1f, 0.25f);
		ps2.setRotationSpeedRange(90, 180);
		ps2.setFadeOut(200, new AccelerateInterpolator());
		ps2.oneShot(findViewById(R.id.texts), 140);
		
		// For "-1", or for a body that fails to parse, `array` stays null, so the first tap on the
		// bag just finishes.
		if (!bagData.equals("-1")) {
			try {
				array = new JSONArray(bagData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		redClose.startAnimation(scale); 
		redClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (checkFlag) {
					if (array != null && flagInt < array.length()) {
						try {
							// Each item is [type code, value, message]. Codes 1 to 5 choose the
							// label, and only code 2 uses "%" as its unit. An unknown code leaves
							// the label and unit views unchanged.
							String type = array.getJSONArray(flagInt).get(0)
									.toString();
							redBagText.setText(array.getJSONArray(flagInt).get(1).toString());
							if (type.equals("1")) {
								redBagType.setText("返利");
								redBagDw.setText("元");
							} else if (type.equals("2")) {
								redBagType.setText("加息劵");
								redBagDw.setText("%");
							} else if (type.equals("3")) {
								redBagType.setText("体验金");
								redBagDw.setText("元");
							} else if (type.equals("4")) {
								redBagType.setText("红包");
								redBagDw.setText("元");
							} else if (type.equals("5")) {
								redBagType.setText("现金劵");
								redBagDw.setText("元");
							}
							redBagMsg.setText(array.getJSONArray(flagInt).get(2).toString());
							redBagType.setVisibility(View.VISIBLE);
							redBagLin.setVisibility(View.VISIBLE);
							redOpen.setVisibility(View.VISIBLE);
							redBagMsg.setVisibility(View.VISIBLE);
							redClose.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The listener is set again on every reveal and reads `flagInt` at click
						// time, after the increment below. With 2 items, `flagInt` is 2 after the
						// second reveal, so the next tap on the area finishes.
						findViewById(R.id.bag_all).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (flagInt == array.length()) {
									checkFlag = false;
									finish();
								}else{
									redClose.startAnimation(scale);
									redBagType.setVisibility(View.GONE);
									redBagLin.setVisibility(View.GONE);
									redOpen.setVisibility(View.GONE);
									redBagMsg.setVisibility(View.GONE);
									redClose.setVisibility(View.VISIBLE);
								}
								
							}
						});
						flagInt++;
						// After the last item, `checkFlag` becomes false, so further taps on the
						// bag do nothing and the back key can close the screen.
						if (flagInt == array.length()) {
							checkFlag = false;
						}
					}else{
						finish();
					}
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed either way. It closes the activity only after all items have been
		// revealed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!checkFlag){
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
