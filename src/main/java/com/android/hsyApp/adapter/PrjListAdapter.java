/*
 * Builds one row per project, with name, borrower, rate, amount, term, repayment method, a round
 * progress bar and a reminder toggle. Reminders are kept in the "hsy_parm" SharedPreferences under
 * the project id, where a non-empty value means a reminder is set. That value decides how the
 * toggle looks and whether a tap sets or cancels an alarm that broadcasts to AlarmReceiver.
 * Tapping elsewhere on the row opens PrjInfoMainActivity with the project id and the isNew flag. A
 * new row is inflated on every call.
 */
package com.android.hsyApp.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.RoundProgressBar;
import com.android.hsyApp.util.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 项目列表适配器
 */
public class PrjListAdapter extends BaseAdapter {
	private Context context; 		//运行上下文
	private List<HashMap<String, Object>> data;
	
	//获得配置文件对象
	private SharedPreferences mySharedPreferences;
	//获得配置文件编辑对象
	public SharedPreferences.Editor editor;
	/**
	 * The preferences and editor are opened only here; the one-argument constructor leaves them
	 * and data null.
	 */
	public PrjListAdapter(Context context,List<HashMap<String, Object>> data) { 	//构造函数
		//获得配置文件对象
		mySharedPreferences= context.getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
		//获得配置文件编辑对象
		editor = mySharedPreferences.edit();
		
		this.context = context;
		this.data = data;
	}
	public PrjListAdapter(Context context) { 	//构造函数
		this.context = context;
	}
	@Override
	public int getCount() { 				//得到项目数量
		return data.size();
	}
	@Override
	public HashMap<String, Object> getItem(int position) { //得到项目
		HashMap<String, Object> obj = data.get(position);
		return obj;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		
		try {
			view = LayoutInflater.from(context).inflate(R.layout.prj_index_list, null); 		//对列表的view进行填充
			//编号
			final TextView prjId = (TextView)view.findViewById(R.id.prj_list_prj_id);
			//项目名称
			TextView prjName = (TextView)view.findViewById(R.id.prj_list_prj_name);
			//发标日期和时间
			TextView transferDate = (TextView)view.findViewById(R.id.prj_list_transfer_date);
			//借款人
			TextView comName = (TextView)view.findViewById(R.id.prj_list_com_name);
			//年化收益率
			TextView rate = (TextView)view.findViewById(R.id.prj_list_rate);
			//加息
			TextView ratePlusView = (TextView)view.findViewById(R.id.prj_list_rate_plus);
			//借款金额
			TextView loanAmount = (TextView)view.findViewById(R.id.prj_list_loan_amount);
			//借款期限（周期）,天标以天为单位
			TextView months = (TextView)view.findViewById(R.id.prj_list_months);
			//还款方式
			TextView invStatus = (TextView)view.findViewById(R.id.prj_list_inv_status);
			
			TextView monthText =  (TextView)view.findViewById(R.id.month_text);
			
			//新手判定图片
			ImageView juanImg = (ImageView)view.findViewById(R.id.juan_img);
			//新手专享判定
			ImageView youImg = (ImageView)view.findViewById(R.id.you_img);
			//提醒图标
			final ImageView timeImg = (ImageView)view.findViewById(R.id.prj_time_img);
			//提醒
			final TextView timeText = (TextView)view.findViewById(R.id.prj_time);
			//提醒区域
			View prjTx = view.findViewById(R.id.prj_tx);
			final TextView amount_dw = (TextView)view.findViewById(R.id.prj_list_loan_amount_dw);
			
			//百分比
			RoundProgressBar rp = (RoundProgressBar)view.findViewById(R.id.prj_list_percent);
			
			
			final String status = data.get(pos).get("status").toString();
			final String isNew = data.get(pos).get("isNew").toString();
			final String prjIdNum = data.get(pos).get("prj_id").toString();
			// Characters 11 to 15 of transfer_date are taken as "HH:mm", which the alarm code
			// later reads as hour (0–2) and minute (3–5). A shorter date throws here and ends the
			// filling early.
			final String timeDfb = data.get(pos).get("transfer_date").toString().substring(11, 16);
			final String priName = data.get(pos).get("prj_name").toString();
			// Only the part of the name before the first ":" is searched for the newcomer-priority
			// label.
			if(priName.split(":")[0].indexOf("新手优先")>-1){
				youImg.setVisibility(View.VISIBLE);
			}
			// percent must parse as an int; it sets the progress and chooses the overlay text.
			int percentInt = Integer.parseInt(data.get(pos).get("percent").toString());
			String text = "";
			if(percentInt<100){
				if(Long.valueOf(data.get(pos).get("time").toString()) > 0){
					text = "";
				}else{
					text = "";
				}
				
				// Below 100 the overlay stays empty, except for status "-1", which shows the
				// opening time and reveals the reminder icon and label.
				if(status.equals("-1")){
					text = timeDfb;
					timeImg.setVisibility(View.VISIBLE);
					timeText.setVisibility(View.VISIBLE);
				}
				 
				
			}else{
				// At 100 or more, statuses "5", "6" and "8" each give a one-character label; any
				// other status leaves the overlay empty.
				if(status.equals("5")){
					// --->满员
					text="满";
				}else if(status.equals("6")){
					// --->以后还
					text="还";
				}else if(status.equals("8")){
					// ---以后清
					text="清";
				}
			}
			
			
			
			// A missing or empty value for this project id means no reminder is set.
			if(!(mySharedPreferences.getString(prjIdNum, "").equals(""))){
				//得到数据
				timeText.setText("已提醒");
				timeText.setTextColor(0xff999999);
				timeImg.setBackgroundResource(R.drawable.logo_time_gray);
			}else{
				timeText.setText("提醒我");
				timeText.setTextColor(0xff2676e6);
				timeImg.setBackgroundResource(R.drawable.logo_time);
			}
			rp.setProgress(percentInt, text);
			prjId.setText(data.get(pos).get("prj_id").toString());
			prjName.setText(data.get(pos).get("prj_name").toString());
			transferDate.setText("开标日期:"+data.get(pos).get("transfer_date").toString().substring(0, 10));
			comName.setText(data.get(pos).get("com_name").toString());
			
			String rateRes = data.get(pos).get("rate").toString();
			String ratePlus = data.get(pos).get("rate_plus").toString();
			// The bonus rate is shown with "+" only when it is neither "0" nor empty; otherwise
			// the view keeps its layout text.
			if(!ratePlus.equals("0") && !ratePlus.equals("")){
				ratePlusView.setText("+"+ratePlus);
			}
			
			rate.setText(rateRes);
			
			// At 10000 or more, the amount text comes from PublicClass.moneyDouble and the unit
			// label is left as laid out. Below that, the raw value is shown and the unit label is
			// set to 元, so "5000" shows as "5000" with "元".
			if(Double.parseDouble(data.get(pos).get("loan_amount").toString())>=10000){
				loanAmount.setText(PublicClass.moneyDouble(data.get(pos).get("loan_amount").toString()));
			}else{
				loanAmount.setText(data.get(pos).get("loan_amount").toString());
				amount_dw.setText("元");
			}
			months.setText(data.get(pos).get("months").toString());
			String sta = data.get(pos).get("inv_status").toString();
			// Codes "1" to "5" choose the repayment label, and only "3" also switches the term
			// unit to days; any other code leaves the layout text.
			if(sta.equals("1")){
				invStatus.setText("等额本息");
			}else if(sta.equals("2")){
				invStatus.setText("按月付息到期还本");
			}else if(sta.equals("3")){
				monthText.setText("天");
				invStatus.setText("按日计息利随本清");
			}else if(sta.equals("4")){
				invStatus.setText("等本等息");
			}else if(sta.equals("5")){
				invStatus.setText("按月付息");
			}
			// This check runs after the code switch, so isNew "1" overrides the repayment label
			// and unit set there, whatever inv_status was.
			if(isNew.equals("1")){
				juanImg.setVisibility(View.VISIBLE);
				invStatus.setText("按日付息");
				monthText.setText("天");
			}
			
			
			prjTx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mySharedPreferences.getString(prjIdNum, "").equals("")){
						Intent intent = new Intent(context,AlarmReceiver.class);
						// The request code is taken from the project id, so each row has its
						// own PendingIntent and alarm.
						PendingIntent sender = PendingIntent.getBroadcast(context,prjIdNum.hashCode(), intent, 0);
						
						SystemClock.elapsedRealtime();
						
						long systemTime = System.currentTimeMillis();  
						
						Calendar calendar = Calendar.getInstance();  
						calendar.setTimeInMillis(System.currentTimeMillis());
						// Setting the zone after the time makes the hour and minute below GMT+8
						// wall-clock values, whatever the device's zone is.
						calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						
						// 开标前3分钟提醒
						calendar.set(Calendar.MINUTE, Integer.parseInt(timeDfb.substring(3,5))-3);  
						calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeDfb.substring(0,2)));  
						
						calendar.set(Calendar.SECOND, 0);  
						calendar.set(Calendar.MILLISECOND, 0);  
						long selectTime = calendar.getTimeInMillis();  
						// 如果当前时间大于设置的时间，那么就从第二天的设定时间开始  
						if(systemTime > selectTime) {  
						    // For example, at 15:00 with a "14:30" opening time, the alarm is set
						    // for 14:27 the next day.
						    calendar.add(Calendar.DAY_OF_MONTH, 1);  
						    calendar.getTimeInMillis();  
						}  
						AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
						// RTC_WAKEUP fires at that wall-clock time and wakes the device.
						am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
						
						timeText.setText("已提醒");
						timeText.setTextColor(0xff999999);
						timeImg.setBackgroundResource(R.drawable.logo_time_gray);
						// Storing "1" marks the reminder as set for later taps and for rows built
						// afterwards.
						editor.putString(prjIdNum, "1");
    					editor.commit(); 
					}else{
						// The same intent and request code rebuild a matching PendingIntent, which
						// lets cancel find the alarm set in the other branch.
						Intent intent = new Intent(context,AlarmReceiver.class);
						PendingIntent sender = PendingIntent.getBroadcast(context,prjIdNum.hashCode(), intent, 0);
						AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
						am.cancel(sender);
						// 取消提醒
						timeText.setText("提醒我");
						timeText.setTextColor(0xff2676e6);
						timeImg.setBackgroundResource(R.drawable.logo_time);
						// Storing "" puts the project back in the not-reminded state that this
						// listener and the row setup test for.
						editor.putString(prjIdNum, "");
    					editor.commit(); 
					}
						
					
				}
			});
			
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The id is read back from the prjId TextView, which was filled from prj_id.
					intent.putExtra("prjId",prjId.getText().toString());
					intent.putExtra("isNew",isNew);
					intent.setClass(context,PrjInfoMainActivity.class);
					context.startActivity(intent);
					
				}
			});
			
		} catch (Exception e) {
			// Any parse failure or missing key is printed, and the partly filled row is still
			// returned.
			e.printStackTrace();
		}
		
		return view; //返回填充内容后的view
	}
	
	
	
}
