/*
 * Robolectric tests of the wallet screens' error paths. Each test calls session(), starts one
 * screen, waits on a named server action, and then checks what the screen shows and which requests
 * StubServer logged. The recharge tests run from the amount field to the gateway's failure page.
 * The other two cover a refused card unbinding and a pull past the ledger's last page.
 */
package com.android.hsyApp;

import static com.android.hsyApp.WalletJobsTest.redirect;
import static com.android.hsyApp.WalletJobsTest.row;
import static com.android.hsyApp.WalletJobsTest.session;
import static com.android.hsyApp.WalletJobsTest.text;
import static com.android.hsyApp.WalletJobsTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.hsyApp.myIndex.DealInfoActivity;
import com.android.hsyApp.myIndex.MyBankCardActivity;
import com.android.hsyApp.myIndex.RechargeActivity;
import com.android.hsyApp.myIndex.RechargeMsgActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.web.HftxInvestActivity;
import com.android.hsyApp.web.UsualResActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the wallet jobs rest on: amount checks, refusals, the gateway's failure, the list's end. */
public class WalletRulesTest extends AppTestBase {

	/** An empty or zero amount is refused on the spot; without a quick-pay card the quick-pay rules pop up. */
	@Test
	public void rechargeAmountChecksAndNoQuickCard() {
		// The answer is set before start(), so the check the recharge screen makes on opening
		// already gets "0" and leads on to the quick-pay rules screen.
		StubServer.answer("fnc_showFastBank", "0");
		session();
		RechargeActivity recharge = start(new Intent(app(), RechargeActivity.class));
		waitForAction("fnc_showFastBank");
		RechargeMsgActivity rules = startNext(RechargeMsgActivity.class);
		assertTrue(texts(rules).contains("快捷充值银行卡每日充值限额50万元"));
		// Both the empty string and "0" must give the same inline message, and each pass types one
		// value and clicks once.
		for (String amount : new String[] { "", "0" }) {
			type(recharge, R.id.recharge_total, amount);
			click(recharge, R.id.recharge_btn);
			assertEquals(View.VISIBLE, recharge.findViewById(R.id.rech_msg_view).getVisibility());
			assertEquals("请输入正确数字", text(recharge, R.id.rech_msg_view));
		}
		settle();
		// An empty request log for fnc_netSaveFast shows that neither refused amount left the
		// screen.
		assertTrue("nothing sent", StubServer.requests("fnc_netSaveFast").isEmpty());
		click(recharge, R.id.recharge_total);
		assertEquals("tapping the field clears the message", View.GONE, recharge.findViewById(R.id.rech_msg_view).getVisibility());
	}

	/** The gateway's refusal shows the failure page with its message. */
	@Test
	public void rechargeRefusedByGateway() throws Exception {
		session();
		RechargeActivity recharge = start(new Intent(app(), RechargeActivity.class));
		// "100" passes the amount check, so this time fnc_netSaveFast is sent and the recharge
		// screen closes before the gateway page opens.
		type(recharge, R.id.recharge_total, "100");
		click(recharge, R.id.recharge_btn);
		waitForAction("fnc_netSaveFast");
		// Waiting for the recharge screen to finish makes the next started activity the gateway.
		waitFor(recharge::isFinishing);
		HftxInvestActivity gateway = startNext(HftxInvestActivity.class);
		// Worked example: the redirect carries "失败提示信息:银行卡余额不足" and the result page shows only
		// "银行卡余额不足", the part after the colon.
		redirect(webView(gateway), "失败提示信息:银行卡余额不足");
		UsualResActivity res = startNext(UsualResActivity.class);
		assertEquals("银行卡余额不足", text(res, R.id.res_msg));
		// The failure picture is checked by the resource id Robolectric records for the
		// ImageView's drawable.
		assertEquals(R.drawable.fail, shadowOf(((android.widget.ImageView) res.findViewById(R.id.res_pic)).getDrawable()).getCreatedFromResId());
	}

	/** The server keeps the last card: the row stays and the customer is told. */
	@Test
	public void unbindRefused() {
		// The key carries the query bankIndex=32, so only a delete of that card is answered "0".
		// The test expects the first row of the usual list to send it.
		StubServer.answer("fnc_sendDBnkDelete?bankIndex=32", "0");
		session();
		MyBankCardActivity cards = start(new Intent(app(), MyBankCardActivity.class));
		waitForAction("fnc_showBankListMobile");
		ListView others = (ListView) cards.findViewById(R.id.bank_usual_List);
		row(others, 0).findViewById(R.id.item_right).performClick();
		// This confirms the prompt that the row's button raises, and the delete request is awaited
		// only after it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForAction("fnc_sendDBnkDelete");
		assertEquals("至少要保留一张银行卡", ShadowToast.getTextOfLatestToast());
		// A count still at 1 shows that the refused card's row was not taken out of the adapter.
		assertEquals(1, others.getAdapter().getCount());
	}

	/** Pulling up past the ledger's last page asks for the next page and says there is no more. */
	@Test
	public void ledgerPastTheEnd() {
		session();
		DealInfoActivity deal = start(new Intent(app(), DealInfoActivity.class));
		waitForAction("fnc_invest_fncFinancialQueryInfo");
		PullToRefreshListView list = (PullToRefreshListView) deal.findViewById(R.id.deal_my_list);
		ListView rows = list.getRefreshableView();
		// Header and footer views are subtracted, so 4 counts only the data rows from page one.
		waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 4);
		rows.setSelection(3);
		settle();
		// Clearing the log makes get(0) below the request caused by the pull, not the first page's
		// load.
		StubServer.clearRequests();
		long t = SystemClock.uptimeMillis();
		// The drag starts at the list's horizontal centre, 20 px above its bottom edge.
		int x = list.getWidth() / 2, y = list.getHeight() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// There are ten moves of 60 px at 10 ms steps, so the finger rises 600 px by t+100 and
		// lifts at t+120: a pull upward.
		for (int step = 1; step <= 10; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
		waitForAction("fnc_invest_fncFinancialQueryInfo");
		// p.pageNoMobile=2 shows that the pull asked for the page after the first.
		assertTrue(StubServer.requests("fnc_invest_fncFinancialQueryInfo").get(0).contains("p.pageNoMobile=2"));
		// The toast comes only after the reply is handled, so it is waited for rather than read at
		// once.
		waitFor(() -> "木有了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("木有了", ShadowToast.getTextOfLatestToast());
		assertEquals("the rows stay", 4, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
	}
}
