/*
 * Binds transfer listings into project rows: id, name, transfer date, company, rate, amount, term,
 * repayment type and a round progress bar. Several fields are derived rather than copied. The rate
 * can gain a plus part, and the amount switches between PublicClass.moneyDouble and the raw value
 * with a 元 unit. Repayment code 3 swaps the term from months to days. Tapping a row opens
 * TransferInfoMainActivity with the investment, batch and project ids and the repayment code.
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
import com.android.hsyApp.prjIndex.TransferInfoMainActivity;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.RoundProgressBar;

import java.util.HashMap;
import java.util.List;

public class TransferAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> data;
	private Context context;

	public TransferAdapter(Context context, List<HashMap<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;

	}

	public TransferAdapter(Context context) {
		super();
		this.context = context;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		HashMap<String, Object> obj = data.get(position);
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.prj_index_list, null);
			final TextView prjId = (TextView) convertView
					.findViewById(R.id.prj_list_prj_id);
			TextView prjName = (TextView) convertView
					.findViewById(R.id.prj_list_prj_name);

			TextView transferDate = (TextView) convertView
					.findViewById(R.id.prj_list_transfer_date);
			TextView comName = (TextView) convertView
					.findViewById(R.id.prj_list_com_name);
			TextView rate = (TextView) convertView
					.findViewById(R.id.prj_list_rate);
			TextView loanAmount = (TextView) convertView
					.findViewById(R.id.prj_list_loan_amount);
			TextView months = (TextView) convertView
					.findViewById(R.id.prj_list_months);
			TextView invStatus = (TextView) convertView
					.findViewById(R.id.prj_list_inv_status);
			TextView amount_dw = (TextView) convertView
					.findViewById(R.id.prj_list_loan_amount_dw);
			TextView monthText=(TextView) convertView.findViewById(R.id.month_text);

			RoundProgressBar rp = (RoundProgressBar) convertView
					.findViewById(R.id.prj_list_percent);
			// 状态为3时进度条不显示"结"
			String status=data.get(position).get("status").toString();
			// Only status "3" passes an empty label; every other status passes "结". "percent" must
			// parse as an int, or binding stops here and the exception is caught.
			if(status.equals("3")){
				rp.setProgress(Integer.parseInt(data.get(position).get("percent").toString()),"");
			}else{
				rp.setProgress(Integer.parseInt(data.get(position).get("percent").toString()),"结");
			}

			
			// The project id is read back from this view on click, so the extra always matches
			// what is shown.
			prjId.setText(data.get(position).get("prj_id").toString());
			prjName.setText(data.get(position).get("prj_name").toString());

			// Only the first ten characters are kept, so a "yyyy-MM-dd HH:mm:ss" value shows its
			// date part. A shorter string throws, and the rest of the row stays unbound.
			transferDate.setText("转让日期:"
					+ data.get(position).get("transfer_date").toString()
							.substring(0, 10));
			comName.setText(data.get(position).get("com_name").toString());
			String rateRes = data.get(position).get("rate").toString();
			String ratePlus = data.get(position).get("rate_plus").toString();
			// The plus part is added only when it is neither "0" nor empty. For example, rate "8"
			// with rate_plus "1.5" shows "8+1.5", and with "0" it shows "8".
			if (!ratePlus.equals("0")&&!ratePlus.equals("")) {
				rateRes = rateRes + "+" + ratePlus;
			}
			rate.setText(rateRes);

			// Amounts of 10000 and up go through moneyDouble and keep the layout's unit text.
			// Smaller amounts are shown raw with the unit set to 元, so 5000 shows "5000" with 元.
			if (Double.parseDouble(data.get(position).get("loan_amount")
					.toString()) >= 10000) {
				loanAmount.setText(PublicClass.moneyDouble(data.get(position)
						.get("loan_amount").toString()));
			} else {
				loanAmount.setText(data.get(position).get("loan_amount")
						.toString());
				amount_dw.setText("元");
			}
			months.setText(data.get(position).get("months").toString());
			String sta = data.get(position).get("inv_status").toString();
			// Codes outside 1 to 5 leave the layout's default label.
			if (sta.equals("1")) {
				invStatus.setText("等额本息");
			} else if (sta.equals("2")) {
				invStatus.setText("按月付息到期还本");
			} else if (sta.equals("3")) {
				// This overwrites the months value set just above, so it has to come after that
				// line. The unit becomes 天.
				months.setText(data.get(position).get("days").toString());
				monthText.setText("天");
				invStatus.setText("按日计息利随本清");
			} else if (sta.equals("4")) {
				invStatus.setText("等本等息");
			}else if (sta.equals("5")) {
				invStatus.setText("按月付息");
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// Each extra is read at tap time through the captured position.
					intent.putExtra("investId",data.get(position).get("investId").toString());
					intent.putExtra("batchId",data.get(position).get("batchId").toString());
					intent.putExtra("prjId", prjId.getText().toString());
					intent.putExtra("invStatusNo", data.get(position).get("inv_status").toString());
					intent.setClass(context, TransferInfoMainActivity.class);
					context.startActivity(intent);
				}
			});

		} catch (Exception e) {
			// A failure is only logged, and the partly bound row is still returned.
			e.printStackTrace();
		}
		return convertView;
	}

}
