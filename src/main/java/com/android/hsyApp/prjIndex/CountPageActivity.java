/*
 * Estimates returns for an entered amount on a project and animates three comparison bars.
 * onCreate reads the project fields from the intent, shows the rate and term, and switches the
 * term unit to days for project types 3 and 5. The button checks that the amount is between 50 and
 * 5000000, then a worker thread asks the server for three comma-separated totals. The handler
 * parses them, resets the bars and starts LengthRunnable. That thread raises a shared fraction and
 * posts a redraw every 15 ms until the shown total reaches the first total. nowTotal, proportion
 * and the totals are shared between that thread and the handler.
 */
package com.android.hsyApp.prjIndex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.util.PublicClass;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CountPageActivity extends Activity {
	private TextView prjRate;
	private TextView prjMonth;
	private TextView monthText;
	/**
	 * Full bar length, 60% of the screen width: a 480 px screen gives 288 px.
	 */
	private int allWidth=0;
	private TextView hsyLength;
	private TextView than1Length;
	private TextView than2Length;
	private TextView hsyNum;
	private TextView than1num;
	private TextView than2num;
	private EditText numText;
	private String money;
	private Button goCountBtn;
	private String prjType;
	private String month;
	private String rate;
	private String type;
	private String prjId;
	private ViewGroup.LayoutParams hsylp;
	private ViewGroup.LayoutParams than1lp;
	private ViewGroup.LayoutParams than2lp;
	private Double hsyTotal;
	private Double than1Total;
	private Double than2Total;
	private Double nowTotal=0.0;
	/**
	 * Fraction of the animation already shown; starts at 0.01, grows by 0.009 per step, and is
	 * reset before each new animation.
	 */
	private Double proportion=0.01;
	/**
	 * Term as a fraction of a year: days divided by 360 for types 3 and 5, otherwise months
	 * divided by 12, so 6 months gives 0.5.
	 */
	private Double monthRate;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_count_page);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		prjRate=(TextView) findViewById(R.id.prj_rate);
		prjMonth=(TextView) findViewById(R.id.prj_month);
		monthText=(TextView) findViewById(R.id.month_text);
		int screenWidth=dm.widthPixels;         //屏幕宽（像素，如：480px)
		allWidth=(int)(screenWidth*0.6);
		hsyLength=(TextView) findViewById(R.id.hsy_length); //本产品的收益长度
		than1Length=(TextView) findViewById(R.id.beat_first_length);  //同类产品打败1的长度
		than2Length=(TextView) findViewById(R.id.beat_second_length);  //同类产品打败2的长度
		hsyNum=(TextView) findViewById(R.id.hsy_num);   //本产品的收益
		than1num=(TextView) findViewById(R.id.beat_first_num);  //同类产品打败1的收益
		than2num=(TextView) findViewById(R.id.beat_second_num); //同类产品打败2的收益
		numText=(EditText) findViewById(R.id.num_text);   //投资金额
		goCountBtn=(Button) findViewById(R.id.go_count_btn);
		
		hsylp=hsyLength.getLayoutParams();
		than1lp=than1Length.getLayoutParams();
		than2lp=than2Length.getLayoutParams();
		
		Intent intent =this.getIntent();
		prjType = intent.getStringExtra("sta");
		month=intent.getStringExtra("month");
		rate=intent.getStringExtra("rate");
		type=intent.getStringExtra("type");
		prjId=intent.getStringExtra("prjId");
		
		prjRate.setText(rate);
		prjMonth.setText(month);
		// The "sta" extra must be present because equals is called on it, and month must parse as
		// a number.
		if(prjType.equals("3") || prjType.equals("5")){
			monthRate=Double.parseDouble(month)/360;
			monthText.setText("天");
		}else{
			monthRate=Double.parseDouble(month)/12;
		}
		//====----------开始计算---------------====//
		goCountBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) CountPageActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(numText.getWindowToken(), 0);
	            money=numText.getText().toString();
	            if(money==null || money.equals("")){
	            	Toast.makeText(CountPageActivity.this,"请输入金额", 1000).show();
	            }else{
		            Double textNo=Double.parseDouble(money);
		            // Both bounds are inclusive, so 50 and 5000000 are accepted and sent.
		            if(textNo<50){
		            	Toast.makeText(CountPageActivity.this,"投资最小金额为50元", 1000).show();
		            }else if(textNo>5000000){
		            	Toast.makeText(CountPageActivity.this,"最大投资金额为5000000元", 1000).show();
		            }else{
		            	new countRunnable().start();
		            }
	            }
				
			}
		});
	}
	
	//动态显示条宽度
	public class LengthRunnable extends Thread{
		public void run(){
			// nowTotal uses the fraction from before it is raised. For hsyTotal 1000 the first
			// step gives 10 and raises proportion to 0.019. About 111 steps of 15 ms pass before
			// nowTotal reaches 1000. If hsyTotal is 0 the loop never runs and the bars stay at
			// width 0.
			while (nowTotal<hsyTotal){
				nowTotal=hsyTotal*proportion;
				proportion=proportion+0.009;
				try {
					// Posting before the sleep means the step where nowTotal reaches hsyTotal
					// still gets drawn.
					handler.sendEmptyMessage(0);
		        		Thread.sleep(15);//每步休眠15毫秒
		            } catch (Exception e) {
		        		handler.sendEmptyMessage(2);
		        		e.printStackTrace();
		            }
			}
		}
	}
	
	public class countRunnable extends Thread{
		public void run(){
			try {
	        	HttpGet request = new HttpGet("http://www.lender.example/ajax_calculator.action?c.prjId="+prjId+"&c.money="+money+"&c.type="+type+"&c.mobileType=android");
	        	HttpClient httpClient = new DefaultHttpClient();
	    		// 请求超时
	    		httpClient.getParams().setParameter("http.connection.timeout",10000);
	        	HttpResponse httpResponse = httpClient.execute(request);
	        	String res=EntityUtils.toString(httpResponse.getEntity());
	        	// "-1" is treated as a server failure; any other body is passed on as text for the
	        	// handler to parse.
	        	if(res.equals("-1")){
	    			handler.sendEmptyMessage(2);
	    		}else{
	    			Message msg = new Message();
	    			msg.what = 1;
	    			msg.obj = res;
	    			handler.sendMessage(msg);
	    		}
	        }
	        
	        catch (Exception e) {
	        	handler.sendEmptyMessage(2);
	        	e.printStackTrace();
	        }
		}
	}
		
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// While nowTotal is below a bar's total, the bar's width is allWidth*proportion. Once
			// reached, the bar stops at allWidth times its total divided by hsyTotal. With
			// allWidth 288 and totals 1000, 800 and 500, the bars end at 288, 230 and 144 px.
			case 0:
				if(nowTotal>=hsyTotal){
					hsylp.width=allWidth;
					hsyLength.setLayoutParams(hsylp);
					hsyNum.setText(PublicClass.changeNum(""+String.valueOf(hsyTotal)));
				}else{
					hsylp.width=(int)(allWidth*proportion);
					hsyLength.setLayoutParams(hsylp);
					hsyNum.setText(PublicClass.changeNum(""+String.valueOf(nowTotal)));
				}
				if(nowTotal>=than1Total){
					than1lp.width=(int)(allWidth*(than1Total/hsyTotal));
					than1Length.setLayoutParams(than1lp);
					than1num.setText(PublicClass.changeNum(""+String.valueOf(than1Total)));
				}else{
					than1lp.width=(int)(allWidth*proportion);
					than1Length.setLayoutParams(than1lp);
					than1num.setText(PublicClass.changeNum(""+String.valueOf(nowTotal)));
				}
				if(nowTotal>=than2Total){
					than2lp.width=(int)(allWidth*(than2Total/hsyTotal));
					than2Length.setLayoutParams(than2lp);
					than2num.setText(PublicClass.changeNum(""+String.valueOf(than2Total)));
				}else{
					than2lp.width=(int)(allWidth*proportion);
					than2Length.setLayoutParams(than2lp);
					than2num.setText(PublicClass.changeNum(""+String.valueOf(nowTotal)));
				}
				break;
			case 1:
				try{
					// Needs at least three comma-separated numbers; fewer parts or non-numeric
					// text throw and show the failure toast.
					String[] res=msg.obj.toString().split(",");
					hsyTotal=Double.parseDouble(res[0]);
					than1Total=Double.parseDouble(res[1]);
					than2Total=Double.parseDouble(res[2]);
					hsylp.width=0;
					hsyLength.setLayoutParams(hsylp);
					than1lp.width=0;
					than1Length.setLayoutParams(hsylp);
					than2lp.width=0;
					than2Length.setLayoutParams(hsylp);
					// Without this reset a second calculation would start from the previous
					// animation's final state.
					nowTotal=0.0;
			    	proportion=0.01;
					new LengthRunnable().start();
				}catch(Exception e){
					Toast.makeText(CountPageActivity.this,"服务器连接失败", 1000).show();
				}
				break;
			case 2:
				Toast.makeText(CountPageActivity.this,"服务器连接失败", 1000).show();
				break;
			default:
				break;
			}
		}
	};
	
	
}
