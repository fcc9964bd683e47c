/*
 * Robolectric tests that walk a logged-in customer through the portfolio screens reached from the
 * My tab: the investment summary, projects by status, monthly receivables and fund flows, putting
 * holdings up for transfer and cancelling them, and borrowings. Each test clicks through
 * activities, waits until the stub server has served a named action, and then checks the texts
 * shown, the intents started, toasts, dialogs and the query strings the stub recorded. The static
 * helpers at the end build the shared path from the My tab to the investment screen, on to the
 * transfer host and its first tab. Tests that need one screen only call session() and start that
 * activity directly.
 */
package com.android.hsyApp;

import static com.android.hsyApp.WalletJobsTest.main;
import static com.android.hsyApp.WalletJobsTest.myTab;
import static com.android.hsyApp.WalletJobsTest.row;
import static com.android.hsyApp.WalletJobsTest.session;
import static com.android.hsyApp.WalletJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hsyApp.myIndex.CashPlanActivity;
import com.android.hsyApp.myIndex.CashPlanBActivity;
import com.android.hsyApp.myIndex.InvInfoActivity;
import com.android.hsyApp.myIndex.MyAssetsActivity;
import com.android.hsyApp.myIndex.borrowing.BorrowHostActivity;
import com.android.hsyApp.myIndex.borrowing.MyBorrowingActivity;
import com.android.hsyApp.myIndex.borrowing.MyBorrowingInfoActivity;
import com.android.hsyApp.myIndex.investment.MyInvHostActivity;
import com.android.hsyApp.myIndex.investment.MyInvestmentActivity;
import com.android.hsyApp.myIndex.investment.MyMonthPlanActivity;
import com.android.hsyApp.myIndex.investment.MyPrjHostActivity;
import com.android.hsyApp.myIndex.investment.MyTransferActivity;
import com.android.hsyApp.myIndex.investment.MyTransferInfoActivity;
import com.android.hsyApp.myIndex.investment.MyTransferingActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.util.chart.LineGraphView;
import com.android.hsyApp.util.chart.PicView;
import com.android.hsyApp.util.wheel.WheelView;
import com.android.hsyApp.web.ContractWebFActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The portfolio jobs, from the My tab of a logged-in customer. Robolectric's Conscrypt provider stays
 * out: placed first among the JVM's providers it breaks the JDK's TLS, which the stand-in's HTTPS side uses (the transfer).
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PortfolioJobsTest extends AppTestBase {

	/** The investment summary shows its parts, counts the totals up from 0 and draws the monthly chart. */
	@Test
	public void investmentSummary() {
		click(myTab(main()), R.id.assets_investment);
		MyInvestmentActivity inv = startNext(MyInvestmentActivity.class);
		// Records every value the total field passes through, so the count-up can be checked
		// afterwards; it is attached before the account data arrives so the first value is not
		// missed.
		final List<String> shown = new ArrayList<String>();
		((TextView) inv.findViewById(R.id.inv_all_total)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// Blocks until the stub server has served the monthly-account action; the summary figures
		// are read only after that.
		waitForAction("fnc_getFncAccountMonth");
		assertEquals("￥6,000.00", text(inv, R.id.my_inv_b_prj));
		assertEquals("￥412.50", text(inv, R.id.my_inv_b_int));
		assertEquals("￥1,000.00", text(inv, R.id.my_inv_frozen));
		assertEquals("￥356.20", text(inv, R.id.my_inv_all));
		// Moves the main looper's clock on by 2 s so the count-up runs to its end value without
		// real waiting.
		idle(2000);
		// The final total is the principal plus the interest shown above, 6,000.00 + 412.50 =
		// 7412.50, with no currency sign or grouping.
		assertEquals("7412.50", text(inv, R.id.inv_all_total));
		assertEquals("counts up from 0", "0.00", shown.get(0));
		// The middle recorded value must lie strictly between 0 and the final total, so the total
		// was drawn in steps and did not jump; with 11 values recorded, index 5 is the one
		// checked.
		double between = Double.parseDouble(shown.get(shown.size() / 2));
		assertTrue("counting up: " + shown, between > 0 && between < 7412.50);
		assertEquals("55.41", text(inv, R.id.last_month_total));
		ViewGroup graph = (ViewGroup) inv.findViewById(R.id.graph);
		// The line chart is the graph container's first child, and the PicView markers are counted
		// below that container with the wallet test's count helper.
		assertTrue(graph.getChildAt(0) instanceof LineGraphView);
		assertEquals("a marker per month", 3, WalletJobsTest.count(graph, PicView.class));
	}

	/** My projects by status: repaying (with its plan and contract), bidding (no plan) and finished. */
	@Test
	public void projectsByStatus() {
		MyInvestmentActivity inv = investment();
		click(inv, R.id.go_my_prj);
		MyPrjHostActivity host = startNext(MyPrjHostActivity.class);
		// openTab returns the tab's activity, and list waits until that tab's pull-to-refresh list
		// has finished loading.
		ListView repaying = list(openTab(host), R.id.my_back_List);
		View first = row(repaying, 0);
		assertEquals("商铺抵押贷:第4期", text(first, R.id.my_prj_name));
		assertEquals("2016年04月", text(first, R.id.my_prj_date));
		// The adapter count includes header and footer views, so subtracting them leaves only data
		// rows.
		assertEquals("the total the server appends is no row", 2, repaying.getAdapter().getCount() - repaying.getHeaderViewsCount() - repaying.getFooterViewsCount());
		// The repaying tab requests list type 1.
		assertTrue(StubServer.requests("project_showMyPrjList").get(0).contains("c.type=1"));
		// The contract button starts a screen that carries invId 66002, the first row's investment
		// id, which the plan request below also sends.
		first.findViewById(R.id.contract).performClick();
		assertEquals("66002", nextStarted().getStringExtra("invId"));
		first.findViewById(R.id.go_plan).performClick();
		CashPlanActivity plan = startNext(CashPlanActivity.class);
		waitForAction("project_showMyPrjCtmFeePlan");
		assertTrue(StubServer.requests("project_showMyPrjCtmFeePlan").get(0).contains("c.investId=66002"));
		String shown = texts(plan);
		assertTrue(shown, shown.contains("1期") && shown.contains("已回款") && shown.contains("未还款") && shown.contains("￥5000.00"));

		// Tab 1 lists bids, whose plan button reads as having no repayment plan, and tab 2 lists
		// finished projects.
		host.getTabHost().setCurrentTab(1);
		ListView bidding = list(openTab(host), R.id.my_bidding_list);
		assertEquals("暂无还款计划", text(row(bidding, 0), R.id.go_plan));
		host.getTabHost().setCurrentTab(2);
		ListView finished = list(openTab(host), R.id.my_final_list);
		assertEquals("消费贷:第7期", text(row(finished, 0), R.id.my_prj_name));
	}

	/** This month's receivables and the investment fund flows. */
	@Test
	public void monthlyReceivablesAndFlows() {
		MyInvestmentActivity inv = investment();
		click(inv, R.id.prj_title);
		MyMonthPlanActivity month = startNext(MyMonthPlanActivity.class);
		waitForAction("project_shouldGetForMonth");
		// The month screen fills its rows after the action is served, so the test polls until the
		// project name appears before checking the amount, the status and the weekday.
		waitFor(() -> texts(month).contains("商铺抵押贷:第4期"));
		assertTrue(texts(month), texts(month).contains("￥45.83") && texts(month).contains("未还款") && texts(month).contains("星期三"));
		// Goes back to the summary screen, still held as inv, to open the flows screen.
		click(inv, R.id.go_inv_info);
		InvInfoActivity flows = startNext(InvInfoActivity.class);
		waitForAction("fnc_invest_fncFinancialQuery");
		// Flag 1 asks for investment flows; the borrowing test sends flag 2 to the same action.
		assertTrue(StubServer.requests("fnc_invest_fncFinancialQuery").get(0).contains("c.flag=1"));
		waitFor(() -> texts(flows).contains("2016040100021"));
		assertTrue(texts(flows), texts(flows).contains("(2016052000011)"));
	}

	/** Pick a discount, tick a holding (the server agrees over https), confirm with the SMS code: transferred. */
	@Test
	public void putUpForTransfer() {
		MyTransferActivity transfer = transferTab();
		View holding = row((ListView) transfer.findViewById(R.id.transfer_my_list), 0);
		assertEquals("商铺抵押贷:第4期", text(holding, R.id.my_transfer_name));
		// Tapping the discount field shows the wheel picker, item 3 is chosen, and lin_s confirms
		// it, which writes 0.5% into the row.
		holding.findViewById(R.id.my_transfer_annual).performClick();
		assertEquals(View.VISIBLE, transfer.findViewById(R.id.tran_select).getVisibility());
		((WheelView) transfer.findViewById(R.id.tran_select)).setCurrentItem(3);
		click(transfer, R.id.lin_s);
		assertEquals("0.5%", text(holding, R.id.my_transfer_annual));
		((CheckBox) holding.findViewById(R.id.cb)).setChecked(true);
		// Ticking the box makes the app ask the server at once whether the investment may be
		// transferred, and the answer is shown in a dialog.
		assertTrue(StubServer.requests("project_invest_transfer_ajax").get(0).contains("c.investId=66002"));
		assertEquals("该投资可以转让", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(transfer, R.id.transfer_go);
		MyTransferInfoActivity info = startNext(MyTransferInfoActivity.class);
		assertEquals("66002", info.getIntent().getStringExtra("Ids"));
		// The rate passed on is 1 minus the chosen discount: 1 − 0.005 = 0.995.
		assertEquals("0.995", info.getIntent().getStringExtra("rates"));

		click(info, R.id.code_button);
		waitForAction("ajax_v_redemption");
		// The code request carries the logged-in customer's phone number, PHONE.
		assertTrue(StubServer.requests("ajax_v_redemption").get(0).contains("c.phone=" + PHONE));
		type(info, R.id.trans_info_code, "123456");
		click(info, R.id.trans_info_go);
		waitForAction("project_invest_transfer");
		// On success the confirm screen finishes itself.
		waitFor(info::isFinishing);
		// Everything up to "?" and the mobileType parameter are cut, so the order and the value of
		// ids, rates, customer id and project id must all match exactly.
		assertEquals("c.ids=66002&c.rates=0.995&c.custId=10001&c.prjId=ZDDB201604010004",
				StubServer.requests("project_invest_transfer").get(0).replaceAll("^[^?]*\\?|&c.mobileType=android", ""));
		assertEquals("转让成功", ShadowToast.getTextOfLatestToast());
	}

	/** Choose a pending transfer, confirm, it is cancelled and the list reloads. */
	@Test
	public void cancelPendingTransfer() {
		MyInvHostActivity host = invHost();
		// Tab 1 of the investment host holds the pending transfers.
		host.getTabHost().setCurrentTab(1);
		MyTransferingActivity pending = openTab(host);
		waitForAction("project_showInvestTransferListMobile");
		View row = row((ListView) pending.findViewById(R.id.transfer_ing_list), 0);
		assertEquals("0.3%", text(row, R.id.my_transfer_annual));
		((CheckBox) row.findViewById(R.id.ing_cb)).setChecked(true);
		// With the record cleared, the list request waited on below is the reload after the
		// cancel, not the first load.
		StubServer.clearRequests();
		click(pending, R.id.transfer_ing_go);
		// The confirm dialog's positive button sends the cancel request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForAction("project_invest_transfer_cancle");
		assertTrue(StubServer.requests("project_invest_transfer_cancle").get(0).contains("c.investId=66004"));
		waitForAction("project_showInvestTransferListMobile");
		assertEquals("撤销转让成功", ShadowToast.getTextOfLatestToast());
	}

	/** My borrowings: the totals count up; the loans by status with their plan; the fund flows. */
	@Test
	public void borrowings() {
		MyAssetsActivity my = myTab(main());
		click(my, R.id.assets_borrow);
		MyBorrowingActivity borrowing = startNext(MyBorrowingActivity.class);
		waitForAction("project_showFncAccount");
		assertEquals("￥83,333.33", text(borrowing, R.id.my_borrow_b_prj));
		assertEquals("￥17,466.67", text(borrowing, R.id.my_back_all));
		// Gives the borrowing totals 3 s to finish counting up before their final values are read.
		idle(3000);
		assertEquals("85333.33", text(borrowing, R.id.borrow_all_total));
		assertEquals("17333.34", text(borrowing, R.id.last_month_total));

		click(borrowing, R.id.go_borrow_total);
		BorrowHostActivity host = startNext(BorrowHostActivity.class);
		ListView loans = list(openTab(host), R.id.borrow_back_list);
		View loan = row(loans, 0);
		assertEquals("经营周转借款", text(loan, R.id.my_prj_name));
		assertEquals("83,333.33", text(loan, R.id.my_borrow_dh));
		loan.findViewById(R.id.contract).performClick();
		// A loan's contract opens the web contract screen with type 6.
		assertEquals("6", startNext(ContractWebFActivity.class).getIntent().getStringExtra("type"));
		loan.findViewById(R.id.go_plan).performClick();
		CashPlanBActivity plan = startNext(CashPlanBActivity.class);
		waitForAction("project_mobileLoanPlan");
		assertTrue(texts(plan), texts(plan).contains("￥16666.67"));

		click(borrowing, R.id.go_borrow_info);
		MyBorrowingInfoActivity flows = startNext(MyBorrowingInfoActivity.class);
		waitForAction("fnc_invest_fncFinancialQuery");
		// Flag 2 asks the shared flows action for borrowing flows.
		assertTrue(StubServer.requests("fnc_invest_fncFinancialQuery").get(0).contains("c.flag=2"));
		waitFor(() -> texts(flows).contains("2016050100041"));
	}

	/** Transferable holdings: nothing ticked is refused; a holding the server refuses, or cannot check, stays unticked, with the reason. */
	@Test
	public void transferChoiceChecks() {
		// Sets up a logged-in customer without the main screen, so the transfer screen can be
		// started directly.
		session();
		// A "0@" answer refuses the check, and the text after @ is what the dialog shows.
		StubServer.answer("project_invest_transfer_ajax", "0@当月还款日及前两日不允许转让");
		MyTransferActivity transfer = start(new Intent(app(), MyTransferActivity.class));
		waitForAction("project_showInvestTransferListMobile");
		// Empties the record of started activities, so the null at the end shows that no refused
		// click launched anything.
		clearStarted();
		click(transfer, R.id.transfer_go);
		assertEquals("请选择转让项目", ShadowToast.getTextOfLatestToast());
		CheckBox box = (CheckBox) row((ListView) transfer.findViewById(R.id.transfer_my_list), 0).findViewById(R.id.cb);
		box.setChecked(true);
		assertFalse(box.isChecked());
		assertEquals("当月还款日及前两日不允许转让", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Now the check cannot reach the server; the box is unticked again and a timeout toast
		// appears.
		StubServer.unreachable("project_invest_transfer_ajax");
		box.setChecked(true);
		assertFalse("a check that fails leaves the holding unticked", box.isChecked());
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
		// Resets the toast record, so the toast read after the last click must come from that
		// click and not from the earlier timeout.
		ShadowToast.reset();
		click(transfer, R.id.transfer_go);
		assertEquals("请选择转让项目", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	/** The SMS code: required, sent once per 60 s, checked by the server; a transfer the server refuses is reported. */
	@Test
	public void transferConfirmChecks() {
		session();
		// The extras fill the confirm screen as the transfer screen would.
		MyTransferInfoActivity info = start(new Intent(app(), MyTransferInfoActivity.class).putExtra("Ids", "66002")
				.putExtra("rates", "0.998").putExtra("prjIds", "ZDDB201604010004"));
		// With no code typed, the confirm is refused on the device and the message field asks for
		// the code.
		click(info, R.id.trans_info_go);
		assertEquals("请输入验证码", text(info, R.id.prj_inv_msg_view));
		click(info, R.id.code_button);
		// The button label ends in a seconds-to-retry text during the countdown, and a click then
		// sends nothing.
		waitFor(() -> text(info, R.id.code_button).endsWith("秒后重试"));
		click(info, R.id.code_button);
		waitForAction("ajax_v_redemption");
		assertEquals("one code per 60 s", 1, StubServer.requests("ajax_v_redemption").size());

		type(info, R.id.trans_info_code, "111111");
		click(info, R.id.trans_info_go);
		// A wrong code is first checked through ajax_v_phone and is rejected there, so the
		// transfer request is never sent.
		waitForAction("ajax_v_phone");
		assertEquals("验证码错误", text(info, R.id.prj_inv_msg_view));
		assertTrue(StubServer.requests("project_invest_transfer").isEmpty());

		// A "0" answer to the transfer is a refusal: the screen stays open and shows a failure
		// message.
		StubServer.answer("project_invest_transfer", "0");
		type(info, R.id.trans_info_code, "123456");
		click(info, R.id.trans_info_go);
		waitForAction("project_invest_transfer");
		waitFor(() -> text(info, R.id.prj_inv_msg_view).equals("对不起投资失败"));
		assertEquals("对不起投资失败", text(info, R.id.prj_inv_msg_view));
		assertFalse(info.isFinishing());
	}

	/** Pending transfers: one choice at a time, a row being cancelled can't be chosen, nothing chosen is refused, a refusal keeps the list. */
	@Test
	public void cancelChecks() {
		session();
		// The reply lists three pending transfers, investments 66005, 66004 and 66006, and then a
		// count; the screen shows the first as being cancelled.
		StubServer.answer("project_showInvestTransferListMobile?c.flag=0", "["
				+ "[\"66005\",\"ZDDB201604010004\",\"\",\"2000\",\"18.33\",\"2036.66\",\"3\",\"商铺抵押贷:第4期\",\"0.998\",\"2016-05-19\",\"0\",\"2\",\"0\"],"
				+ "[\"66004\",\"ZDDB201603010005\",\"\",\"1000\",\"19.16\",\"1038.32\",\"6\",\"设备抵押贷:第5期\",\"0.997\",\"2016-05-18\",\"1\",\"2\",\"0\"],"
				+ "[\"66006\",\"ZDDB201602010006\",\"\",\"3000\",\"30.00\",\"3090.00\",\"8\",\"汽车抵押贷:第6期\",\"0.995\",\"2016-05-17\",\"1\",\"2\",\"0\"],\"3\"]");
		MyTransferingActivity pending = start(new Intent(app(), MyTransferingActivity.class));
		waitForAction("project_showInvestTransferListMobile");
		ListView list = (ListView) pending.findViewById(R.id.transfer_ing_list);
		// Nothing is ticked yet, so the cancel is refused with a toast.
		click(pending, R.id.transfer_ing_go);
		assertEquals("请选择转让项目", ShadowToast.getTextOfLatestToast());
		View cancelling = row(list, 0);
		assertEquals("撤销中", text(cancelling, R.id.my_transfer_date));
		assertEquals(View.GONE, cancelling.findViewById(R.id.ing_cb).getVisibility());
		CheckBox first = (CheckBox) row(list, 1).findViewById(R.id.ing_cb);
		first.setChecked(true);
		// Scrolling to the third row and settling binds its view before its box is ticked, and
		// ticking it unticks the second row's box.
		list.setSelection(2);
		settle();
		((CheckBox) row(list, 2).findViewById(R.id.ing_cb)).setChecked(true);
		assertFalse("single choice", first.isChecked());

		// A "0" answer refuses the cancel; the toast shows the timeout text and the list is not
		// fetched again, which the cleared request record proves.
		StubServer.answer("project_invest_transfer_cancle", "0");
		StubServer.clearRequests();
		click(pending, R.id.transfer_ing_go);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForAction("project_invest_transfer_cancle");
		// The request carries 66006, the row ticked last.
		assertTrue(StubServer.requests("project_invest_transfer_cancle").get(0).contains("c.investId=66006"));
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
		assertTrue("no reload", StubServer.requests("project_showInvestTransferListMobile").isEmpty());
	}

	// ------------------------------------------------------------------ helpers

	static MyInvestmentActivity investment() {
		// Opens the investment summary from the My tab and returns once the account request has
		// been served.
		MyAssetsActivity my = myTab(main());
		click(my, R.id.assets_investment);
		MyInvestmentActivity inv = startNext(MyInvestmentActivity.class);
		waitForAction("fnc_showFncAccount");
		return inv;
	}

	static MyInvHostActivity invHost() {
		// Opens the host of the transfer tabs from the investment screen's transfer entry.
		click(investment(), R.id.go_my_transfer);
		return startNext(MyInvHostActivity.class);
	}

	static MyTransferActivity transferTab() {
		// Returns the host's first tab once its transferable holdings have loaded.
		MyTransferActivity transfer = openTab(invHost());
		waitForAction("project_showInvestTransferListMobile");
		return transfer;
	}

	static ListView list(android.app.Activity tab, int id) {
		// Polls the pull-to-refresh list until its refresh ends, runs settle, and then returns the
		// inner ListView whose rows the tests read.
		waitFor(() -> !((PullToRefreshListView) tab.findViewById(id)).isRefreshing());
		settle();
		return ((PullToRefreshListView) tab.findViewById(id)).getRefreshableView();
	}

	static void idle(long ms) {
		// Advances the Robolectric main looper's clock by ms and runs everything that falls due in
		// that time, such as animation steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
