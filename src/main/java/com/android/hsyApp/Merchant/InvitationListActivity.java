/*
 * Manages a shop's clerk list and a dialog for inviting a new clerk by phone number. Three kinds
 * of background thread — list fetch, phone lookup and invite send — each post one message code to
 * the shared handler. The handler refills the list, updates the dialog's status views, or shows a
 * toast. Inviting needs a fixed order: a lookup must succeed and set empCustId before the submit
 * button sends an invite. A sent invite closes the dialog and reloads the list, which also reloads
 * on every resume.
 */
package com.android.hsyApp.Merchant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hsyApp.R;
import com.android.hsyApp.adapter.InvitationAdapter;
import com.android.hsyApp.util.Constant;
import com.android.hsyApp.util.SwipeListView;
import com.android.hsyApp.util.Verification;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 店员管理：列出本店的店员及邀请状态，左滑解绑店员，添加按钮按手机号邀请新店员。
 */
public class InvitationListActivity extends Activity {
	/**
	 * custId is the logged-in user. shopId is the shop whose clerks are listed, falling back to
	 * custId when none is stored.
	 */
	private String custId, shopId;
	private SwipeListView invitationList;
	private TextView mentionTitle;
	private ProgressDialog progressDialog;
	/**
	 * Rows are keyed empId, empPhone, empName, empDate and empState. The adapter is built over
	 * this list, and the handler refills it in place.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private InvitationAdapter adapter;

	// 邀请店员对话框
	private AlertDialog inviteDialog;
	/**
	 * These fields point at the views of the current invite dialog and are repointed each time a
	 * dialog is opened.
	 */
	private EditText invitePhone;
	private TextView inviteName, inviteMsg, inviteCheck;
	/**
	 * Set only by a successful lookup, and reset to null when the dialog opens or a new lookup
	 * starts. An invite can therefore only go to the user from the latest lookup.
	 */
	private String empCustId; // 查到的店员客户号

	// what: 0 店员列表, 1 连接失败, 2 手机号查询结果, 3 邀请结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissProgress();
				// Cleared before parsing, so an empty or "-1" reply shows an empty list rather
				// than old rows.
				listItem.clear();
				String res = msg.obj.toString();
				if (!res.equals("") && !res.equals("-1")) {
					try {
						JSONArray json = new JSONArray(res);
						for (int i = 0; i < json.length(); i++) {
							JSONArray row = json.getJSONArray(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("empId", row.get(0).toString());
							map.put("empPhone", row.get(1).toString());
							map.put("empName", row.get(2).toString());
							map.put("empDate", row.get(3).toString());
							// stateText turns the status code into a label.
							map.put("empState", stateText(row.get(4).toString()));
							listItem.add(map);
						}
					} catch (JSONException e) {
						// A parse error keeps the rows added before it.
						e.printStackTrace();
					}
				}
				// The header text doubles as the empty-state hint.
				if (listItem.size() == 0) {
					mentionTitle.setText("暂无店员，点击添加邀请店员");
				} else {
					mentionTitle.setText("左滑可解绑店员");
				}
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Code 1 is shared by all three threads, so a failed lookup or invite also ends
				// here with only a toast.
				dismissProgress();
				Toast.makeText(InvitationListActivity.this, "服务器连接超时", 1000).show();
				break;
			case 2:
				// Lookup replies are "-1" for no such user, "0" for a user without a funds
				// account, or otherwise a JSON array of name at 0 and customer id at 1.
				String r = msg.obj.toString();
				try {
					if (r.equals("-1")) {
						showMsg("用户不存在");
					} else if (r.equals("0")) {
						showMsg("该用户未开通资金账户");
					} else {
						JSONArray json = new JSONArray(r);
						String userId = json.get(1).toString();
						// The found id is compared with the logged-in custId, not with shopId.
						if (userId.equals(custId)) {
							showMsg("不能邀请自己");
						} else {
							// This is the only place empCustId becomes non-null, which enables the
							// submit path.
							empCustId = userId;
							inviteMsg.setVisibility(View.GONE);
							inviteName.setVisibility(View.VISIBLE);
							inviteName.setText(json.get(0).toString());
						}
					}
				} catch (JSONException e) {
					// A malformed reply is reported as an unknown user.
					showMsg("用户不存在");
					e.printStackTrace();
				}
				break;
			case 3:
				dismissProgress();
				// Invite replies are "1" for sent and "-1" for already a clerk or already invited;
				// any other body counts as failure.
				String s = msg.obj.toString();
				if (s.equals("1")) {
					Toast.makeText(InvitationListActivity.this, "邀请已发送", 1000).show();
					if (inviteDialog != null) {
						inviteDialog.dismiss();
					}
					// After a sent invite, the list is fetched again from the server.
					loadData();
				} else if (s.equals("-1")) {
					showMsg("该用户已是店员或已被邀请");
				} else {
					showMsg("邀请失败");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invitation_list);

		SharedPreferences sp = getSharedPreferences("hsy_parm", MODE_PRIVATE);
		custId = sp.getString("custId", "");
		shopId = sp.getString("shopId", "");
		if (shopId == null || shopId.equals("")) {
			shopId = custId;
		}

		mentionTitle = (TextView) findViewById(R.id.mention_title);
		invitationList = (SwipeListView) findViewById(R.id.invitation_List);
		// The same width, 160, is passed to both the swipe list and its adapter.
		invitationList.setRightViewWidth(160);
		adapter = new InvitationAdapter(this, listItem, 160, custId);
		invitationList.setAdapter(adapter);

		findViewById(R.id.add_emp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInviteDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, first start included.
		loadData();
		super.onResume();
	}

	private void loadData() {
		// Any open dialog is closed before a new one is shown, so only one is on screen.
		dismissProgress();
		progressDialog = ProgressDialog.show(this, "请稍等", "正在获取数据...", true);
		new ListRunnable().start();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// 邀请状态：0 等待接受，1 已接受，2 已拒绝
	private String stateText(String state) {
		// Unknown codes are returned unchanged; for example, "3" is shown as "3".
		if (state.equals("0")) {
			return "等待接受";
		} else if (state.equals("1")) {
			return "已接受";
		} else if (state.equals("2")) {
			return "已拒绝";
		}
		return state;
	}

	private void showMsg(String m) {
		// Null until the invite dialog has been opened once; messages that arrive before then are
		// dropped.
		if (inviteMsg != null) {
			inviteMsg.setVisibility(View.VISIBLE);
			inviteMsg.setText(m);
		}
	}

	/**
	 * 邀请店员：输入手机号，查询到用户后发送邀请，店员在商户页面接受或拒绝
	 */
	private void showInviteDialog() {
		// Inflated with a null parent, because the view is handed to the dialog below.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_invitation, null);
		invitePhone = (EditText) view.findViewById(R.id.get_Verification_pho);
		inviteCheck = (TextView) view.findViewById(R.id.get_Verification_code);
		inviteName = (TextView) view.findViewById(R.id.get_Verification_vis);
		inviteMsg = (TextView) view.findViewById(R.id.invita_msg_view);
		// Clears any user found in an earlier dialog.
		empCustId = null;

		inviteCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new lookup invalidates the previous result before its own reply arrives.
				empCustId = null;
				inviteName.setVisibility(View.GONE);
				// The number is checked locally before any request is sent.
				if (!Verification.isMobile(invitePhone.getText().toString())) {
					showMsg("请输入正确的手机号");
				} else {
					inviteMsg.setVisibility(View.GONE);
					// Lookups show no progress dialog; the reply fills the dialog's name view or
					// message view.
					new CheckRunnable(invitePhone.getText().toString()).start();
				}
			}
		});
		view.findViewById(R.id.verification_insert).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting before a successful lookup only shows a hint.
				if (empCustId == null) {
					showMsg("请先查询店员手机号");
				} else {
					inviteMsg.setVisibility(View.GONE);
					progressDialog = ProgressDialog.show(InvitationListActivity.this, "请稍等", "正在提交...", true);
					new InviteRunnable(empCustId).start();
				}
			}
		});

		// A fresh dialog is created each time; the handler dismisses it after a sent invite.
		inviteDialog = new AlertDialog.Builder(this).setTitle("邀请店员").setView(view).create();
		inviteDialog.show();
	}

	// 获取本店店员列表
	private class ListRunnable extends Thread {
		@Override
		public void run() {
			try {
				// shopId is URL-encoded into the query.
				HttpGet request = new HttpGet(Constant.serverIp
						+ "/student_getTraderEmp.action?tra.traderCustId="
						+ URLEncoder.encode(shopId, "UTF-8") + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String json = EntityUtils.toString(res.getEntity(), "UTF-8");
				Message msg = new Message();
				msg.what = 0;
				msg.obj = json;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	// 按手机号查询用户
	private class CheckRunnable extends Thread {
		private String phone;

		CheckRunnable(String phone) {
			this.phone = phone;
		}

		@Override
		public void run() {
			try {
				// phone has been checked by Verification.isMobile before this thread is started.
				HttpGet request = new HttpGet(Constant.serverIp
						+ "/fnc_ShowClerkName.action?c.phone=" + phone + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity(), "UTF-8");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	// 发送店员邀请
	private class InviteRunnable extends Thread {
		private String empId;

		InviteRunnable(String empId) {
			this.empId = empId;
		}

		@Override
		public void run() {
			try {
				// The invite links the shop (traderCustId) to the clerk (assCustId), and both ids
				// are URL-encoded.
				HttpGet request = new HttpGet(Constant.serverIp
						+ "/student_sendInvite.action?tra.traderCustId="
						+ URLEncoder.encode(shopId, "UTF-8") + "&tra.assCustId="
						+ URLEncoder.encode(empId, "UTF-8") + "&c.mobileType=android");
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				HttpResponse res = client.execute(request);
				String result = EntityUtils.toString(res.getEntity(), "UTF-8");
				Message msg = new Message();
				msg.what = 3;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
}
