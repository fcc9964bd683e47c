/*
 * Binds a list of borrowed projects, one map per row, to the my_borrow_list layout, and groups the
 * rows under month headers. getView fills text from the prj_date, prj_name, prj_amount, amount_yh
 * and amount_dh keys. It wires three click targets that each pass the row's prj_id: the row opens
 * project details, go_plan opens the repayment plan, and contract opens the contract page. A month
 * header is shown only where a row's year-month differs from the previous row's, so consecutive
 * rows of one month share a single header. If binding throws, the exception is printed and the
 * partly filled row is still returned.
 */
package com.android.hsyApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.hsyApp.R;
import com.android.hsyApp.myIndex.CashPlanBActivity;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.web.ContractWebFActivity;

import java.util.HashMap;
import java.util.List;

public class BorrowPrjListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> data;

	public BorrowPrjListAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	public BorrowPrjListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> item = data.get(position);
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// 获取item布局
			convertView = LayoutInflater.from(context).inflate(R.layout.my_borrow_list, null);
			TextView contract = (TextView) convertView.findViewById(R.id.contract);
			TextView prjName = (TextView) convertView.findViewById(R.id.my_prj_name);// 项目标题
			TextView prjDate = (TextView) convertView.findViewById(R.id.my_prj_date);
			TextView goPlan = (TextView) convertView.findViewById(R.id.go_plan);
			TextView prjAmount = (TextView) convertView.findViewById(R.id.my_prj_amount);
			TextView myBorrowYh = (TextView) convertView.findViewById(R.id.my_borrow_yh);
			TextView myBorrowDh = (TextView) convertView.findViewById(R.id.my_borrow_dh);
			TextView myPrjDateAll = (TextView) convertView.findViewById(R.id.my_prj_date_all);

			String trueDate = data.get(position).get("prj_date").toString();
			// Drops the last dash-separated part, so "YYYY-MM-DD" becomes "YYYY-MM".
			String cutDate = trueDate.substring(0, trueDate.lastIndexOf("-"));
			myPrjDateAll.setText(trueDate);
			// 月份与上一条不同时显示月份标题
			if (position == 0) {
				// "YYYY-MM" is shown as "YYYY年MM月".
				prjDate.setText(cutDate.replace("-", "年") + "月");
				prjDate.setVisibility(View.VISIBLE);
			} else {
				// Compares with the row above it. The first row needs no comparison and always
				// gets a header.
				String trueLastDate = data.get(position - 1).get("prj_date").toString();
				String cutLastDate = trueLastDate.substring(0, trueLastDate.lastIndexOf("-"));
				if (!cutDate.equals(cutLastDate)) {
					prjDate.setText(cutDate.replace("-", "年") + "月");
					prjDate.setVisibility(View.VISIBLE);
				}
			}

			String prjNameStr = data.get(position).get("prj_name").toString();

			prjName.setText(prjNameStr);
			prjAmount.setText(data.get(position).get("prj_amount").toString());
			myBorrowYh.setText(data.get(position).get("amount_yh").toString());
			myBorrowDh.setText(data.get(position).get("amount_dh").toString());

			// Each listener captures the final position, so it reads that row's prj_id when
			// clicked, not when bound.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("prjId", data.get(position).get("prj_id").toString());
					intent.setClass(context, PrjInfoMainActivity.class);
					context.startActivity(intent);
				}
			});

			// 还款计划
			goPlan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("prjId", data.get(position).get("prj_id").toString());
					intent.setClass(context, CashPlanBActivity.class);
					context.startActivity(intent);
				}
			});

			// 查看合同
			contract.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("prjId", data.get(position).get("prj_id").toString());
					// Sends type "7" when bind_flag maps to a non-null value and "6" otherwise; a
					// missing key also gives null here.
					if (data.get(position).get("bind_flag") != null) {
						intent.putExtra("type", "7");
					} else {
						intent.putExtra("type", "6");
					}
					intent.setClass(context, ContractWebFActivity.class);
					context.startActivity(intent);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}
}
