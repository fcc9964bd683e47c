/*
 * Runs the purchase screen for one investment project. It reads the user's credentials from
 * SharedPreferences and the project parameters from the launching Intent, then starts worker
 * threads that fetch the balance, promo text and rate-up coupons. Each thread posts its result to
 * the UI-thread handler under a what code. The balance result (case 2) starts the cash-coupon
 * fetch, because the coupon filter needs the balance and investable amount first. The invest
 * button validates the amount and either shows the cash-coupon panel or submits through
 * MyRunnable. A successful submit saves the last amount and rate, then opens HftxInvestActivity
 * with the URL-encoded server response.
 */
package com.android.hsyApp.prjIndex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.CouponsMoneyListAdapter;
import com.android.hsyApp.myIndex.RechargeActivity;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.web.ContractWebFActivity;
import com.android.hsyApp.web.HftxInvestActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 购买项目
 * */
public class PrjInvActivity extends Activity{
	
	/**
	 * Preferences file "hsy_parm": supplies userName, psw and custId on create, and receives
	 * lastAmount and lastRate after a successful purchase.
	 */
	private SharedPreferences sharedPreferences;
	private EditText amout;
	/**
	 * Reference to this activity, used as the Context inside anonymous listeners and worker
	 * threads.
	 */
	private PrjInvActivity activaty;
	/**
	 * Launching intent; MyRunnable reads prjId from it again when it builds the purchase request.
	 */
	private Intent intent;
	
	private TextView tranInvMsg;
	private TextView codeButton;

	/**
	 * psw, loginId and custId come from preferences; prjId, rate, month, sta and ratePlus come
	 * from intent extras in onCreate.
	 */
	private String psw;
	private String rate;
	private String ratePlus;
	private String month;
	private String sta;
	private String prjId;
	private String loginId;
	private String custId;
	/**
	 * Holds the raw purchase response in MyRunnable, which is compared against the known result
	 * codes and URL-encoded on success.
	 */
	private String data = "1007";
	
	private TextView userYxjr;
	
	private Button prjInvInvGo;
	private TextView userBalance;
	private TextView prjAmount;
	private TextView msgView;
	public TextView moneyView;
	private TextView showBtn;
	private TextView chooseCard;
	public TextView amountTrue;
	private ImageView img;
	public TextView goWeb_f;
	
	/**
	 * Selected rate-up coupon id; "0" means none is chosen, and MyRunnable then sends only the
	 * cash coupon ids.
	 */
	private String coupId = "0";
	/**
	 * Comma-joined ids of the chosen cash coupons, or "0" when none are chosen; moneyTotal holds
	 * their summed face value.
	 */
	private String coupMoneyId = "0";
	private String moneyTotal = "0";
	/**
	 * Minimum investment required by the chosen rate-up coupon; the invest button rejects smaller
	 * amounts.
	 */
	private String coupAmount = "0";
	/**
	 * Percentage of the chosen rate-up coupon, added to rate when lastRate is computed.
	 */
	private String coupNum = "0";
	
	private Animation shake;
	private Animation headFast;
	private Animation btmFast;
	private Animation to_dis;
	private Animation handIn;
	private Animation msgAni;
	
	private View tipView;
	private View chooseRel;
	private View closeView;
	
	private ListView couTrueList;
	private ImageView chooseImgChange;
	
	/**
	 * Keeps the DisRunnable loop alive. It is set when the blinking starts and cleared when a
	 * rate-up coupon is picked or the activity is destroyed, so at most one blink loop is started
	 * from these paths.
	 */
	private boolean doDisFlag = false;
	/**
	 * Prevents overlapping max-amount fetches: the click clears it and case 5 sets it again.
	 */
	private boolean maxFlag = true;
	
	/** 钱券ITEM */
	private ArrayList<HashMap<String, Object>> listTrueItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Full copy of the cash coupons accepted in case 6. checkMoney refilters from this copy for
	 * each amount, while listTrueItem is the adapter's visible, filtered list.
	 */
	private ArrayList<HashMap<String, Object>> listTrueItemBak = new ArrayList<HashMap<String, Object>>();
	
	/** 钱券 */
	private CouponsMoneyListAdapter mTrueAdapter;

	/**
	 * Term as a fraction of a year: month/12 normally, or month/360 for one-time repayment. On
	 * success it is multiplied by the rate to produce lastRate.
	 */
	private Double monthRate;
	/**
	 * Amount accepted by the invest button; the cash-coupon button checks it again before
	 * submitting.
	 */
	public Double amountTrueVal;
	/**
	 * Raw values from the refresh JSON: index 1 is the user balance, index 0 is the investable
	 * amount.
	 */
	private String userBalanceVal;
	private String prjAmountVal;
	
	/**
	 * Raw rate-up coupon response; "-1" means there are none. It is forwarded unchanged to
	 * IncreaseCardActivity.
	 */
	private String coupData;
	
	/**
	 * Created as a field of the activity, so it is bound to the main looper and handleMessage runs
	 * on the UI thread. Worker threads only post Messages here and never touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				/** 加息券数据 */
				coupData = msg.obj.toString();
				// The chooser appears only when coupons exist and the project has no built-in
				// extra rate (ratePlus "0"). The flag check keeps a second blink thread from
				// starting.
				if(!coupData.equals("-1") && ratePlus.equals("0")){
					chooseRel.setVisibility(View.VISIBLE);
					if(!doDisFlag){
						chooseImgChange.startAnimation(to_dis);
						doDisFlag = true;
						new DisRunnable().start();
					}
				}
				break;
			//购买信息返回
			case 1:
				// Case 1 handles both server rejections and every worker's exception path, so both
				// submit buttons are re-enabled here. A null or empty obj shows the
				// connection-failure text.
				prjInvInvGo.setEnabled(true);
				findViewById(R.id.prj_money_btn).setEnabled(true);
				if(msg.obj != null && !msg.obj.toString().equals("")){
					showMsg(msg.obj.toString(),msgView);
					showMsg(msg.obj.toString(),moneyView);
					msgView.startAnimation(shake);
					moneyView.startAnimation(shake);
				}else{
					showMsg("服务器连接失败",msgView);
					showMsg("服务器连接失败",moneyView);
					msgView.startAnimation(shake);
					moneyView.startAnimation(shake);
				}
				break;
			//返回用户余额及可投金额
			case 2:
				// The response is a JSON array [investable, balance]. MoneyRunnable starts only
				// after both values are stored, because case 6 compares each coupon against them.
				String json = msg.obj.toString();
				try {
					JSONArray jsonArray = new JSONArray(json);
					userBalance.setText("可用余额:"+PublicClass.changeNum(jsonArray.get(1).toString()));
					prjAmount.setText("可投金额:"+PublicClass.changeNum(jsonArray.get(0).toString(),0));
					userBalanceVal = jsonArray.get(1).toString();
					prjAmountVal = jsonArray.get(0).toString();
					new MoneyRunnable().start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//显示信息	
			case 3:
				try {
					JSONArray jsonArray = new JSONArray(msg.obj.toString());
					// Element 1 is an '@'-separated string in which fields 3 and 5 fill the
					// threshold and the reward. For example, "a@b@c@10000@e@88" shows threshold
					// 10000 and reward 88; a string of length 0 or 1 hides the banner.
					String dataStr = jsonArray.get(1).toString();
					if(dataStr.length() > 1){
						String[] data = dataStr.split("@");
						userYxjr.setText("投资超("+data[3]+"元)或夺得土豪称号奖励"+data[5]+"元");
						userYxjr.startAnimation(handIn);
					}else{
						userYxjr.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				// Posted every 2 seconds by DisRunnable, replaying the display animation so the
				// chooser icon keeps blinking.
				chooseImgChange.startAnimation(to_dis);
				break;
			case 5:
				// Fills the largest valid amount. A balance below 50 shows an error. A balance at
				// or above the investable amount fills the investable amount. Otherwise the
				// balance is capped at 5000000, or floored to a multiple of 10, e.g. 1234.5 → 123
				// → "1230".
				String maxData = msg.obj.toString();
				maxFlag = true;
				try {
					JSONArray jsonArray = new JSONArray(maxData);
					String userBalanceStr = jsonArray.get(1).toString();
					String prjAmountStr = jsonArray.get(0).toString();
					userBalance.setText("可用余额:"+PublicClass.changeNum(userBalanceStr));
					prjAmount.setText("可投金额:"+PublicClass.changeNum(prjAmountStr));
					userBalanceVal = jsonArray.get(1).toString();
					prjAmountVal = jsonArray.get(0).toString();
					if(Double.parseDouble(userBalanceStr) < 50){
						showMsg("最小投资金额为50元！",msgView);
						msgView.startAnimation(shake);
					}else{
						if(Double.parseDouble(userBalanceStr) >= Double.parseDouble(prjAmountStr)){
							amout.setText(prjAmountStr);
						}else{
							if(Double.parseDouble(userBalanceStr) > 5000000){
								amout.setText("5000000");
							}else{
								// 向下取整到10的倍数
								int tenPrice = (int)((Double.parseDouble(userBalanceStr) /10));
								amout.setText(new StringBuilder(String.valueOf(tenPrice*10)).toString());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				//现金券数据
				try {
					// Each row is an array: 0 id, 1 type, 2 face value, 3 and 4 dates, 5 state, 6
					// message, 7 name, 8 minimum investment. Rows whose minimum exceeds either the
					// balance or the investable amount are dropped. The same map goes into both
					// lists. A parse failure stops the loop, but the adapter is still notified.
					String moneyData = msg.obj.toString();
					JSONArray jsonArray = new JSONArray(moneyData);
					for (int i = 0; i < jsonArray.length(); i++) {
						Double money = Double.parseDouble(jsonArray.getJSONArray(i).get(8).toString());
						if((Double.parseDouble(userBalanceVal) >= money) && (Double.parseDouble(prjAmountVal) >= money)){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("coupId", jsonArray.getJSONArray(i).get(0).toString());
							map.put("coupType", jsonArray.getJSONArray(i).get(1).toString());
							map.put("coupNum", jsonArray.getJSONArray(i).get(2).toString());
							map.put("coupDate", jsonArray.getJSONArray(i).get(3).toString());
							map.put("coupDateEnd", jsonArray.getJSONArray(i).get(4).toString());
							map.put("coupState ", jsonArray.getJSONArray(i).get(5).toString());
							map.put("coupMsg", jsonArray.getJSONArray(i).get(6).toString());
							map.put("coupName", jsonArray.getJSONArray(i).get(7).toString());
							map.put("amount", jsonArray.getJSONArray(i).get(8).toString());
							listTrueItem.add(map);
							listTrueItemBak.add(map);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mTrueAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and preferences are loaded before the intent extras, the rate branch and the
		// threads, because the handler cases use those fields as soon as data arrives.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prj_inv);
		to_dis = AnimationUtils.loadAnimation(PrjInvActivity.this,R.anim.animation_display);
		activaty = this;
		intent = getIntent();
		userBalance = (TextView) findViewById(R.id.user_balance);	
		prjAmount = (TextView) findViewById(R.id.user_prj_amount);	
		userYxjr = (TextView) findViewById(R.id.user_yxjr);
		codeButton = (TextView) findViewById(R.id.code_button);
		handIn = AnimationUtils.loadAnimation(activaty, R.anim.animation_head_in_slow);
		
		sharedPreferences = getSharedPreferences("hsy_parm", Activity.MODE_PRIVATE);
		loginId = sharedPreferences.getString("userName", "");
		psw = sharedPreferences.getString("psw", "");
		custId = sharedPreferences.getString("custId", "");
		
		/** 晃动 */
		shake = AnimationUtils.loadAnimation(this,R.anim.animation_error);
		
		tranInvMsg = (TextView) findViewById(R.id.prj_inv_msg);
		chooseCard = (TextView) findViewById(R.id.choose_card);
		amountTrue = (TextView) findViewById(R.id.amount_true);
		chooseRel = (View) findViewById(R.id.choose_rel);
		chooseImgChange = (ImageView) findViewById(R.id.choose_img_change);
		
		goWeb_f = (TextView) findViewById(R.id.go_web_f);
		
		tipView = (View) findViewById(R.id.prj_inv_msg_lin);
		showBtn = (TextView) findViewById(R.id.prj_inv_show_msg);
		/** 提示展开动画 */
		msgAni = AnimationUtils.loadAnimation(activaty,R.anim.animation_index_ad);
		headFast = AnimationUtils.loadAnimation(this, R.anim.animation_head_in_fast);
		btmFast = AnimationUtils.loadAnimation(this, R.anim.animation_bottom_out_fast);
		/** 文字显示 */
		msgView = (TextView) findViewById(R.id.prj_inv_msg_view);
		moneyView = (TextView) findViewById(R.id.prj_inv_money_view);
		/** 关闭 */
		closeView = (View) findViewById(R.id.prj_inv_close);
		/** 箭头 */
		img = (ImageView) findViewById(R.id.prj_inv_show_img);
		/** 投资按钮 */
		prjInvInvGo = (Button) findViewById(R.id.prj_inv_inv_go);	
		amout = (EditText)findViewById(R.id.amout_input);
		// The watcher from PublicClass is attached directly to the amount field.
		amout.addTextChangedListener(PublicClass.editWatcher(amout));
		/** 交易提示 */
		tranInvMsg.setText("1.收益到账时间为每月20日"+"\n"+"2.平台产品100%本息担保");
		
		prjId = intent.getStringExtra("prjId");
		rate = intent.getStringExtra("rate");
		month = intent.getStringExtra("month");
		sta = intent.getStringExtra("sta");//"3": 一次性还本付息
		ratePlus = intent.getStringExtra("ratePlus");
		
		// The project kind comes from a substring of prjId and sets the contract label, the second
		// contract link and monthRate. For sta "3" with month "90", monthRate = 90/360 = 0.25; for
		// other cases, month "6" gives 6/12 = 0.5.
		if(prjId.indexOf("YZBL")!= -1 ){
			if(sta.equals("3")){
				tipView.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.arrow_up);
				tranInvMsg.setText("1.一次性还本付息"+"\n"+"2.平台产品100%本息担保");
				monthRate = (Double.parseDouble(month)/360);
				goWeb_f.setText("借款协议");
			}else{
				goWeb_f.setText("借款保证合同");
				monthRate = (Double.parseDouble(month)/12);
			}
		}else if(prjId.indexOf("ZDDB")!= -1 ){
			goWeb_f.setText("借款保证合同");
			findViewById(R.id.go_web_s).setVisibility(View.VISIBLE);
			monthRate = (Double.parseDouble(month)/12);
		}else if(prjId.indexOf("JYDB")!= -1 ){
			if(sta.equals("3")){
				tipView.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.arrow_up);
				tranInvMsg.setText("1.一次性还本付息"+"\n"+"2.平台产品100%本息担保");
				monthRate = (Double.parseDouble(month)/360);
				goWeb_f.setText("借款协议");
			}else{
				goWeb_f.setText("借款保证合同");
				findViewById(R.id.go_web_s).setVisibility(View.VISIBLE);
				monthRate = (Double.parseDouble(month)/12);
			}
		}else if(prjId.indexOf("JXDB")!= -1 ){
			goWeb_f.setText("借款保证合同");
			monthRate = (Double.parseDouble(month)/12);
		}else{
			monthRate = (Double.parseDouble(month)/12);
		}
		
		/** 我的钱卷 */
		couTrueList = (ListView) findViewById(R.id.cou_true_list);
		// The adapter wraps listTrueItem itself, so checkMoney and case 6 change that list in
		// place and then call notifyDataSetChanged.
		mTrueAdapter = new CouponsMoneyListAdapter(this, listTrueItem,this);
		couTrueList.setAdapter(mTrueAdapter);
		
		// The three fetches run in parallel, so their results can reach the handler in any order.
		new AdDataRunnable().start();
		new dataRunnable().start();
		new MyCardRunnable().start();
		
		bindClick();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag lets the DisRunnable loop exit within one 2-second sleep.
		doDisFlag = false;
		super.onDestroy();
	}

	private void bindClick(){
		
		findViewById(R.id.recharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PrjInvActivity.this, RechargeActivity.class);
				activaty.startActivity(intent);
			}
		});

		chooseCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the chooser only when coupons exist, passing the current coupId. The
				// result returns under request code 1 in onActivityResult.
				if(!coupData.equals("-1")){
					Intent intent = new Intent(activaty, IncreaseCardActivity.class);
					intent.putExtra("coupData", coupData);
					intent.putExtra("coupIdFlag", coupId);
					startActivityForResult(intent, 1);
				}
			}
		});
		
		/** 投资 */
		prjInvInvGo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard, then parses the amount as an int. Non-integer or overlong
				// text becomes Integer.MAX_VALUE and fails the 5000000 check. The checks run in
				// order: empty, zero, below 50, above 5000000, not a multiple of 10 (e.g. 1205),
				// below the rate-up coupon minimum.
				InputMethodManager imm = (InputMethodManager) activaty.getSystemService(Context.INPUT_METHOD_SERVICE);    
				imm.hideSoftInputFromWindow(amout.getWindowToken(), 0);
				if(amout.getText().toString().equals("")){
					showMsg("请输入金额",msgView);
					msgView.startAnimation(shake);
				}else{
					msgView.setVisibility(View.GONE);
					int textNo;
					try {
						textNo = Integer.parseInt(amout.getText().toString());
					} catch (NumberFormatException e) {
						textNo = Integer.MAX_VALUE;
					}
					if(textNo == 0){
						showMsg("请输入投资金额！",msgView);
						msgView.startAnimation(shake);
					}else if(textNo < 50){
						showMsg("最小投资金额为50元！",msgView);
						msgView.startAnimation(shake);
					}else if(textNo > 5000000){
						showMsg("最大投资金额为5000000元！",msgView);
						msgView.startAnimation(shake);
					}else if(textNo%10 != 0){
						showMsg("输入的投资金额不为10的倍数！",msgView);
						msgView.startAnimation(shake);
					}else if(Double.parseDouble(coupAmount) > textNo){
						showMsg("投资金额低于"+coupAmount+"元无法使用此加息劵！",msgView);
						msgView.startAnimation(shake);
					}else{
						// When checkMoney finds usable cash coupons, the panel is shown. Otherwise
						// the purchase is submitted at once, and the button stays disabled until
						// case 1 re-enables it or the activity finishes.
						if(checkMoney()){
							moneyView.setVisibility(View.GONE);
							amountTrueVal = Double.parseDouble(amout.getText().toString());
							amountTrue.setText("投资金额:"+amountTrueVal);
							findViewById(R.id.money_all).startAnimation(headFast);
							findViewById(R.id.money_all).setVisibility(View.VISIBLE);
						}else{
							amountTrueVal = Double.parseDouble(amout.getText().toString());
							prjInvInvGo.setEnabled(false);
							new MyRunnable().start();
						}
					}
				}
			}
		});
		
		/** 取消投资 */
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/** 点击显示 */
		showBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the tip area and its arrow; the expand animation plays only when the
				// area opens.
				if(tipView.getVisibility() == View.VISIBLE){
					tipView.setVisibility(View.GONE);
					img.setImageResource(R.drawable.arrow_down);
				}else{
					tipView.setVisibility(View.VISIBLE);
					img.setImageResource(R.drawable.arrow_up);
					tipView.startAnimation(msgAni);
				}
			}
		});
		
		/** 点击查看合同协议 */
		goWeb_f.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("prjId", prjId);
				// The type extra selects which contract ContractWebFActivity shows: "3" for this
				// link, "4" for the second one.
				intent.putExtra("type", "3");
				intent.setClass(PrjInvActivity.this, ContractWebFActivity.class);
				activaty.startActivity(intent);
			}
		});
		
		/** 点击查看合同协议 */
		findViewById(R.id.go_web_s).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("prjId", prjId);
				intent.putExtra("type", "4");
				intent.setClass(PrjInvActivity.this, ContractWebFActivity.class);
				activaty.startActivity(intent);
			}
		});
		
		/** 关闭提示框 */
		findViewById(R.id.money_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.money_all).startAnimation(btmFast);
				findViewById(R.id.money_all).setVisibility(View.GONE);
			}
		});
		
		/** 拦截提示框的点击 */
		findViewById(R.id.money_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		/** 使用现金卷 */
		findViewById(R.id.prj_money_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sums the rows whose adapter state entry is non-null: coupNum is the face value
				// and amount is the minimum. With none selected, the purchase is submitted without
				// cash coupons. Example: coupons 20 (min 1000) and 50 (min 3000) give moneyGoRes
				// 70 and moneyAllowRes 4000, so the typed amount must be at least 4000.
				moneyView.setVisibility(View.GONE);
				String coupIdRes = "";
				int moneyGoRes = 0;
				int moneyAllowRes = 0;
				HashMap<Integer, Boolean> state = mTrueAdapter.state;  
				for (int j = 0; j < mTrueAdapter.getCount(); j++) {
					if (state.get(j) != null) {
						HashMap<String, Object> map = mTrueAdapter.getItem(j);
						String coupIds = map.get("coupId").toString();
						String moneyStr = map.get("coupNum").toString();
						String moneyAllow = map.get("amount").toString();
						coupIdRes += coupIds +",";
						moneyGoRes = moneyGoRes + Integer.parseInt(moneyStr);
						moneyAllowRes = moneyAllowRes + Integer.parseInt(moneyAllow);
					}
				}
				
				if(moneyGoRes == 0){
					new MyRunnable().start();
					findViewById(R.id.prj_money_btn).setEnabled(false);
				}else{
					// Removes the trailing comma left by the loop, e.g. "12,15," becomes "12,15".
					coupIdRes = coupIdRes.substring(0, coupIdRes.length()-1);
					if(amountTrueVal == 0){
						showMsg("请输入投资金额！",moneyView);
						moneyView.startAnimation(shake);
					}else if(amountTrueVal > Double.parseDouble(prjAmountVal)){
						showMsg("投资金额大于项目金额！",moneyView);
						moneyView.startAnimation(shake);
					}else if(amountTrueVal < 50){
						showMsg("最小投资金额为50元！",moneyView);
						moneyView.startAnimation(shake);
					}else if(amountTrueVal > 5000000){
						showMsg("最大投资金额为5000000元！",moneyView);
						moneyView.startAnimation(shake);
					}else if(amountTrueVal%10 != 0){
						showMsg("输入的投资金额不为10的倍数！",moneyView);
						moneyView.startAnimation(shake);
					}else if(Double.parseDouble(new StringBuilder(String.valueOf(moneyAllowRes)).toString()) > Double.parseDouble(amout.getText().toString())){
						showMsg("投资额不足以使用这些现金券！",moneyView);
						moneyView.startAnimation(shake);
					}else{
						// coupMoneyId and moneyTotal are stored before MyRunnable starts because
						// that thread reads them to build the request.
						coupMoneyId = coupIdRes;
						moneyTotal = new StringBuilder(String.valueOf(moneyGoRes)).toString();
						new MyRunnable().start();
						findViewById(R.id.prj_money_btn).setEnabled(false);
					}
				}
			}
		});
		
		codeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag stays false until case 5 arrives, so repeated taps start only one
				// fetch.
				if(maxFlag){
					maxFlag = false;
					new maxDataRunnable().start();
				}
			}
		});
		
	}
	
	/** 提示文字显示 */
	private void showMsg(String msg,TextView view){
		// Makes the view visible before setting the text, because the error views may have been
		// hidden with GONE.
		view.setVisibility(View.VISIBLE);
		view.setText(msg);	
	}

	/**
	 * Rebuilds the visible coupon list from the full copy for the current amount. A coupon stays
	 * if its minimum is at most the amount and face value plus amount fits the investable amount.
	 * For example, amount 1000 with investable 1010 drops a 20-face coupon, since 1020 > 1010. The
	 * adapter's map and state are cleared so old selections cannot point at shifted rows. Returns
	 * whether any coupon remains.
	 */
	private Boolean checkMoney() {
		ArrayList<HashMap<String, Object>> listTrueItemNew = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < listTrueItemBak.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map  = listTrueItemBak.get(i);
			Double cardAllowAmount = Double.parseDouble(map.get("amount").toString());//金额限制
			Double cardAmount = Double.parseDouble(map.get("coupNum").toString());//加息金
			Double textAmount = Double.parseDouble(amout.getText().toString());
			Double totalAmount = cardAmount + textAmount;
			if((cardAllowAmount <= textAmount) && (totalAmount <= Double.parseDouble(prjAmountVal))){
				listTrueItemNew.add(map);
			}
		}
		listTrueItem.clear();
		mTrueAdapter.map.clear();
		mTrueAdapter.state.clear();
		listTrueItem.addAll(listTrueItemNew);
		mTrueAdapter.notifyDataSetChanged();
		return listTrueItem.size()>0 ? true :false ;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// coupId "0" means the choice was cleared: the label is reset and the blink restarts.
			// Any other id shows coupNum as a percentage and stops the blink.
			if (resultCode == RESULT_OK) {
				coupId = data.getStringExtra("coupId");
				coupNum = data.getStringExtra("coupNum"); 
				coupAmount = data.getStringExtra("amount");
				if(coupId.equals("0")){
					chooseCard.setText("加息劵");
					if(!doDisFlag){
						doDisFlag = true;
						new DisRunnable().start();		
					}
				}else{
					chooseCard.setText(new StringBuilder(String.valueOf(coupNum)).append("%").toString());
					doDisFlag = false;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the project promo text and delivers it as case 3; on failure it posts case 1 with no
	 * text, which shows the connection-failure message.
	 */
	public class AdDataRunnable extends Thread{
		public void run() {
			HttpGet request = new HttpGet("http://www.invest-app.example/project_specialInvest.action?c.prjId="+prjId);
			try {
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg = new Message(); 
				msg.what = 3; 
				msg.obj = moreData; 
				handler.sendMessage(msg); 
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	public class DisRunnable extends Thread{
		/**
		 * Posts case 4 every 2 seconds while doDisFlag is true; the flag is cleared in
		 * onActivityResult and onDestroy.
		 */
		public void run() {
			while(doDisFlag){
				try {
					handler.sendEmptyMessage(4);
					Thread.sleep(2000);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}
	}
	
	public class MoneyRunnable extends Thread {
		/**
		 * Fetches cash coupons (flag=3) and delivers them as case 6. It is started only from case
		 * 2, so the balance and investable amount are already stored.
		 */
		public void run() {
			try {
				//现金券
				HttpGet request = new HttpGet("http://www.invest-app.example/fnc_ticketList.action?c.activityType=0&c.flag=3&c.status=0&c.custId="+custId+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
				HttpResponse res = client.execute(request);
				String data = EntityUtils.toString(res.getEntity());
				Message msg = new Message(); 
				msg.what = 6; 
				msg.obj = data; 
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	/** 加息券 */
	public class MyCardRunnable extends Thread {
		/**
		 * Fetches rate-up coupons (flag=2) and delivers them as case 0, where the chooser may be
		 * shown.
		 */
		public void run() {
			try {
				HttpGet request = new HttpGet("http://www.invest-app.example/fnc_ticketList.action?c.activityType=0&c.flag=2&c.status=0&c.custId="+custId+"&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
				HttpResponse res = client.execute(request);
				String data = EntityUtils.toString(res.getEntity());
				Message msg = new Message(); 
				msg.what = 0; 
				msg.obj = data; 
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	/** 购买 */
	public class MyRunnable extends Thread {
		public void run() {
			// Joins the coupon ids, rate-up coupon first. For example, coupId "0" with "12,15"
			// gives "12,15"; coupId "7" with "12" gives "7,12"; coupId "7" with "0" gives "7,0".
			String ids = "0";
			if(!coupId.equals("0")){
				ids = coupId;
			}
			if(ids.equals("0")){
				if(!coupMoneyId.equals("0")){
					ids = coupMoneyId;
				}
			}else{
				ids = ids + "," + coupMoneyId;
			}
			// The amount is read from the text field, not from amountTrueVal; the two match only
			// when the field has not changed since validation.
			HttpGet request = new HttpGet("http://www.invest-app.example/project_mobileInvest.action?cust.loginId="+loginId+"&cust.password="+psw+"&invest.custId="+custId+"&invest.prjId="+intent.getStringExtra("prjId")+"&invest.amounts="+amout.getText().toString()+"&c.ids="+ids+"&c.money="+moneyTotal+"&c.mobileType=android");
			try {
				Message msg = new Message(); 
				msg.what = 1; 
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
				HttpResponse res = client.execute(request);
				data = EntityUtils.toString(res.getEntity());
				// Known result codes become messages posted as case 1, which re-enables the
				// buttons. Any other response counts as success and is passed on as the payment
				// URL.
				if(data.equals("1003")){
					msg.obj = "投资额大于项目剩余金额";
					handler.sendMessage(msg);
				}else if(data.equals("1004")){
					msg.obj = "会员账户金额不足";
					handler.sendMessage(msg);
				}else if(data.equals("1005")){
					msg.obj = "投资额最低为50元";
					handler.sendMessage(msg);
				}else if(data.equals("1006")){
					msg.obj = "您可以全部投满或者项目剩余金额不能低于50元";
					handler.sendMessage(msg);
				}else if(data.equals("1007")){
					msg.obj = "投资失败，项目可能已经满标，请刷新页面重试。";
					handler.sendMessage(msg);
				}else if(data.equals("1008")){
					msg.obj = "投资人不能是借款人";
					handler.sendMessage(msg);
				}else if(data.equals("1009")){
					msg.obj = "投资金额应为10的整数倍";
					handler.sendMessage(msg);
				}else if(data.equals("1010")){
					msg.obj = "投资金额大于最大投资额";
					handler.sendMessage(msg);
				}else if(data.equals("1016")){
					msg.obj = "短信验证码错误";
					handler.sendMessage(msg);
				}else if(data.equals("1011")){
					msg.obj = "优惠券已失效";
					handler.sendMessage(msg);
				}else if(data.equals("1012")){
					msg.obj = "加息劵不满足限制金额";
					handler.sendMessage(msg);
				}else if(data.equals("1013")){
					msg.obj = "您不符合优先标规则请开标10分钟后再试";
					handler.sendMessage(msg);
				}else{
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("lastAmount", ""+amountTrueVal);
					// lastRate = monthRate × (rate + coupNum). For example, 0.5 × (10 + 1) = 5.5.
					// The activity finishes right after, so this runs at most once per screen.
					monthRate = monthRate * (Double.parseDouble(rate) + Double.parseDouble(coupNum));
					editor.putString("lastRate", (""+String.valueOf(monthRate)));
					editor.commit();
					Intent intent = new Intent();
					// The response is URL-encoded as UTF-8 before it is handed to
					// HftxInvestActivity in the "url" extra, together with flag "prjInv".
					data = URLEncoder.encode(data, "utf-8");
					intent.putExtra("url", data);
					intent.putExtra("flag", "prjInv");
					intent.setClass(activaty, HftxInvestActivity.class);
					startActivity(intent);
					activaty.finish();
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	/** 可用余额及可投金额 */
	public class dataRunnable extends Thread{
		/**
		 * Fetches [investable, balance] for case 2. On failure it only logs, so no case 2 arrives
		 * and the cash-coupon fetch never starts.
		 */
		public void run() {
			HttpGet request = new HttpGet("http://www.invest-app.example/project_investFresh.action?c.custId="+custId+"&c.prjId="+prjId+"&c.mobileType=android");
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
			try {
				HttpResponse res = client.execute(request);
				String data = EntityUtils.toString(res.getEntity());
				Message msg = new Message(); 
				msg.what = 2; 
				msg.obj = data; 
				handler.sendMessage(msg);
			} catch (ClientProtocolException e 
					) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/** 可用余额及可投金额，用于填入最大投资额 */
	public class maxDataRunnable extends Thread{
		/**
		 * Uses the same refresh request as dataRunnable but delivers the result as case 5, which
		 * fills the maximum amount instead of starting the coupon fetch.
		 */
		public void run() {
			HttpGet request = new HttpGet("http://www.invest-app.example/project_investFresh.action?c.custId="+custId+"&c.prjId="+prjId+"&c.mobileType=android");
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
			try {
				HttpResponse res = client.execute(request);
				String data = EntityUtils.toString(res.getEntity());
				Message msg = new Message(); 
				msg.what = 5; 
				msg.obj = data; 
				handler.sendMessage(msg);
			} catch (ClientProtocolException e 
					) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
