/*
 * Runs a card-flip points game. On create, dataRunnable fetches the game info, a JSON array that
 * the handler shows as message 2 in date fields, the total and three costs. Tapping one of three
 * prize images records its number in cardFlag, marks its tag and disables all three. MyRunnable
 * then sends the play request. The handler parses the "@"-separated reply as message 0, updates
 * the total, and either shows a toast or flips the tapped card to an image chosen by chosePic.
 * Cards not yet played are then enabled again. Errors from either thread arrive as message 1.
 */
package com.android.hsyApp.Integral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.ToTurnIntegral;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class IntegralSignActivity extends Activity {
	private TextView userTotle;
	private TextView intDate;
	private TextView intXq;
	private TextView intDateIn;
	private TextView intDateMonth;
	private TextView cost1,cost2,cost3;
	private ImageView prizeImg1,prizeImg2,prizeImg3;
	private ToTurnIntegral turnView;
	private String custId;
	/**
	 * 1 to 3 for the last tapped card; sent as c.ids and read again when the reply arrives to pick
	 * which image to flip.
	 */
	private int cardFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integral_sign);
		
		SharedPreferences mPreferences = getSharedPreferences("hsy_parm", Context.MODE_PRIVATE);
		custId = mPreferences.getString("custId", "");	
		
		userTotle = (TextView)findViewById(R.id.user_totle);
		intDate = (TextView)findViewById(R.id.int_date);
		intXq = (TextView)findViewById(R.id.int_xq);
		intDateIn = (TextView)findViewById(R.id.int_date_in);
		intDateMonth = (TextView)findViewById(R.id.int_date_month);
		cost1 = (TextView)findViewById(R.id.cost_1);
		cost2 = (TextView)findViewById(R.id.cost_2);
		cost3 = (TextView)findViewById(R.id.cost_3);
		prizeImg1 = (ImageView)findViewById(R.id.prize_img_1);
		prizeImg2 = (ImageView)findViewById(R.id.prize_img_2);
		prizeImg3 = (ImageView)findViewById(R.id.prize_img_3);
		
		// Tag 0 marks a card not yet played; a tap sets it to 1, and changeBind only re-enables
		// cards whose tag is not 1, so each card is played at most once per screen.
		prizeImg1.setTag(0);
		prizeImg2.setTag(0);
		prizeImg3.setTag(0);
		
		prizeImg1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardFlag = 1;
				prizeImg1.setTag(1);
				changeUnBind();
				new MyRunnable().start();
			}
		});
		
		prizeImg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardFlag = 2;
				prizeImg2.setTag(1);
				changeUnBind();
				new MyRunnable().start();
			}
		});
		
		prizeImg3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cardFlag = 3;
				prizeImg3.setTag(1);
				changeUnBind();
				new MyRunnable().start();
			}
		});
		
		findViewById(R.id.int_game_close).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new dataRunnable().start();
	}
	
	/**
	 * Maps a prize value to its picture: "5", "10", "20", "30" and "50" give fp1 to fp5, and any
	 * other value falls back to cyd; for example "20" gives fp3.
	 */
	private int chosePic(String num){
		int res = R.drawable.cyd;
		
		if(num.equals("5")){res=R.drawable.fp1;}
		else if(num.equals("10")){res=R.drawable.fp2;}
		else if(num.equals("20")){res=R.drawable.fp3;}
		else if(num.equals("30")){res=R.drawable.fp4;}
		else if(num.equals("50")){res=R.drawable.fp5;}
		
		return res;
	}
	
	private void changeBind(){
		// The Integer tag is compared through its string form, so a tag of 1 matches "1".
		if(!prizeImg1.getTag().toString().equals("1")){
			prizeImg1.setEnabled(true);
		}
		if(!prizeImg2.getTag().toString().equals("1")){
			prizeImg2.setEnabled(true);
		}
		if(!prizeImg3.getTag().toString().equals("1")){
			prizeImg3.setEnabled(true);
		}
	}
	
	/**
	 * Disabling all three cards during a request stops a second tap from changing cardFlag before
	 * the reply is handled.
	 */
	private void changeUnBind(){
		prizeImg1.setEnabled(false);
		prizeImg2.setEnabled(false);
		prizeImg3.setEnabled(false);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			JSONArray json;
			switch (msg.what) {
			case 0:
				String backStr;
				// The reply is split on "@": part 0 is the status, part 2 the prize value and part
				// 3 the new total, so at least four parts are needed.
				if(msg.obj != null && !msg.obj.toString().equals("")){
					backStr = msg.obj.toString();
					String[] resArray = backStr.split("@");
					String resPic = resArray[2];
					userTotle.setText(resArray[3]);
					// Status "0" is routed to message 1, which shows the failure toast and
					// re-enables cards; status "2" shows the shortage toast; any other status
					// flips the tapped card.
					if(resArray[0].toString().equals("0")){
						handler.sendEmptyMessage(1);
					}else if(resArray[0].toString().equals("2")){
						Toast.makeText(IntegralSignActivity.this, "益米不足", 1000).show();
					}else{
						int pic = chosePic(resPic);
						if(cardFlag == 1){
							turnView = new ToTurnIntegral(prizeImg1,pic);
						}else if(cardFlag == 2){
							turnView = new ToTurnIntegral(prizeImg2,pic);
						}else if(cardFlag == 3){
							turnView = new ToTurnIntegral(prizeImg3,pic);
						}
						turnView.todoTurn();
					}
					
					// Only reached with a non-empty reply; with an empty body the cards stay
					// disabled.
					changeBind();
				}
				
				break;
			case 1:
				Toast.makeText(IntegralSignActivity.this, "服务器连接失败", 1000).show();
				// Shared by network failures of both threads and by play status "0".
				changeBind();
				break;
			case 2:
				if(msg.obj != null && !msg.obj.toString().equals("")){
					try {
						// Indexes 0 to 3 fill the four date-related fields, 4 the total, and 5 is
						// an inner array whose first three items are the card costs; a parse error
						// only prints the trace.
						json = new JSONArray(msg.obj.toString());
						intDate.setText(json.getString(0));
						intXq.setText(json.getString(1).trim());
						intDateIn.setText(json.getString(2));
						intDateMonth.setText(json.getString(3));
						userTotle.setText(json.getString(4));
						cost1.setText(json.getJSONArray(5).get(0).toString());
						cost2.setText(json.getJSONArray(5).get(1).toString());
						cost3.setText(json.getJSONArray(5).get(2).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	
	public class MyRunnable extends Thread{
		@Override
		public void run() {
			try {
				// The play request carries custId and the tapped card number in cardFlag.
				HttpGet request = new HttpGet("http://www.points-app.example/integral_playGames.action?c.custId="+ custId + "&c.ids=" + cardFlag + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 0;
				msg.obj = moreData;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
		
	}
	
	public class dataRunnable extends Thread{
		@Override
		public void run() {
			try {
				// The info request sends only custId, and its reply goes to the handler as message
				// 2.
				HttpGet request = new HttpGet("http://www.points-app.example/integral_fpGamesInfo.action?c.custId="+ custId);
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String moreData = EntityUtils.toString(res.getEntity());
				Message msg = new Message();
				msg.what = 2;
				msg.obj = moreData;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
		
	}
}
