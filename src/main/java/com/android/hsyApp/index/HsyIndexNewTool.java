/*
 * Drives the investment home screen. setData parses a JSON array in which the last element picks a
 * layout, fills the ring and text views on the shared HsyIndexNewActivity, and installs click
 * listeners for that layout. setAdapter builds the nine-entry menu grid and routes each tapped
 * position to a screen, a dialog or the WeChat binding flow. Network calls run on plain threads
 * and post their results to one Handler, which does all follow-up work on its Looper. Login state,
 * account status, click debounce time and preferences are all read from and written to fields of
 * the activity.
 */
package com.android.hsyApp.index;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.hsyApp.AutoInvestActivity;
import com.android.hsyApp.CheckIdActivity;
import com.android.hsyApp.Integral.IntegralIndexActivity;
import com.android.hsyApp.R;
import com.android.hsyApp.more.GestureSetActivity;
import com.android.hsyApp.more.GestureVerActivity;
import com.android.hsyApp.myIndex.MySlbActivity;
import com.android.hsyApp.myIndex.RechargeActivity;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.prjIndex.PrjInvActivity;
import com.android.hsyApp.prjIndex.SybInvActivity;
import com.android.hsyApp.prjIndex.SybPrjListActivity;
import com.android.hsyApp.prjIndex.TransferInfoMainActivity;
import com.android.hsyApp.prjIndex.TransferInvActivity;
import com.android.hsyApp.prjIndex.WaitPrjActivity;
import com.android.hsyApp.util.Constant;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.receiver.AlarmReceiver;
import com.android.hsyApp.web.OpenAccountActivity;
import com.android.hsyApp.web.OpenSybActivity;
import com.android.hsyApp.web.WebUsualActivity;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * setData may be called repeatedly; each call overwrites the ring, button and reminder listeners,
 * so only the listeners of the most recent layout stay active.
 */
public class HsyIndexNewTool {
	/**
	 * Read once, when this tool is constructed, from a static on the activity, so the activity
	 * must assign indexOnly before creating this object or every later access fails.
	 */
	HsyIndexNewActivity index = HsyIndexNewActivity.indexOnly;
	private String ifdfb = "0";
	//标记是否第一次弹框
	public boolean ifin = true;
	
	/**
	 * Holds the last parsed array; a null or empty payload leaves it unchanged. The click
	 * listeners read this field when they fire, not when they are installed, so a later setData
	 * changes what an older listener would send.
	 */
	public JSONArray json = null;
	//gridView 标题列表
	private String[] itemTexts = new String[]{"投资项目","生利宝","待发布","充值","取现","新手指引","分享","绑定","益米商城"};
	
	//标识符设定
	public void setData(String data){
		// Stays "0" when data is null or empty, which takes the locked page-0 path below without
		// touching json.
		String type="0";
		// Scrolling is turned off first and turned back on only inside the branches below, so if
		// parsing throws before them the pager stays unscrollable.
		index.viewPager.setScanScroll(false);
		try {
			if(data!=null && !data.equals("")){
				// The array layout differs per type: apart from the last element, each branch
				// below reads its own fixed indexes.
				json = new JSONArray(data);
				//不同标识符
				type = json.getString(json.length()-1).toString();
			}
			//可进行滑动操作
			if(type.equals("0")){
				// Type "0" shows page 0 and briefly enables scrolling.
				index.viewPager.setScanScroll(true);
				index.viewPager.setCurrentItem(0);
				// Message 1 reaches the handler 400 ms later and turns scrolling off again, so
				// page 0 ends up shown and locked.
				Message msgTe = new Message();
				msgTe.what = 1;
				handler.sendMessageDelayed(msgTe, 400);
				// ifin makes the gesture prompt appear only on the first setData per tool
				// instance, in both the "0" and the other branch: flag "1" opens verification,
				// otherwise a logged-in user (non-empty custId) is sent to gesture setup.
				if(ifin){
					ifin = false;
					//如果已设定手势密码，触发手势输入密码
					if(index.gsetuerFlag!=null && index.gsetuerFlag.equals("1")){
						Intent intent = new Intent();
						intent.setClass(index, GestureVerActivity.class);
						index.startActivity(intent);
						//否则且已登录，触发手势设定开关
					} else {
						if(index.custId!=null && !index.custId.equals("")){
							Intent intent = new Intent();
							intent.setClass(index, GestureSetActivity.class);
							index.startActivity(intent);
						}
					}
				}
			}else{
				index.viewPager.setScanScroll(true);
				// For every non-"0" type the second-to-last element must be an array with at least
				// five entries; otherwise a JSONException jumps to the outer catch before the page
				// switch and before any layout is drawn.
				ifdfb = json.getJSONArray(json.length()-2).get(4).toString();
				index.viewPager.setCurrentItem(1);
				if (index.ifTip==null || index.ifTip.equals("")) {
					Intent intent  = new Intent();
					intent.putExtra("flag", "2");
					intent.putExtra("type", "1");
				}
				if(ifin){
					ifin = false;
					if(index.gsetuerFlag!=null && index.gsetuerFlag.equals("1")){
						Intent intent = new Intent();
						intent.setClass(index, GestureVerActivity.class);
						index.startActivity(intent);
					} else {
						if(index.custId!=null && !index.custId.equals("")){
							Intent intent = new Intent();
							intent.setClass(index, GestureSetActivity.class);
							index.startActivity(intent);
						}
					}
				}
			}
			//根据标识符设置圆环及相关项目
			if(type.equals("1")){
				// Type "1" reads index 0 as the buyer count, 1 as the rate and 2 as the available
				// amount; the ring is drawn full and the counters are set to 101 and 0 rather than
				// taken from the array.
				int color = -48127;
				index.circle.setCricleProgressColor(color);
				index.progressText.setTextColor(color);
				index.proPerView.setTextColor(color);
				index.rateView.setTextColor(color);
				index.proDayView.setTextColor(color);
				index.numAll = 101;
				index.num = 0;
				index.circle.setProgress(100, "");
				index.progressText.setText("随存随取");
				index.progressText.setTextSize(20);
				index.progressFlag.setVisibility(View.GONE);
				DecimalFormat df = new DecimalFormat("#.00");
				// Divides the rate text by 3.6 and formats it with "#.00", e.g. "4.5" gives 1.25,
				// shown as "1.25"; this pattern prints no leading zero, so 0.5 appears as ".50".
				double dbval = Double.parseDouble(json.get(1).toString())/3.6;
				index.proDayView.setText("每日万份收益"+df.format(dbval)+"元");
				index.proPerView.setText(json.get(0).toString());
				index.proPerViewText.setText("人已购买");
				index.rateView.setText(json.get(1).toString());
				index.amountView.setText("可投"+json.get(2).toString()+"元");
				index.limitView.setText("按日付息");
				index.minAmount.setText("100元起购");
				index.goBtn.setText("立即买入");
				index.goBtn.setBackgroundResource(R.drawable.button_shape_orange);
				index.goBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Clicks within 1000 ms of index.lastClick are ignored; this branch
						// updates lastClick only where it opens the investment screen directly.
						if(System.currentTimeMillis()-index.lastClick>1000){
							if(index.custId!=null && !index.custId.equals("")){
								if(index.status!=null&&index.status.equals("1")){
									// A sybType other than "1" means the opening state is not
									// known locally, so typeRunnable asks the server and handler
									// case 0 decides where to go.
									if(!index.sybType.equals("1")){
										new typeRunnable().start();
									}else{
										Intent intent = new Intent();
										intent.setClass(index, SybInvActivity.class);
										index.startActivity(intent);
										index.activity.makeBg();
										index.lastClick = System.currentTimeMillis();
									}
								}else{
									showDialog(index);
								}
							}else{
								index.activity.makeBg();
								Intent intent = new Intent();
								intent.putExtra("loginFlag", 2);
								intent.setClass(index, LoginNewActivity.class);
								index.startActivity(intent);
							}
						}
					}
				});
				//圆环点击事件
				index.roundAllView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Ring tap opens the product list without any login or status check.
						if(System.currentTimeMillis()-index.lastClick>1000){
							Intent intent = new Intent();
							try {
								intent.setClass(index, SybPrjListActivity.class);
								index.startActivity(intent);
								index.lastClick = System.currentTimeMillis();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	//标识symbol为常规标，跳转为项目投资主页
			}else if(type.equals("2")){
				// Type "2" reads index 0 as prjId, 1 buyers, 2 available amount, 3 base rate, 4
				// term, 5 earned total, 6 progress, 7 term unit and 8 bonus rate.
				int color = -14256410;
				index.circle.setCricleProgressColor(color);
				index.progressText.setTextColor(color);
				index.proPerView.setTextColor(color);
				index.rateView.setTextColor(color);
				index.proDayView.setTextColor(color);
				// toPlainString avoids exponent notation before formatting, e.g. a value parsed
				// from "1.2E+7" becomes "12000000".
				String res = new BigDecimal(json.get(5).toString()).toPlainString();
				index.proDayView.setText("为会员赚取"+PublicClass.changeNum(res)+"元");
				// numAll and num both get the progress value from index 6, e.g. "45" sets both to
				// 45.
				index.numAll = Integer.parseInt(json.get(6).toString());
				index.num = Integer.parseInt(json.get(6).toString());
				index.proPerView.setText(json.get(1).toString());
				index.proPerViewText.setText("人已购买");
				String rateRes = json.get(3).toString();
				String ratePlus = json.get(8).toString();
				// The display text appends a non-zero bonus, e.g. base "8.5" and bonus "1" show
				// "8.5+1", while bonus "0" shows just "8.5".
				if(!ratePlus.equals("0") && !ratePlus.equals("")){
					rateRes+="+"+ratePlus;
				}
				// The numeric sum goes to the investment screen, e.g. 8.5 + 1 gives "9.5"; rate
				// and ratePlus are captured locals, so unlike json they keep this call's values.
				String rate = ""+(Double.parseDouble(json.get(3).toString()) + Double.parseDouble(ratePlus)); 
				index.rateView.setText(rateRes);
				index.limitView.setTextColor(index.getResources().getColor(R.drawable.textGrey));
				index.goBtn.setText("立即投资");
				index.progressFlag.setVisibility(View.VISIBLE);
				// A unit value of "3" labels the term in days; any other value labels it in
				// months.
				if(json.get(7).toString().equals("3")){
					index.limitView.setText("期限"+json.get(4).toString()+"天");
				}else{
					index.limitView.setText("期限"+json.get(4).toString()+"个月");
				}
				index.amountView.setText("可投"+json.get(2).toString()+"元");
				index.goBtn.setBackgroundResource(R.drawable.button_shape);

				index.roundAllView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(System.currentTimeMillis()-index.lastClick>1000){
							Intent intent = new Intent();
							try {
								// Passes only prjId to the detail screen, read from json at tap
								// time.
								intent.putExtra("prjId", json.get(0).toString());
								intent.setClass(index, PrjInfoMainActivity.class);
								index.startActivity(intent);
								index.lastClick = System.currentTimeMillis();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				index.goBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The buy flow requires a non-empty custId (else login with flag 2) and
						// status "1" (else the account dialog), then passes prjId, unit, combined
						// rate, term and bonus to the investment screen.
						if(System.currentTimeMillis()-index.lastClick>1000){
							if(index.custId!=null && !index.custId.equals("")){
								if(index.status!=null&&index.status.equals("1")){
									Intent intent = new Intent();
									try {
										intent.putExtra("prjId", json.get(0).toString());
										intent.putExtra("sta", json.get(7).toString());
										intent.putExtra("rate", rate);
										intent.putExtra("month", json.get(4).toString());
										intent.putExtra("ratePlus", ratePlus);
										intent.setClass(index, PrjInvActivity.class);
										index.startActivity(intent);
										index.activity.makeBg();
										index.lastClick = System.currentTimeMillis();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									showDialog(index);
								}
							}else{
								index.activity.makeBg();
								Intent intent = new Intent();
								intent.putExtra("loginFlag", 2);
								intent.setClass(index, LoginNewActivity.class);
								index.startActivity(intent);
							}
						}
					}
				});
	//标识为新手标，产品逻辑与常规标一致					
			}else if(type.equals("6")){
				// Type "6" uses the same index layout and click behaviour as type "2"; only the
				// colour and button background differ.
				int color = -10369314;
				index.circle.setCricleProgressColor(color);
				index.progressText.setTextColor(color);
				index.proPerView.setTextColor(color);
				index.rateView.setTextColor(color);
				index.proDayView.setTextColor(color);
				BigDecimal db = new BigDecimal(json.get(5).toString());
				String res = db.toPlainString();
				index.proDayView.setText("为会员赚取"+PublicClass.changeNum(res)+"元");
				index.numAll = Integer.parseInt(json.get(6).toString());
				index.num = Integer.parseInt(json.get(6).toString());
				index.proPerView.setText(json.get(1).toString());
				index.proPerViewText.setText("人已购买");
				String rateRes = json.get(3).toString();
				String ratePlus = json.get(8).toString();
				if(!ratePlus.equals("0") && !ratePlus.equals("")){
					rateRes+="+"+ratePlus;
				}
				String rate = ""+(Double.parseDouble(json.get(3).toString()) + Double.parseDouble(ratePlus)); 
				index.rateView.setText(rateRes);
				index.limitView.setTextColor(index.getResources().getColor(R.drawable.textGrey));
				index.goBtn.setText("立即投资");
				index.progressFlag.setVisibility(View.VISIBLE);
				if(json.get(7).toString().equals("3")){
					index.limitView.setText("期限"+json.get(4).toString()+"天");
				}else{
					index.limitView.setText("期限"+json.get(4).toString()+"个月");
				}
				index.amountView.setText("可投"+json.get(2).toString()+"元");
				index.goBtn.setBackgroundResource(R.drawable.button_shape_light_blue);

				index.roundAllView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(System.currentTimeMillis()-index.lastClick>1000){
							Intent intent = new Intent();
							try {
								intent.putExtra("prjId", json.get(0).toString());
								intent.setClass(index, PrjInfoMainActivity.class);
								index.startActivity(intent);
								index.lastClick = System.currentTimeMillis();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				index.goBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(System.currentTimeMillis()-index.lastClick>1000){
							if(index.custId!=null && !index.custId.equals("")){
								if(index.status!=null&&index.status.equals("1")){
									Intent intent = new Intent();
									try {
										intent.putExtra("prjId", json.get(0).toString());
										intent.putExtra("sta", json.get(7).toString());
										intent.putExtra("rate", rate);
										intent.putExtra("month", json.get(4).toString());
										intent.putExtra("ratePlus", ratePlus);
										intent.setClass(index, PrjInvActivity.class);
										index.startActivity(intent);
										index.activity.makeBg();
										index.lastClick = System.currentTimeMillis();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									showDialog(index);
								}
							}else{
								index.activity.makeBg();
								Intent intent = new Intent();
								intent.putExtra("loginFlag", 2);
								intent.setClass(index, LoginNewActivity.class);
								index.startActivity(intent);
							}
						}
					}
				});
	//标识为转让标，点击圆环、圆环下方、跳转为转让详情
			}else if(type.equals("3")){
				// Type "3" reads index 0 as prjId, 1 batchId, 2 investId, 3 status number, 4 base
				// rate, 5 term, 6 available amount, 7 member count, 8 discount rate, 9 progress
				// and 10 bonus rate.
				int color = -13852598;
				index.circle.setCricleProgressColor(color);
				index.progressText.setTextColor(color);
				index.proPerView.setTextColor(color);
				index.rateView.setTextColor(color);
				index.proDayView.setTextColor(color);
				index.circle.setCricleProgressColor(color);
				index.proDayView.setText("已有"+json.get(7).toString()+"名会员通过平台转让");
				index.progressFlag.setVisibility(View.VISIBLE);
				index.numAll = Integer.parseInt(json.get(9).toString());
				index.num = Integer.parseInt(json.get(9).toString());
				// Index 3 does double duty: "3" selects a day term here, and below "1", "2" or
				// anything else selects the repayment label.
				if(json.get(3).toString().equals("3")){
					index.limitView.setText("期限"+json.get(5).toString()+"天");
				}else{
					index.limitView.setText("期限"+json.get(5).toString()+"个月");
				}
				index.proPerViewText.setText("折让率");
				index.limitView.setTextColor(index.getResources().getColor(R.drawable.textGrey));
				// The discount rate is shown with a "%" suffix, e.g. "2.5" becomes "2.5%".
				index.proPerView.setText(json.get(8).toString()+"%");
				String rateRes = json.get(4).toString();
				String ratePlus = json.get(10).toString();
				if(!ratePlus.equals("0") && !ratePlus.equals("")){
					rateRes+="+"+ratePlus;
				}
				index.rateView.setText(rateRes);
				index.goBtn.setText("立即投资");
				if(json.get(3).toString().equals("1")){
					index.minAmount.setText("等额本息");
				}else if(json.get(3).toString().equals("2")){
					index.minAmount.setText("50元起购");
				}else{
					index.minAmount.setText("利随本清");
				}
				index.amountView.setText("可投"+json.get(6).toString()+"元");
				index.goBtn.setBackgroundResource(R.drawable.button_shape_green);

				//圆环点击事件
				index.roundAllView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(System.currentTimeMillis()-index.lastClick>1000){
							Intent intent = new Intent();
							try {
								// The transfer detail screen needs all four identifiers, each read
								// from json at tap time.
								intent.putExtra("investId", json.get(2).toString());
								intent.putExtra("batchId", json.get(1).toString());
								intent.putExtra("prjId", json.get(0).toString());
								intent.putExtra("invStatusNo", json.get(3).toString());
								intent.setClass(index, TransferInfoMainActivity.class);
								index.startActivity(intent);
								index.lastClick = System.currentTimeMillis();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				//立即加入跳转
				index.goBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(System.currentTimeMillis()-index.lastClick>1000){
							// Same login and status gate as the other buy buttons, but it opens
							// the transfer investment screen with the same four identifiers as the
							// detail tap.
							if(index.custId!=null && !index.custId.equals("")){
								if(index.status!=null&&index.status.equals("1")){
									Intent intent = new Intent();
									try {
										intent.putExtra("investId", json.get(2).toString());
										intent.putExtra("batchId", json.get(1).toString());
										intent.putExtra("prjId", json.get(0).toString());
										intent.putExtra("invStatusNo", json.get(3).toString());
										intent.setClass(index, TransferInvActivity.class);
										index.startActivity(intent);
										index.activity.makeBg();
										index.lastClick = System.currentTimeMillis();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else{
									showDialog(index);
								}
							}else{
								index.activity.makeBg();
								Intent intent = new Intent();
								intent.putExtra("loginFlag", 2);
								intent.setClass(index, LoginNewActivity.class);
								index.startActivity(intent);
							}
						}
					}
				});
			}else if(type.equals("5")){//待发布
				//得到项目编号
				final String prjIdNum = json.get(0).toString();
				//开标时间
				final String timeDfb = json.get(4).toString().substring(11,16);
				// Type "5" reads index 0 as prjId, 1 amount, 2 rate, 3 term, 4 open time, 6 term
				// unit and 7 bonus; the open time must hold "HH:mm" at characters 11 to 15, as in
				// a "yyyy-MM-dd HH:mm:ss" layout, or substring throws.
				index.timeImg.setVisibility(View.VISIBLE);
				index.timeText.setVisibility(View.VISIBLE);
				//本地存储的已提醒项目编号，用做判定
				if(!(index.sharedPreferences.getString(prjIdNum, "")).equals("")){
					// Any non-empty preference value stored under the project id means a reminder
					// is set; the toggle below writes "1" or "".
					index.timeText.setText("已提醒");
					index.timeText.setTextColor(0xff999999);
					index.timeImg.setBackgroundResource(R.drawable.logo_time_gray);
				}else{
					index.timeText.setText("提醒我");
					index.timeText.setTextColor(0xff2676e6);
					index.timeImg.setBackgroundResource(R.drawable.logo_time);
				}
				// Counters are zeroed, so the ring shows no progress for a project that is not yet
				// open.
				int color = 0xff999999;
				index.circle.setCricleProgressColor(color);
				index.progressText.setTextColor(color);
				index.proPerView.setTextColor(color);
				index.proPerView.setText("0");
				index.rateView.setTextColor(color);
				index.proDayView.setTextColor(color);
				index.circle.setCricleProgressColor(color);
				index.numAll = 0;
				index.num = 0;
				index.progressFlag.setVisibility(View.VISIBLE);
				if(json.get(6).toString().equals("3")){
					index.limitView.setText("期限"+json.get(3).toString()+"天");
				}else{
					index.limitView.setText("期限"+json.get(3).toString()+"个月");
				}
				index.proPerViewText.setText("人已购买");
				String rateRes = json.get(2).toString();
				String ratePlus = json.get(7).toString();
				if(!ratePlus.equals("0") && !ratePlus.equals("")){
					rateRes+="+"+ratePlus;
				}
				index.rateView.setText(rateRes);
				index.amountView.setText("可投"+json.get(1).toString()+"元");
				index.goBtn.setBackgroundResource(R.drawable.textGrey);
				index.goBtn.setText("分享给好友");
				index.proDayView.setText("开标时间:"+json.get(4).toString());
				
				//提醒事件
				index.prjTx.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Each tap toggles the reminder, using the preference entry as the only
						// record of whether an alarm exists.
						if(index.sharedPreferences.getString(prjIdNum, "").equals("")){
							Intent intent=new Intent(index, AlarmReceiver.class);
							// The request code is the project id's hashCode and the intent targets
							// the same receiver as in the cancel path, so both paths resolve to
							// the same PendingIntent and cancel removes this project's alarm.
							PendingIntent sender =PendingIntent.getBroadcast(index, prjIdNum.hashCode(), intent, 0);
							long systemTime = System.currentTimeMillis();
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(System.currentTimeMillis());
							// The zone is switched before the fields are set, so hour and minute
							// are interpreted as GMT+8 wall-clock time.
							calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
							// Fires three minutes before the open time; Calendar is lenient by
							// default, so for "10:02" the minute becomes -1 and resolves to 09:59.
							calendar.set(Calendar.MINUTE, Integer.parseInt(timeDfb.substring(3, 5))-3);
							calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeDfb.substring(0, 2)));
							calendar.set(Calendar.SECOND, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							long selectTime = calendar.getTimeInMillis();
							// If today's trigger time has passed, the alarm moves one day ahead,
							// e.g. a 09:57 trigger checked at 11:00 fires at 09:57 the next day.
							if(systemTime > selectTime) {
							calendar.add(Calendar.DAY_OF_MONTH, 1);
							calendar.getTimeInMillis();
							}
							AlarmManager manager = (AlarmManager) index.getSystemService(Context.ALARM_SERVICE);
							// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm
							// is due.
							manager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), sender);
							// UI and preference change together so the label stays consistent with
							// the stored state on the next setData.
							index.timeText.setText("已提醒");
							index.timeText.setTextColor(0xff999999);
							index.timeImg.setBackgroundResource(R.drawable.logo_time_gray);
							//存储本地已提醒项目编号
							index.editor.putString(prjIdNum, "1");
							index.editor.commit();
						}else{
							//取消提醒
							Intent intent=new Intent(index, AlarmReceiver.class);
							// Rebuilt with the same receiver and request code so that cancel
							// matches the alarm created above.
							PendingIntent sender =PendingIntent.getBroadcast(index, prjIdNum.hashCode(), intent, 0);
							AlarmManager am = (AlarmManager)index.getSystemService(Context.ALARM_SERVICE);   
							am.cancel(sender);
							index.timeText.setText("提醒我");
							index.timeText.setTextColor(0xff2676e6);
							index.timeImg.setBackgroundResource(R.drawable.logo_time);
							//清除本地已提醒项目编号
							index.editor.putString(prjIdNum, "");
							// Writing "" rather than removing the key still counts as not
							// reminded, because the checks above treat an empty value as unset.
							index.editor.commit();
						}
					}
				});
				
				//点击跳转项目详情
				index.roundAllView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Ring tap opens the project detail even before the project opens.
						if(System.currentTimeMillis()-index.lastClick>1000){
							Intent intent = new Intent();
							try {
								intent.putExtra("prjId", json.get(0).toString());
								intent.setClass(index, PrjInfoMainActivity.class);
								index.startActivity(intent);
								index.lastClick = System.currentTimeMillis();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				//分享事件
				String amount = json.get(1).toString();
				// Amounts of 10000 and above are passed through PublicClass.moneyDouble and given
				// the "万" suffix; smaller amounts are used as received.
				if(Double.parseDouble(amount)>=10000){
					amount = PublicClass.moneyDouble(amount)+"万";
				}
				// The share link, title and image path are all keyed by the prjId at index 0.
				String url = "http://www.invest.example/project_waitForShare.action?c.prjId="+ json.get(0).toString()+"&c.mobileType=android";
				
				// 授权时禁用SSO
				index.oksWait.disableSSOWhenAuthorize();

				// title标题
				index.oksWait.setTitle("鼎盛通"+amount+"元投资项目发布预告");
				// titleUrl是标题的网络链接
				index.oksWait.setTitleUrl(url);
				// text是分享文本
				index.oksWait.setText("鼎盛通"+amount+"元投资项目发布预告");
				// 分享图片的网络地址
				index.oksWait.setImageUrl("http://static.invest.example/project_img/"+json.get(0).toString()+"/"+json.get(0).toString()+".jpg");
				// url是分享链接
				index.oksWait.setUrl(url);
				// site是分享此内容的网站名称
				index.oksWait.setSite(index.getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				index.oksWait.setSiteUrl(url);
				
				//添加自定义分享回调
				index.oksWait.setCallback(new OneKeyShareCallback(index.custId,json.get(0).toString(),index));
				
				index.goBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(System.currentTimeMillis()-index.lastClick>1000){
							// Opens the preconfigured share panel, with only the debounce and no
							// login check; lastClick is not updated here.
							index.oksWait.show(index);
						}	
					}
				});
			}else if(type.equals("7")){
	//标识为敬请期待，点击圆环下方功能按钮均跳转项目详情页
				int color = 0xff999999;
				// Type "7" reads the same indexes as type "5", but both the ring and the button
				// open the project detail screen.
				index.circle.setCricleProgressColor(color);
				index.progressText.setTextColor(color);
				index.proPerView.setTextColor(color);
				index.proPerView.setText("0");
				index.rateView.setTextColor(color);
				index.proDayView.setTextColor(color);
				index.circle.setCricleProgressColor(color);
				index.numAll = 0;
				index.num = 0;
				index.progressFlag.setVisibility(View.VISIBLE);
				if(json.get(6).toString().equals("3")){
					index.limitView.setText("期限"+json.get(3).toString()+"天");
				}else{
					index.limitView.setText("期限"+json.get(3).toString()+"个月");
				}
				index.proPerViewText.setText("人已购买");
				String rateRes = json.get(2).toString();
				String ratePlus = json.get(7).toString();
				if(!ratePlus.equals("0") && !ratePlus.equals("")){
					rateRes+="+"+ratePlus;
				}
				index.rateView.setText(rateRes);
				index.amountView.setText("可投"+json.get(1).toString()+"元");
				index.goBtn.setBackgroundResource(R.drawable.textGrey);
				index.goBtn.setText("敬请期待");
				index.proDayView.setText("开标时间:"+json.get(4).toString());

				index.roundAllView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(System.currentTimeMillis()-index.lastClick>1000){
							Intent intent = new Intent();
							try {
								intent.putExtra("prjId", json.get(0).toString());
								intent.setClass(index, PrjInfoMainActivity.class);
								index.startActivity(intent);
								index.lastClick = System.currentTimeMillis();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				
				//立即加入跳转
				index.goBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if(System.currentTimeMillis()-index.lastClick>1000){
							Intent intent = new Intent();
							try {
								intent.putExtra("prjId", json.get(0).toString());
								intent.setClass(index, PrjInfoMainActivity.class);
								index.startActivity(intent);
								index.lastClick = System.currentTimeMillis();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}else if(type.equals("4")){
			}
		} catch (Exception e) {
			// Any JSON, parse or index error ends setData here, leaving views partly updated and
			// listeners from the previous call in place.
			e.printStackTrace();
		}
	}
	
	/**
	 * Grid positions follow the order of itemTexts, so reordering that array changes which action
	 * each cell triggers.
	 */
	public void setAdapter(GridView gridView){
		gridView.setAdapter(getAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// One shared debounce: lastClick is refreshed at the end of every accepted tap,
				// whatever the position.
				if(System.currentTimeMillis()-index.lastClick>1000){
					// Position 8 opens the points mall without a login check.
					if(position==8){//益米商城
						Intent intent = new Intent();
						intent.setClass(index, IntegralIndexActivity.class);
						index.startActivity(intent);
					}else if(position==0){
						// Position 0 switches the host to tab 0 instead of starting an activity.
						index.activity.setTab(0);
					}else if (position==7) {//绑定
						//判断用户是否已登录
						if(index.custId!=null && !index.custId.equals("")){
							//判断微信标识符，判定是否有绑定过微信
							if(index.wxFlag!=null && index.wxFlag.equals("1")){
								//证明已经完成绑定
								if((index.status!=null && !index.status.equals("")) && !index.status.equals("0")){
									Toast.makeText(index, "您已经绑定过资金账户~", 1000).show();
								}else{//未绑定，弹框
									showDialog(index);
								}
							}else{
								//判断是否已经绑定过微信
								if(index.unionId!=null && !index.unionId.equals("0")){
									Toast.makeText(index, "您已经绑定过微信~", 1000).show();
								}else{
									//否则触发微信绑定
									Platform weixin = ShareSDK.getPlatform(index, Wechat.NAME);
									// Clearing the stored WeChat account forces a fresh
									// authorization, so showUser returns current profile data to
									// psl.
									weixin.removeAccount(true);
									authorize(weixin);
								}
							}
						}else{//未登录，弹出登陆页
							index.activity.makeBg();
							Intent intent = new Intent();
							intent.putExtra("loginFlag", 4);
							intent.setClass(index, LoginNewActivity.class);
							index.startActivity(intent);
						}
					}else if (position==2) {//待发布
						Intent intent = new Intent();
						intent.setClass(index, WaitPrjActivity.class);
						index.startActivity(intent);
					}else if (position==6) {//分享
						// Share, withdraw, savings product and recharge all require login and
						// status "1"; each sends a different loginFlag value (2, 3, 4 or 5) to the
						// login screen.
						if(index.custId!=null && !index.custId.equals("")){
							if(index.status!=null&&index.status.equals("1")){
								index.oks.show(index);
							}else{
								showDialog(index);
							}
						}else{
							index.activity.makeBg();
							Intent intent = new Intent();
							intent.putExtra("loginFlag", 2);
							intent.setClass(index, LoginNewActivity.class);
							index.startActivity(intent);
						}
					}else if(position==4){//取现
						if(index.custId!=null && !index.custId.equals("")){
							if(index.status!=null&&index.status.equals("1")){
								Intent intent = new Intent();
								intent.putExtra("webTitle", "取现");
								// The withdraw page receives the customer id, login name and
								// password as query parameters.
								intent.putExtra("webUrl", "https://www.invest.example/fnc_showTakeMoney.action?c.custId="+ index.custId + "&cust.loginId="+ index.userName + "&cust.password="+index.psw+"&c.mobileType=android");
								intent.setClass(index, WebUsualActivity.class);
								index.startActivity(intent);
							}else{
								showDialog(index);
							}
						}else{
							index.activity.makeBg();
							Intent intent = new Intent();
							intent.putExtra("loginFlag", 3);
							intent.setClass(index, LoginNewActivity.class);
							index.startActivity(intent);
						}
					}else if(position==1){//生利宝
						if(index.custId!=null && !index.custId.equals("")){
							if(index.status!=null&&index.status.equals("1")){
								Intent intent = new Intent();
								intent.setClass(index, MySlbActivity.class);
								index.startActivity(intent);
							}else{
								showDialog(index);
							}
						}else{
							index.activity.makeBg();
							Intent intent = new Intent();
							intent.putExtra("loginFlag", 4);
							intent.setClass(index, LoginNewActivity.class);
							index.startActivity(intent);
						}
					}else if(position==3){//充值
						if(index.custId!=null && !index.custId.equals("")){
							if(index.status!=null&&index.status.equals("1")){
									Intent intent = new Intent();
									intent.setClass(index, RechargeActivity.class);
									index.startActivity(intent);
							}else{
								showDialog(index);
							}
						}else{
							index.activity.makeBg();
							Intent intent = new Intent();
							intent.putExtra("loginFlag", 5);
							intent.setClass(index, LoginNewActivity.class);
							index.startActivity(intent);
						}
					}else if(position==5){//新手指引
						// Position 5 opens the beginner guide without any login check.
						Intent intent = new Intent();
						intent.putExtra("webTitle", "新手指引");
						intent.putExtra("webUrl", "http://www.invest.example/new/index.jsp");
						intent.setClass(index, WebUsualActivity.class);
						index.startActivity(intent);
					}
					index.lastClick = System.currentTimeMillis();
				}
			}
			
		});
	}
	
	//处理后台线程返回的消息
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// Case 0 carries typeRunnable's response body: exactly "1" marks the product as
				// opened in preferences; any other body is used as the URL of the opening page.
				if(msg.obj.toString().equals("1")){
					index.editor.putString("sybType", "1");
					index.editor.commit();
					try {
						Intent intent = new Intent();
						intent.setClass(index, SybInvActivity.class);
						index.startActivity(intent);
						index.activity.makeBg();
						index.lastClick = System.currentTimeMillis();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					index.editor.putString("sybType", "0");
					index.editor.commit();
					Intent intent = new Intent();
					intent.putExtra("webUrl", msg.obj.toString());
					intent.setClass(index, OpenSybActivity.class);
					index.startActivity(intent);
				}
				break;
			case 1:
				// Message 1 is both the delayed lock from setData and the failure signal from the
				// worker threads, so a failed request also disables pager scrolling.
				index.viewPager.setScanScroll(false);
				break;
			case 3://微信登陆回调
				if (msg.obj instanceof Map) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
					// The nickname is URL-encoded twice with the platform default charset, e.g. a
					// space becomes "+" and then "%2B"; bindRunnable later replaces remaining raw
					// spaces with "%20".
					wxUrl = "&c.openId="+res.get("openid") + "&c.nickName="
							+ URLEncoder.encode(URLEncoder.encode(res.get("nickname").toString().trim()))
							+ "&c.city="+res.get("city") + "&c.headImgUrl="
							+ res.get("headimgurl") + "&c.province="
							+ res.get("province") + "&c.sex="+res.get("sex")+"&c.unionId="
							+ res.get("unionid");
					// unionId is stored before the bind request starts, because wxCheckRunnable
					// later reads it from the activity.
					index.unionId = res.get("unionid").toString();
					//后台自动异步跳转，绑定或注册微信信息
					new bindRunnable().start();
				}
				break;
			case 4://微信绑定结果
				// Success is detected only by the substring "成功" in the response body; a success
				// starts the subscription check.
				if(msg.obj.toString().indexOf("成功")>-1){
					Toast.makeText(index, "微信绑定成功", 1000).show();
					//进行微信状态校验
					new wxCheckRunnable().start();
				}else{
					// A failure body is split on "@" and the third part is shown, e.g. "x@y@msg"
					// shows "msg"; fewer than two "@" throws an index exception.
					String[] res = msg.obj.toString().split("@");
					Toast.makeText(index, res[2], 1000).show();
				}
				break;
			case 5:
				if(msg.obj.toString().equals("1")){
					index.editor.putString("sybType", "1");
					index.editor.commit();
					try {
						Intent intent = new Intent();
						intent.setClass(index, AutoInvestActivity.class);
						index.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					index.editor.putString("sybType", "0");
					index.editor.commit();
					Intent intent = new Intent();
					intent.putExtra("webUrl", msg.obj.toString());
					intent.putExtra("sybFlag", "auto");
					intent.setClass(index, OpenSybActivity.class);
					index.startActivity(intent);
				}
				break;
			}
		}
		
	};

	//显示对话框
	public void showDialog(Context context){
		// Copied into a final local so the button listener can use the caller's context.
		final Context ctx=context;
		android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(context);
		builder.setTitle("提示");
		// wxFlag "1" leads to identity check, any other value to account opening; the message and
		// the target are chosen by the same test.
		if(index.wxFlag!=null&&index.wxFlag.equals("1")){
			builder.setMessage("您还未绑定平台账号");
		}else{
			builder.setMessage("立即开通资金账户");
		}
		builder.setPositiveButton("开通", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// wxFlag is read again when the button is pressed, so a change after the dialog
				// opened changes the target.
				if(index.wxFlag!=null&&index.wxFlag.equals("1")){
					Intent intent=new Intent();
					intent.setClass(ctx, CheckIdActivity.class);
					ctx.startActivity(intent);
				}else{
					Intent intent=new Intent();
					intent.setClass(ctx, OpenAccountActivity.class);
					ctx.startActivity(intent);
				}
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	//弹出提示
	private void showTo(Context context) {
		Toast.makeText(context, "暂无待发布项目，敬请期待", 1000).show();
	}
	
	//定义适配器样式，设定图片
	@SuppressWarnings("deprecation")
	private ListAdapter getAdapter() {
		// PublicClass.ifIndate() picks one of three icon sets; each must have exactly as many
		// entries as itemTexts, or the loop below goes out of bounds.
		int[] itemImages = null;
		if(PublicClass.ifIndate().equals("1")){
			itemImages = new int[]{R.drawable.year_icon_1,R.drawable.year_icon_2,R.drawable.year_icon_3,R.drawable.year_icon_4,R.drawable.year_icon_5,R.drawable.year_icon_6,R.drawable.year_icon_7,R.drawable.year_icon_8,R.drawable.year_icon_9};
		}else if(PublicClass.ifIndate().equals("2")){
			itemImages = new int[]{R.drawable.love_icon_1,R.drawable.love_icon_2,R.drawable.love_icon_3,R.drawable.love_icon_4,R.drawable.love_icon_5,R.drawable.love_icon_6,R.drawable.love_icon_7,R.drawable.love_icon_8,R.drawable.love_icon_9};
		}else{
			itemImages = new int[]{R.drawable.menu_2,R.drawable.menu_6,R.drawable.menu_9,R.drawable.menu_7,R.drawable.menu_5,R.drawable.menu_10,R.drawable.menu_12,R.drawable.menu_14,R.drawable.menu_13};
		}
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Each map pairs a title with its icon id at the same index, so the two arrays must stay
		// in matching order.
		for (int i = 0; i < itemTexts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", itemTexts[i]);// 按序存值

			map.put("itemImage", itemImages[i]);// 添加图像资源的ID
			list.add(map);
		}
		// Maps the "itemText" key to R.id.image_text and "itemImage" to R.id.imageView in each
		// index_item cell.
		SimpleAdapter simpleAdapter = new SimpleAdapter(index, list,
				R.layout.index_item,
				// 数据来源 的map对应
				new String[] { "itemText", "itemImage" },

				// 分别对应view的id
				new int[] { R.id.image_text, R.id.imageView });
		return simpleAdapter;
	}
	
	/**
	 * Receives the WeChat user profile requested by authorize and forwards it to the handler as
	 * message 3.
	 */
	PlatformActionListener psl = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			// Errors are only printed; the user gets no message and no state changes.
			t.printStackTrace();
		}
		
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			//解析用户信息
			Message msg = new Message();
			// The profile map goes through the handler so that building wxUrl and starting the
			// bind thread happen on the handler's thread.
			msg.what = 3;
			msg.obj = res;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
		}
	};
	private void authorize(Platform plat) {
		// The listener must be attached before showUser, or the profile result would not reach
		// psl.
		plat.setPlatformActionListener(psl);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		// 获取用户资料
		plat.showUser(null);
	}
	
	//微信用户信息参数
	public String wxUrl;
	
	//显示微信绑定对话框
	private void showWxDialog(Context context){
		android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(context);
		builder.setTitle("提示");
		if(index.wxFlag!=null&&index.wxFlag.equals("1")){
			builder.setMessage("您还未绑定平台账号");
		}else{
			builder.setMessage("立即开通资金账户");
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(index.wxFlag!=null&&index.wxFlag.equals("1")){
					Intent intent=new Intent();
					intent.setClass(index, CheckIdActivity.class);
					index.startActivity(intent);
				}else{
					Intent intent=new Intent();
					intent.setClass(index, OpenAccountActivity.class);
					index.startActivity(intent);
				}
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	//绑定微信后直接进行后台绑定
	private class bindRunnable extends Thread{
		@Override
		public void run() {
			try {
				// Appends wxUrl to the customer id, so handler case 3 must have set wxUrl before
				// this thread starts.
				HttpGet httpRequest = new HttpGet(
						"http://www.invest.example/register_userBindWeiXin.action?c.custId="
								+ index.custId + wxUrl.replaceAll(" ", "%20")+"&c.mobileType=android");

				// Only the connection timeout is set, at 10000 ms.
				HttpClient httpclient = new DefaultHttpClient();
				// 请求超时
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// The whole response body is passed on as text; handler case 4 interprets it.
				String json = EntityUtils.toString(httpResponse.getEntity());
				
				Message msg = new Message();
				msg.what = 4;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Any exception posts message 1, so a failed bind only locks the pager and shows
				// no toast.
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	//查询开通状态，结果交由handler判定
	private class typeRunnable extends Thread{
		@Override
		public void run() {
			try {
				// Queries the opening state for the current custId; handler case 0 treats a body
				// of "1" as opened and anything else as a URL.
				HttpGet httpRequest = new HttpGet(
						"http://www.invest.example/project_openAutoInvestPlan.action?c.custId="
								+ index.custId+"&c.mobileType=android");

				HttpClient httpclient = new DefaultHttpClient();
				// 请求超时
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String json = EntityUtils.toString(httpResponse.getEntity());
				
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				// Posting to the handler moves the result back to its thread, where starting
				// activities and writing preferences take place.
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	private class autoRunnable extends Thread{
		@Override
		public void run() {
			try {
				HttpGet httpRequest = new HttpGet(
						"http://www.invest.example/project_openAutoInvestPlan.action?c.custId="
								+ index.custId+"&c.mobileType=android");

				HttpClient httpclient = new DefaultHttpClient();
				// 请求超时
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String json = EntityUtils.toString(httpResponse.getEntity());
				
				Message msg = new Message();
				msg.what = 5;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	//回传微信关注信息
	public class wxCallBackRunnable extends Thread{
		@Override
		public void run() {
			try {
				// Reports unionId and openId from the activity; wxCheckRunnable assigns openId
				// just before starting this thread.
				HttpGet httpRequest = new HttpGet(
						"http://www.invest.example/register_weiXinUnAttation.action?c.unionId="
								+ index.unionId + "&c.openId=" + index.openId+"&c.mobileType=android");

				HttpClient httpclient = new DefaultHttpClient();
				// 请求超时
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// The body is read and discarded; only the side effect of the request is used.
				EntityUtils.toString(httpResponse.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//验证微信状态
	public class wxCheckRunnable extends Thread{
		@Override
		public void run() {
			try {
				// Uses the host in Constant.wxIp and the unionId stored by handler case 3.
				HttpGet httpRequest = new HttpGet(
						Constant.wxIp + "/wxUserIsSubscribe!verifyUserSubscribe.action?unionid="
								+ index.unionId+"&c.mobileType=android");

				HttpClient httpclient = new DefaultHttpClient();
				// 请求超时
				httpclient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String json = EntityUtils.toString(httpResponse.getEntity());
				//返回数据为openId时回传
				//如果为0，未关注；为-1，返回异常
				if(!(json.equals("0")||json.equals("-1"))){
					// Any body other than "0" or "-1" is stored as openId before
					// wxCallBackRunnable starts, since that thread reads it from the activity.
					index.openId = json;
					new wxCallBackRunnable().start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
