/*
 * Drives the invest, trial-coupon and transfer-buy screens against StubServer. It checks two
 * things: what each screen rejects locally before any request goes out, and how it shows each
 * refusal code the stub answers with. Each test opens a screen through a helper (prjInv,
 * transferInv, or InvestJobsTest's flow) that waits for the screen's opening requests, then types
 * an amount, presses the go button and reads the message view. StubServer.answer keys a reply by
 * an action plus a query fragment, so only a request carrying that fragment gets it.
 */
package com.android.hsyApp;

import static com.android.hsyApp.HomeJobsTest.row;
import static com.android.hsyApp.HomeJobsTest.startedSkipping;
import static com.android.hsyApp.InvestJobsTest.findWebView;
import static com.android.hsyApp.InvestJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.hsyApp.prjIndex.CouponsInvActivity;
import com.android.hsyApp.prjIndex.IncreaseCardActivity;
import com.android.hsyApp.prjIndex.InvCouponsActivity;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.prjIndex.PrjInvActivity;
import com.android.hsyApp.prjIndex.TransferInvActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.web.HftxInvestActivity;
import com.android.hsyApp.web.InvResActivity;

import org.junit.Test;

/** The rules and error paths of investing: local amount checks, coupons, refusal codes. */
public class InvestRulesTest extends AppTestBase {

	/** The invest screen as the detail of ZDDB201605010001 (12.0 %, 6 months, no bonus rate) opens it. */
	static PrjInvActivity prjInv(String ratePlus) {
		// The invest screen is opened by a logged-in user; the extras are the ones the project
		// detail passes, with ratePlus the only one callers vary.
		loggedIn("1");
		Intent intent = new Intent(app(), PrjInvActivity.class).putExtra("prjId", "ZDDB201605010001").putExtra("sta", "2")
				.putExtra("rate", "12.0").putExtra("month", "6").putExtra("ratePlus", ratePlus);
		PrjInvActivity inv = start(intent);
		// On start the screen sends project_investFresh and two fnc_ticketList requests; settle()
		// then lets their replies reach the views, so callers get a filled screen.
		waitForAction("project_investFresh");
		waitFor(() -> StubServer.requests("fnc_ticketList").size() == 2);
		settle();
		return inv;
	}

	/**
	 * The input and button ids differ between the invest and transfer screens, so both are passed
	 * in; an empty amount is typed as is, which is how the empty-input check is reached.
	 */
	static void invest(Activity screen, int input, int go, String amount) {
		type(screen, input, amount);
		click(screen, go);
	}

	@Test
	public void localAmountChecksStopBeforeTheServerAndMaxFillsTheAmount() {
		PrjInvActivity inv = prjInv("0");
		// Each pair is a typed amount and the message expected for it: empty, under the 50
		// minimum, over the 5000000 maximum, and 1005, which is not a multiple of 10.
		String[][] checks = { { "", "请输入金额" }, { "30", "最小投资金额为50元！" }, { "5000010", "最大投资金额为5000000元！" },
				{ "1005", "输入的投资金额不为10的倍数！" } };
		for (String[] check : checks) {
			invest(inv, R.id.amout_input, R.id.prj_inv_inv_go, check[0]);
			assertEquals(check[1], text(inv, R.id.prj_inv_msg_view));
		}
		// settle() lets any request that was sent land, so an empty project_mobileInvest list
		// shows that every local check stopped before the server.
		settle();
		assertTrue(StubServer.requests("project_mobileInvest").isEmpty());

		StubServer.reset();
		// code_button fills in the largest allowed amount: it refreshes project_investFresh and
		// writes the default balance of 8888 rounded down to tens, 8880.
		click(inv, R.id.code_button);
		waitForAction("project_investFresh");
		assertEquals("balance 8888 under the available amount, down to tens", "8880", text(inv, R.id.amout_input));
		// With this reply the second value, read as the balance, is 40.00; rounded down to tens
		// that is 40, under the 50 minimum, so the screen shows the minimum message instead of an
		// amount.
		StubServer.answer("project_investFresh", "[\"550000\",\"40.00\"]");
		click(inv, R.id.code_button);
		waitForAction("project_investFresh");
		assertEquals("最小投资金额为50元！", text(inv, R.id.prj_inv_msg_view));
	}

	@Test
	public void rateCouponIsOfferedWithoutBonusRateAndSetsItsThreshold() {
		PrjInvActivity bonus = prjInv("2.0");
		// A project with a 2.0 bonus rate hides the rate-coupon row; that screen is finished
		// before the next one starts.
		assertEquals(View.GONE, bonus.findViewById(R.id.choose_rel).getVisibility());
		bonus.finish();

		StubServer.reset();
		PrjInvActivity inv = prjInv("0");
		assertEquals(View.VISIBLE, inv.findViewById(R.id.choose_rel).getVisibility());
		click(inv, R.id.choose_card);
		// The coupon picker is started by hand from the intent the screen asked for, and its
		// result is fed back through receiveResult, because Robolectric does not carry results
		// between activities on its own.
		Intent pick = shadowOf(inv).getNextStartedActivityForResult().intent;
		IncreaseCardActivity cards = start(pick);
		assertTrue(texts(cards), texts(cards).contains("1.5") && texts(cards).contains("单笔投资满1000元可用"));
		row((ListView) cards.findViewById(R.id.cou_true_list), 0).performClick();
		assertTrue(cards.isFinishing());
		shadowOf(inv).receiveResult(pick, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
		assertEquals("1.5%", text(inv, R.id.choose_card));

		// The chosen coupon has a 1000 threshold, so 500 is refused locally and 1000 goes through.
		invest(inv, R.id.amout_input, R.id.prj_inv_inv_go, "500");
		assertEquals("投资金额低于1000元无法使用此加息劵！", text(inv, R.id.prj_inv_msg_view));
		invest(inv, R.id.amout_input, R.id.prj_inv_inv_go, "1000");
		waitForAction("project_mobileInvest");
		// The request carries the rate coupon 601 in c.ids and 0 in c.money, so no cash is taken
		// off the 1000.
		assertTrue(StubServer.requests("project_mobileInvest").get(0).contains("invest.amounts=1000&c.ids=601,0&c.money=0"));
		// Worked value: 12.0 % plus 1.5 % is 13.5 % a year; over 6 of 12 months that is 13.5 × 6 /
		// 12 = 6.75.
		assertEquals("6 months of 12.0 % + 1.5 %", "6.75", pref("lastRate"));
		startedSkipping(HftxInvestActivity.class);
	}

	@Test
	public void cashCouponsMustFitTheAmount() {
		PrjInvActivity inv = prjInv("0");
		invest(inv, R.id.amout_input, R.id.prj_inv_inv_go, "5000");
		// At 5000 the money_all panel opens with the cash coupons this amount reaches.
		assertEquals(View.VISIBLE, inv.findViewById(R.id.money_all).getVisibility());
		ListView coupons = (ListView) inv.findViewById(R.id.cou_true_list);
		assertEquals("both coupons reach 5000", 2, coupons.getAdapter().getCount());
		row(coupons, 0).performClick();
		row(coupons, 1).performClick();
		// Picking both rows gives 5070.0, which is 5000 plus the two coupons' values; the panel's
		// button then refuses locally, and no invest request is sent.
		assertEquals("投资金额:5070.0", text(inv, R.id.amount_true));
		click(inv, R.id.prj_money_btn);
		assertEquals("投资额不足以使用这些现金券！", text(inv, R.id.prj_inv_money_view));
		settle();
		assertTrue(StubServer.requests("project_mobileInvest").isEmpty());
		click(inv, R.id.money_close);

		// At 9000 only the first coupon is taken (id 501, worth 20 as c.money shows), and the
		// request goes out. The stub's reply for it is shown in the panel's own message view, with
		// the same text as refusal code 1004.
		invest(inv, R.id.amout_input, R.id.prj_inv_inv_go, "9000");
		row(coupons, 0).performClick();
		click(inv, R.id.prj_money_btn);
		waitForAction("project_mobileInvest");
		assertTrue(StubServer.requests("project_mobileInvest").get(0).contains("invest.amounts=9000&c.ids=501&c.money=20"));
		assertEquals("会员账户金额不足", text(inv, R.id.prj_inv_money_view));
	}

	@Test
	public void serverRefusalCodesShowTheirMessagesAndKeepTheInvestor() {
		PrjInvActivity inv = prjInv("0");
		// Each pair is a refusal code the stub returns and the message the screen must show for
		// it.
		String[][] codes = { { "1003", "投资额大于项目剩余金额" }, { "1004", "会员账户金额不足" }, { "1005", "投资额最低为50元" },
				{ "1006", "您可以全部投满或者项目剩余金额不能低于50元" }, { "1007", "投资失败，项目可能已经满标，请刷新页面重试。" },
				{ "1008", "投资人不能是借款人" }, { "1009", "投资金额应为10的整数倍" }, { "1010", "投资金额大于最大投资额" },
				{ "1011", "优惠券已失效" }, { "1012", "加息劵不满足限制金额" }, { "1013", "您不符合优先标规则请开标10分钟后再试" },
				{ "1016", "短信验证码错误" } };
		for (String[] code : codes) {
			StubServer.reset();
			// The key includes invest.amounts=1000, so only the 1000 request below gets this code.
			StubServer.answer("project_mobileInvest?invest.amounts=1000", code[0]);
			invest(inv, R.id.amout_input, R.id.prj_inv_inv_go, "1000");
			waitForAction("project_mobileInvest");
			assertEquals(code[0], code[1], text(inv, R.id.prj_inv_msg_view));
			// After every refusal the go button is enabled again, so the investor can retry; the
			// screen stays open and nothing new is started.
			assertTrue(inv.findViewById(R.id.prj_inv_inv_go).isEnabled());
		}
		assertFalse(inv.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void trialCouponListKeepsOnlyTrialFundsAndSaysWhenThereIsNone() {
		loggedIn("1");
		Intent intent = new Intent(app(), InvCouponsActivity.class).putExtra("prjId", "ZDDB201605150002").putExtra("sta", "3")
				.putExtra("rate", "12.0").putExtra("month", "30");
		// The reply holds a trial-fund ticket (701) and a rate-up ticket (601); the list keeps one
		// row, the trial fund.
		StubServer.answer("fnc_ticketList?c.activityType=0", "[[\"701\",\"1\",\"5000\",\"2016-05-01\",\"2016-06-30\",\"0\","
				+ "\"新手标专用\",\"5000元体验金\",\"0\"],[\"601\",\"2\",\"1.5\",\"2016-05-01\",\"2016-12-31\",\"0\","
				+ "\"单笔投资满1000元可用\",\"1.5%加息券\",\"1000\"]]");
		InvCouponsActivity some = start(intent);
		waitForAction("fnc_ticketList");
		assertEquals(1, ((ListView) some.findViewById(R.id.cou_true_list)).getAdapter().getCount());
		assertEquals(View.GONE, some.findViewById(R.id.empty_msg).getVisibility());
		some.finish();

		StubServer.reset();
		// A "-1" reply leaves the list empty and shows empty_msg instead.
		StubServer.answer("fnc_ticketList?c.activityType=0", "-1");
		InvCouponsActivity none = start(intent);
		waitForAction("fnc_ticketList");
		assertEquals(0, ((ListView) none.findViewById(R.id.cou_true_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_msg).getVisibility());
	}

	@Test
	public void trialCouponRefusalsShowTheirMessages() {
		loggedIn("1");
		CouponsInvActivity buy = start(new Intent(app(), CouponsInvActivity.class).putExtra("coupIds", "701")
				.putExtra("money", "5000").putExtra("prjId", "ZDDB201605150002").putExtra("sta", "3")
				.putExtra("rate", "12.0").putExtra("month", "30"));
		// The 1013 text here differs from the one the main invest screen shows for the same code.
		String[][] codes = { { "1003", "投资额大于项目剩余金额" }, { "1011", "优惠券已失效" }, { "1013", "您不符合优先标规则请稍后再试" } };
		for (String[] code : codes) {
			StubServer.reset();
			// The key matches the "money" extra of 5000, which the screen sends as c.money.
			StubServer.answer("project_ticket_invest?c.money=5000", code[0]);
			click(buy, R.id.prj_inv_inv_go);
			waitForAction("project_ticket_invest");
			assertEquals(code[1], text(buy, R.id.prj_inv_msg_view));
			assertTrue(buy.findViewById(R.id.prj_inv_inv_go).isEnabled());
		}
		assertFalse(buy.isFinishing());
	}

	/**
	 * invStatusNo selects which transfer action the buy screen uses. The helper waits for the
	 * screen's opening refresh before returning.
	 */
	static TransferInvActivity transferInv(String investId, String batchId, String invStatusNo) {
		loggedIn("1");
		TransferInvActivity buy = start(new Intent(app(), TransferInvActivity.class).putExtra("prjId", "ZDDB201603010005")
				.putExtra("investId", investId).putExtra("batchId", batchId).putExtra("invStatusNo", invStatusNo));
		waitForAction("project_investTranferFresh");
		return buy;
	}

	@Test
	public void transferBuyChecksTheAmountAndShowsRefusals() {
		TransferInvActivity buy = transferInv("88001", "77001", "2");
		invest(buy, R.id.amout_input, R.id.tran_inv_inv_go, "");
		assertEquals("请输入金额", text(buy, R.id.tran_inv_msg_view));
		invest(buy, R.id.amout_input, R.id.tran_inv_inv_go, "9000");
		waitForAction("n_pro_mobileTranInvest");
		assertEquals("会员账户金额不足", text(buy, R.id.tran_inv_msg_view));
		StubServer.reset();
		// A "-1" reply shows a connection-failure message, and the button stays usable.
		StubServer.answer("n_pro_mobileTranInvest?invest.amounts=100", "-1");
		invest(buy, R.id.amout_input, R.id.tran_inv_inv_go, "100");
		waitForAction("n_pro_mobileTranInvest");
		assertEquals("服务器连接失败", text(buy, R.id.tran_inv_msg_view));
		assertTrue(buy.findViewById(R.id.tran_inv_inv_go).isEnabled());
	}

	@Test
	public void interestTransferLocksTheWholeClaimAndLumpSumUsesItsOwnAction() {
		// With invStatusNo "1" the whole claim of 13972 is filled in and the field cannot take
		// focus. The request then carries that amount and invest.id from the investId extra.
		TransferInvActivity whole = transferInv("88001", "77001", "1");
		assertEquals("13972", text(whole, R.id.amout_input));
		assertFalse(whole.findViewById(R.id.amout_input).isFocusable());
		click(whole, R.id.tran_inv_inv_go);
		waitForAction("n_pro_mobileTranInterestInvest");
		assertTrue(StubServer.requests("n_pro_mobileTranInterestInvest").get(0).contains("invest.amounts=13972&invest.id=88001"));
		whole.finish();

		StubServer.reset();
		// Status "3" sends n_pro_mobileTransInvestLsbq instead; its reply for 9000 gives the
		// insufficient-balance text.
		TransferInvActivity lumpSum = transferInv("88001", "77001", "3");
		invest(lumpSum, R.id.amout_input, R.id.tran_inv_inv_go, "9000");
		waitForAction("n_pro_mobileTransInvestLsbq");
		assertEquals("会员账户金额不足", text(lumpSum, R.id.tran_inv_msg_view));
	}

	@Test
	public void gatewayFailureShowsTheReasonAndBackReturnsToTheProjects() {
		PrjInvActivity inv = InvestJobsTest.invest(0);
		invest(inv, R.id.amout_input, R.id.prj_inv_inv_go, "1000");
		waitForAction("project_mobileInvest");
		HftxInvestActivity gateway = startNext(HftxInvestActivity.class);
		WebView page = findWebView(gateway.getWindow().getDecorView());
		// The payment page is simulated by handing its WebViewClient a result URL whose m
		// parameter carries the encoded failure text. The result screen shows only the part after
		// the colon as the reason.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.invest-app.example/pay/result.action?m=" + java.net.URLEncoder.encode("失败提示信息:交易密码错误"));
		InvResActivity result = startNext(InvResActivity.class);
		assertEquals("交易密码错误", text(result, R.id.res_msg));
		assertTrue("the reason and the failure picture are shown",
				result.findViewById(R.id.res_msg).isShown() && result.findViewById(R.id.res_pic).isShown());
		assertEquals(View.GONE, result.findViewById(R.id.res_lin).getVisibility());
		// The detail screen is read through its static field before going back, so the test can
		// check that it finishes too.
		PrjInfoMainActivity detail = PrjInfoMainActivity.prjInfoMainActivity;
		click(result, R.id.go_back);
		assertTrue(detail.isFinishing() && result.isFinishing());
		// Going back selects tab 1 of the main TabHost.
		assertEquals("back opens the project tab", 1, InvestJobsTest.main.getTabHost().getCurrentTab());
	}

	/** An empty bonus rate reads as none, and a guest keeps the login prompt when the countdown ends. */
	@Test
	public void detailWithoutBonusRateKeepsTheGuestPromptAfterTheCountdown() {
		StubServer.answer("project_showMobilePrjInfo", "[\"236\",\"550000\",\"8888.00\",\"2\",\"45\",\"商品车质押贷:第1期\",\"4\","
				+ "\"示例融资担保有限公司\",\"6\",\"12.0\",\"2016-05-20 10:00:00\",\"1000000\",\"3\",\"\",\"2\",\"\",\"\"]");
		PrjInfoMainActivity guest = InvestJobsTest.detail(null, 0);
		assertTrue(texts(guest), texts(guest).contains("已有236人投资"));
		// waitFor holds until the countdown has ended and fb_date shows the investing text; the
		// button still reads as a guest prompt.
		assertTrue(waitFor(() -> text(guest, R.id.fb_date).equals("投资中....")));
		assertEquals("您尚未登录", text(guest, R.id.prjInfo_go));
		click(guest, R.id.prjInfo_go);
		// Tapping the prompt opens the login screen with loginFlag 1.
		assertEquals(1, startedSkipping(com.android.hsyApp.index.LoginNewActivity.class).getIntExtra("loginFlag", -1));
	}
}
