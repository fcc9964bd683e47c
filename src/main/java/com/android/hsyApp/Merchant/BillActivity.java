/*
 * Shows a paged, pull-to-refresh list of bills fetched from the server, with a dropdown of payer
 * names for filtering. Bills from every loaded page accumulate in allItem. filter() rebuilds both
 * the shown list and the name list from allItem whenever data or the selected name changes.
 * Pulling down reloads page 1 and pulling up fetches the next page; each fetch runs on its own
 * thread and hands its JSON and page number to the handler. The name adapter selects a name by
 * writing ":name" into the header TextView, whose watcher then triggers filtering.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.MyBilllListAdapter;
import com.android.hsyApp.adapter.MyBilllNameListAdapter;
import com.android.hsyApp.util.Constant;
import com.android.hsyApp.util.PublicClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商户账单：本店的收款账单，店主看全部，店员只看自己收的；可按付款人姓名筛选。
 */
public class BillActivity extends Activity {
	/**
	 * Selection value meaning no name filter; it is also always the first entry of the name list.
	 */
	private static final String ALL_NAME = "全部";

	private PullToRefreshListView mPullRefreshListView;// 自定义的listview下拉刷新
	private MyBilllListAdapter mAdapter;
	private MyBilllNameListAdapter namemAdapter;
	private ArrayList<HashMap<String, Object>> allItem = new ArrayList<HashMap<String, Object>>();// 已加载的全部账单
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();// 按姓名筛选后显示的账单
	private ArrayList<HashMap<String, Object>> listItemName = new ArrayList<HashMap<String, Object>>();// 姓名列表

	/**
	 * Both are read from the hsy_parm preferences in onCreate; shopId falls back to custId when
	 * none is stored.
	 */
	private String custId, shopId;
	/** 2 店主（本店全部账单），3 店员（自己收的账单） */
	private String ifBoss;
	private ListView listView;
	private ProgressDialog progressDialog;
	/**
	 * Page last requested. A failed load of that page rolls it back, so the next pull-up asks for
	 * the same page again.
	 */
	private int pageNo = 1;
	private TextView nameTextView;
	/**
	 * Name currently filtered on, kept without the leading colon so it can be compared with the
	 * header text.
	 */
	private String selName = ALL_NAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bill);
		SharedPreferences sp = getSharedPreferences("hsy_parm", 0);// 得到hsy_parm存储空间
		custId = sp.getString("custId", "");
		shopId = sp.getString("shopId", "");
		// Without a stored shop id, the user is treated as the shop owner, because shopId then
		// equals custId.
		if (shopId == null || shopId.equals("")) {
			shopId = custId;
		}
		// 店主的商户号就是自己的客户号
		ifBoss = shopId.equals(custId) ? "2" : "3";

		nameTextView = (TextView) this.findViewById(R.id.list_id);
		nameTextView.setText(":" + ALL_NAME);
		nameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header opens or closes the name dropdown.
				listView.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// 姓名列表选中后会把":姓名"写到list_id上，据此筛选
		nameTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString();
				// Strips the ":" prefix shown in the header, so ":A" selects "A".
				if (name.startsWith(":")) {
					name = name.substring(1);
				}
				// Text equal to the current selection, such as the same name picked again, does
				// not rebuild the lists.
				if (!name.equals(selName)) {
					selName = name;
					filter();
				}
			}
		});

		initPage();
		setClickListener();
	}

	// 初始化控件
	private void initPage() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.bill_my_list);
		listView = (ListView) findViewById(R.id.bill_list_name);
		// The dropdown stays hidden until the header is tapped.
		listView.setVisibility(View.GONE);
		mPullRefreshListView.setMode(Mode.BOTH);
		// The adapters are given listItem and listItemName, which filter() clears and refills in
		// place before notifying them.
		mAdapter = new MyBilllListAdapter(this, listItem, ifBoss);
		namemAdapter = new MyBilllNameListAdapter(this, listItemName, nameTextView, listView);
		mPullRefreshListView.setAdapter(mAdapter);
		listView.setAdapter(namemAdapter);
	}

	private void setClickListener() {
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doFresh();
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloads from page 1 every time the screen comes to the foreground, first start included.
		reset();
		super.onResume();
	}

	private void doFresh() {
		// A pull from the top, with the header shown, reloads everything; a pull from the bottom
		// appends the next page.
		if (mPullRefreshListView.isHeaderShown()) {// 判断下拉还是上拉
			reset();
		} else {// 上拉加载下一页
			// pageNo is advanced before the request, and the failure branch of the handler rolls
			// it back.
			pageNo++;
			new MyRunnable(pageNo).start();
		}
	}

	// 重置页数并重新加载账单
	private void reset() {
		pageNo = 1;
		// Clearing before the request empties the shown list at once; filter() then leaves only
		// the all entry in the name list.
		allItem.clear();
		filter();
		// Stops a second dialog from stacking when a refresh starts while one is still showing.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		}
		new MyRunnable(pageNo).start();
	}

	// 按选中的姓名筛选账单并更新姓名列表
	private void filter() {
		// Both lists are rebuilt from scratch on every call, so the cost grows with the number of
		// loaded bills.
		listItem.clear();
		listItemName.clear();
		HashMap<String, Object> all = new HashMap<String, Object>();
		all.put("0", ALL_NAME);
		listItemName.add(all);
		// Keeps payer names in first-seen order; each name is checked with a linear contains()
		// scan.
		ArrayList<String> names = new ArrayList<String>();
		for (HashMap<String, Object> map : allItem) {
			String name = map.get("0").toString();
			if (!names.contains(name)) {
				names.add(name);
				HashMap<String, Object> n = new HashMap<String, Object>();
				n.put("0", name);
				listItemName.add(n);
			}
			// A bill is kept when there is no filter or its payer matches the selected name
			// exactly.
			if (selName.equals(ALL_NAME) || selName.equals(name)) {
				listItem.add(map);
			}
		}
		mAdapter.notifyDataSetChanged();
		namemAdapter.notifyDataSetChanged();
	}

	private class MyRunnable extends Thread {
		private int page;

		MyRunnable(int page) {
			this.page = page;
		}

		@Override
		public void run() {
			try {
				// The page size is fixed at 15, and custType carries ifBoss so the server can
				// scope the bills. shopId and custId are URL-encoded.
				String url = Constant.serverIp + "/student_getBill.action?p.pageNoMobile=" + page
						+ "&p.pageSize=15&tra.custId=" + URLEncoder.encode(shopId, "UTF-8")
						+ "&tra.custType=" + ifBoss
						+ "&tra.assCustId=" + URLEncoder.encode(custId, "UTF-8")
						+ "&c.mobileType=android";
				HttpGet httpRequest = new HttpGet(url);
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter("http.connection.timeout", 10000); // 连接超时10秒
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				Message msg = new Message();
				msg.what = 0;
				// The page number travels with the reply so the handler can tell stale replies
				// apart.
				msg.arg1 = page;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// A failure also carries its page number, for the rollback check.
				handler.sendMessage(handler.obtainMessage(1, page, 0));
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, closes the loading dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				String res = msg.obj.toString();
				// Replies for any page other than the current one are ignored. For example, a
				// page-3 reply that arrives after a pull-down reset pageNo to 1 is dropped. A body
				// of "-1" or "" adds no rows.
				if (msg.arg1 == pageNo && !res.equals("-1") && !res.equals("")) {
					try {
						// Each row is a JSON array read by position. get() throws when an index is
						// missing, while optString() returns "", so a short row ends parsing in
						// the catch below.
						JSONArray jsonArray = new JSONArray(res);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONArray row = jsonArray.getJSONArray(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("0", row.get(6)); // 付款人
							map.put("1", row.optString(1)); // 收款店员
							map.put("2", PublicClass.changeNum(row.get(2).toString())); // 金额
							map.put("3", row.get(3)); // 日期
							map.put("4", row.get(4)); // 状态
							map.put("12", row.optString(12)); // 付款人手机
							allItem.add(map);
						}
						// Filtering after appending applies the current name selection to the new
						// rows too.
						filter();
					} catch (JSONException e) {
						Toast.makeText(BillActivity.this, "服务器连接超时", 1000).show();
						e.printStackTrace();
					}
				}
				// Called for every reply, ignored ones included, so the pull indicator always
				// stops.
				mPullRefreshListView.onRefreshComplete();
				break;
			case 1:
				// Rolls back only when the failed page is still the current one. For example, a
				// failed pull-up to page 2 sets pageNo back to 1, and the next pull-up asks for
				// page 2 again. A failed page 1 leaves pageNo at 1.
				if (msg.arg1 == pageNo && pageNo > 1) {// 加载失败，回退页数
					pageNo--;
				}
				Toast.makeText(BillActivity.this, "服务器连接超时", 1000).show();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};
}
