/*
 * Lists investments that can be offered for transfer, each with a checkbox and an editable annual
 * rate. Each position's row is built once and kept in map, so later getView calls return the same
 * view with its tick and edited rate. Ticking a box asks the server, using the row's id, whether
 * that investment may be transferred; accepted positions are recorded in state. Tapping the rate
 * shows the shared wheel and lins view, and tapping lins writes the picked rate into that row.
 * Touching any row hides the wheel and lins view again.
 */
package com.android.hsyApp.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.util.wheel.WheelView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 投资列表适配器
 */
@SuppressLint("UseSparseArrays")
public class MyTransferAdapter extends BaseAdapter {
	private Context context;						// 运行上下文
	private List<HashMap<String, Object>> data;	// 数据列表
	/**
	 * Holds the positions the server accepted, each mapped to true; a position is removed when its
	 * box is unticked.
	 */
	public HashMap<Integer,Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * Holds the built row for each position; once it has a view for every position, getView only
	 * returns views from here.
	 */
	public Map<Integer,View> map = new HashMap<Integer, View>();
	public MyTransferAdapter(Context context, List<HashMap<String, Object>> data) { // 构造函数
		this.context = context;
		this.data = data;
	}
	private WheelView wv;
	private View lins;
	/**
	 * wv and lins are shared by all rows; the other constructor leaves them null.
	 */
	public MyTransferAdapter(Context context, List<HashMap<String, Object>> data ,WheelView wv,View lins) { // 构造函数
		this.context = context;
		this.data = data;
		this.wv = wv;
		this.lins = lins;
	}

	
	
	@Override
	public int getCount() { 			// 得到项目数量
		return data.size();
	}
 
	@Override
	public HashMap<String, Object> getItem(int position) { // 得到项目
		HashMap<String, Object> obj = data.get(position);
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		try {
			view = LayoutInflater.from(context).inflate(R.layout.my_transfer_list, null);
			// 判断大小
			if(map.size() < data.size()){
				// Only a position not yet in map gets its fields filled and listeners attached, so
				// each position is wired once.
				if(!map.containsKey(position)){
					
					
					View all = view.findViewById(R.id.all_view);
					final TextView name = (TextView) view.findViewById(R.id.my_transfer_name);
					final TextView annual = (TextView) view.findViewById(R.id.my_transfer_annual);
					TextView periods = (TextView) view.findViewById(R.id.my_transfer_periods);
					TextView amount = (TextView) view.findViewById(R.id.my_transfer_amount);
					final TextView id = (TextView) view.findViewById(R.id.my_transfer_id);
					final TextView dsAmount = (TextView) view.findViewById(R.id.ds_amount);
					final TextView ysAmount = (TextView) view.findViewById(R.id.ys_amount);
					final CheckBox ck = (CheckBox) view.findViewById(R.id.cb);
					TextView date = (TextView) view.findViewById(R.id.my_transfer_date);
					name.setText(data.get(position).get("name").toString());
					annual.setText(data.get(position).get("annual").toString());
					
					// Type "3" shows the days value with a day suffix, so "30" becomes "30天"; any
					// other type shows periods with a period suffix.
					if(data.get(position).get("type").toString().equals("3")){
						periods.setText(data.get(position).get("days").toString()+"天");
					}else
						periods.setText(data.get(position).get("periods").toString()+"期");
					amount.setText(data.get(position).get("amount").toString());
					id.setText(data.get(position).get("id").toString());
					dsAmount.setText(data.get(position).get("dsAmount").toString());
					ysAmount.setText(data.get(position).get("ysAmount").toString());
					date.setText(data.get(position).get("date").toString());
					
					// Returning false leaves the touch unconsumed, so clicks on the rate or
					// checkbox still fire after the picker is hidden.
					all.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							wv.setVisibility(View.GONE);
							lins.setVisibility(View.GONE);
							return false;
						}
					});
					
					// 点击年化收益率
					annual.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							wv.setVisibility(View.VISIBLE);
							lins.setVisibility(View.VISIBLE);
							// The lins listener is replaced on each rate tap, so confirming writes
							// to the row whose rate was tapped last.
							lins.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View clicked) {
									// Wheel index i maps to 0.2 + 0.1·i. For example, index 3
									// gives 0.5, which is shown as "0.5%" and stored in data as
									// "0.5" without the percent sign.
									double res = 0.2 + wv.getCurrentItem()*0.1;
									DecimalFormat fnum = new DecimalFormat("0.0");
									annual.setText(fnum.format(res)+"%");
									data.get(position).put("annual", fnum.format(res));
									
									wv.setVisibility(View.GONE);
									lins.setVisibility(View.GONE);
								}
							});
						}
					});
					
	                // Tapping the project area opens PrjInfoMainActivity with this row's prj_id as
	                // "prjId".
	                view.findViewById(R.id.prj_lin).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("prjId", data.get(position).get("prj_id").toString());
							intent.setClass(context, PrjInfoMainActivity.class);
							context.startActivity(intent);
						}
					});
					
					// 多选框选中事件
					ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							String ivId = data.get(position).get("id").toString();
							if(isChecked){
								HttpGet request = new HttpGet("https://www.lending-app.example/project_invest_transfer_ajax.action?c.investId="+ivId+"&c.mobileType=android");
								try {
									HttpResponse res = new DefaultHttpClient().execute(request);
									// The reply is expected as "flag@message". A reply without "@"
									// makes flagArray[1] throw; that is caught like a failed
									// request: the box is unticked and the user told.
									String[] flagArray = EntityUtils.toString(res.getEntity()).split("@");
									if(flagArray[0].equals("1")){
										// Only a flag of "1" records the position. Otherwise the
										// box is unticked, which runs this listener again with
										// false and removes the position.
										state.put(position, isChecked);
									}else{
										ck.setChecked(false);
									}
									// The server's message is shown in a dialog whether or not the
									// flag accepted the row.
									String text = flagArray[1];
									new AlertDialog.Builder(context)
									.setTitle("提示")  
									.setMessage(text)
									.setPositiveButton("确定", null)  
									.show();
								} catch (Exception e) {
									ck.setChecked(false);
									Toast.makeText(context, "服务器连接超时", 1000).show();
									e.printStackTrace();
								}
								
							}else{
								// This branch is also reached when the code itself unticks the box
								// after a refused or failed request.
								state.remove(position);
							}
						}
					});
					map.put(position, view);
				}else{
					
					// The cached view is returned, and the view inflated at the top of this call
					// is discarded.
					view = map.get(position);
				}
			}else{
				
				view = map.get(position);
			}
		} catch (Exception e) {
			// If filling fails, the row is returned but not stored in map, so the next call for
			// that position builds it again.
			e.printStackTrace();
		}
		return view; // 返回填充内容后的view
	}

}
