/*
 * Walks the investing side: the project list with paging, the detail screen in each project state,
 * the income calculator, investing through the payment gateway page and its result screen,
 * trial-fund coupons, contract pages, a user's own project contracts, and the transfer market. The
 * helpers build on each other. projects opens the main screen's project tab and Invest sub-tab and
 * waits for the list, detail taps a row of that list, and invest taps the detail's invest button
 * and waits for both the refresh and the coupon requests. The static main keeps the current
 * route's main screen so tests can check which tab is current at the end. Gateway steps are driven
 * by handing a result URL to the page's web view client.
 */
package com.android.hsyApp;

import static com.android.hsyApp.HomeJobsTest.main;
import static com.android.hsyApp.HomeJobsTest.pull;
import static com.android.hsyApp.HomeJobsTest.row;
import static com.android.hsyApp.HomeJobsTest.startedSkipping;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.prjIndex.CountPageActivity;
import com.android.hsyApp.prjIndex.CouponsInvActivity;
import com.android.hsyApp.prjIndex.InvCouponsActivity;
import com.android.hsyApp.prjIndex.TransferActivity;
import com.android.hsyApp.prjIndex.TransferInfoMainActivity;
import com.android.hsyApp.prjIndex.TransferInvActivity;
import com.android.hsyApp.web.ContractWebFActivity;
import com.android.hsyApp.web.ContractWebSActivity;
import com.android.hsyApp.prjIndex.PriHostActivity;
import com.android.hsyApp.prjIndex.PrjIndexActivity;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.prjIndex.PrjInvActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.web.HftxInvestActivity;
import com.android.hsyApp.web.InvResActivity;
import com.android.hsyApp.web.OpenAccountActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The project list, detail, calculator, investing, trial coupons, contracts, gateway and transfers. */
public class InvestJobsTest extends AppTestBase {

	/** The main screen of the current test's route. */
	static IndexActivity main;

	/** Tab 1 of the main screen, sub-tab Invest: the project list, loaded. */
	static PrjIndexActivity projects(String status) {
		// A status of null opens the app as a guest, which the login test below relies on; "1" is
		// a user with a funds account.
		main = main(status);
		// The tab widget is filled in after start, so the click waits until all four tabs exist.
		waitFor(() -> main.getTabHost().getTabWidget().getChildCount() == 4);
		click(main, R.id.tab_icon_prj);
		// Each openTab goes one level down the nested tab activities: the project host, then its
		// first sub-tab, the Invest list.
		PriHostActivity host = openTab(main);
		PrjIndexActivity list = openTab(host);
		waitForAction("project_showAllPrjList");
		return list;
	}

	/**
	 * The pull-to-refresh wrapper holds the real ListView; its adapter counts two views besides
	 * the projects, which the tests subtract.
	 */
	static ListView rows(PrjIndexActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.prj_index_List)).getRefreshableView();
	}

	/** The detail of the list's row, loaded. */
	static PrjInfoMainActivity detail(String status, int position) {
		PrjIndexActivity list = projects(status);
		// Clears started activities so startNext returns the detail opened by this tap.
		clearStarted();
		row(rows(list), position).performClick();
		PrjInfoMainActivity detail = startNext(PrjInfoMainActivity.class);
		waitForAction("project_showMobilePrjInfo");
		return detail;
	}

	/** The invest screen reached from the detail's button, loaded. */
	static PrjInvActivity invest(int position) {
		PrjInfoMainActivity detail = detail("1", position);
		clearStarted();
		click(detail, R.id.prjInfo_go);
		PrjInvActivity inv = startNext(PrjInvActivity.class);
		waitForAction("project_investFresh");
		// The coupon list is asked for separately from the refresh, so both are waited for, then
		// settle lets the screen finish filling before callers read it.
		waitFor(() -> !StubServer.requests("fnc_ticketList").isEmpty());
		settle();
		return inv;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void projectListShowsRowsRefreshesPagesAndOpensDetail() {
		PrjIndexActivity list = projects(null);
		String shown = texts(list);
		assertTrue(shown, shown.contains("商品车质押贷:第1期") && shown.contains("按月付息到期还本")
				&& shown.contains("新手优先:新手体验标第2期") && shown.contains("按日付息") && shown.contains("+2.0"));
		// Four projects, once the adapter's two extra views are taken off.
		assertEquals(4, rows(list).getAdapter().getCount() - 2);
		// Row 2 is an upcoming project: it shows its opening date and a reminder button.
		View upcoming = row(rows(list), 2);
		assertEquals("开标日期:2016-05-25", ((TextView) upcoming.findViewById(R.id.prj_list_transfer_date)).getText().toString());
		assertEquals(View.VISIBLE, upcoming.findViewById(R.id.prj_time).getVisibility());
		assertEquals("提醒我", ((TextView) upcoming.findViewById(R.id.prj_time)).getText().toString());
		// Row 1's amount and its unit sit in two views and are read together.
		View newUser = row(rows(list), 1);
		assertEquals("10万", ((TextView) newUser.findViewById(R.id.prj_list_loan_amount)).getText().toString()
				+ ((TextView) newUser.findViewById(R.id.prj_list_loan_amount_dw)).getText());
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.prj_index_List);
		// reset before each pull leaves one request in the log: pulling up asks for page 2 with
		// page size 10 and type 1, and pulling down asks for page 1 again and replaces the rows,
		// which stay at four instead of growing.
		StubServer.reset();
		pull(ptr, false);
		waitForAction("project_showAllPrjList");
		assertTrue(StubServer.requests("project_showAllPrjList").get(0).contains("p.pageNoMobile=2&p.pageSize=10&c.type=1"));
		StubServer.reset();
		pull(ptr, true);
		waitForAction("project_showAllPrjList");
		assertTrue(StubServer.requests("project_showAllPrjList").get(0).contains("p.pageNoMobile=1"));
		assertEquals(4, rows(list).getAdapter().getCount() - 2);
		clearStarted();
		// Row 1 is the new-user project, so its detail intent carries isNew "1" alongside the
		// project id.
		row(rows(list), 1).performClick();
		Intent detail = nextStarted();
		assertEquals(PrjInfoMainActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("ZDDB201605150002", detail.getStringExtra("prjId"));
		assertEquals("1", detail.getStringExtra("isNew"));
	}

	@Test
	public void projectDetailShowsTermsRecordsAndOpensInvest() {
		PrjInfoMainActivity detail = detail("1", 0);
		// The first detail opens a swipe hint once and records that in the "hsy_ifFirst"
		// preferences; tip_all closes it.
		TipActivity tip = startNext(TipActivity.class);
		assertEquals("the swipe hint shows once", "1", app().getSharedPreferences("hsy_ifFirst", 0).getString("priTip", ""));
		click(tip, R.id.tip_all);
		assertTrue(tip.isFinishing());
		String shown = texts(detail);
		assertTrue(shown, shown.contains("已有236人投资") && shown.contains("商品车质押贷 第1期(ZDDB201605010001)")
				&& shown.contains("12.0") && shown.contains("按月还息到期还本") && shown.contains("示例融资担保有限公司")
				&& shown.contains("质押") && shown.contains("550,000.00") && shown.contains("发布时间:2016-05-20 10:00:00"));
		assertEquals("投资", text(detail, R.id.prjInfo_go));
		// The share button shows only for upcoming projects.
		assertEquals("sharing is for upcoming projects", View.GONE, detail.findViewById(R.id.share_prj).getVisibility());
		WebView records = (WebView) ((android.support.v4.view.ViewPager) detail.findViewById(R.id.prjViewPager))
				.findViewById(R.id.prjInfo_webview);
		// The records page of the pager loads the project's investments in a web view.
		assertTrue(shadowOf(records).getLastLoadedUrl().contains("project_invest_loading.action?project.prjId=ZDDB201605010001"));
		waitForAction("project_specialInvest");
		clearStarted();
		// The calculator receives rate and term as strings taken from the detail.
		click(detail, R.id.count_img);
		Intent calc = nextStarted();
		assertEquals(CountPageActivity.class.getName(), calc.getComponent().getClassName());
		assertEquals("12.0", calc.getStringExtra("rate"));
		assertEquals("6", calc.getStringExtra("month"));
		// The invest screen gets the project id with sta "2" and ratePlus "0".
		click(detail, R.id.prjInfo_go);
		Intent inv = nextStarted();
		assertEquals(PrjInvActivity.class.getName(), inv.getComponent().getClassName());
		assertEquals("ZDDB201605010001", inv.getStringExtra("prjId"));
		assertEquals("2", inv.getStringExtra("sta"));
		assertEquals("0", inv.getStringExtra("ratePlus"));
	}

	@Test
	public void countdownAndClosedProjectsCannotBeBought() {
		// Row 2 is upcoming, so the button is disabled and a countdown ticks; the pattern accepts
		// any second from 50 to 59 because the clock moves while waiting.
		PrjInfoMainActivity upcoming = detail("1", 2);
		assertEquals("待发布", text(upcoming, R.id.prjInfo_go));
		assertFalse(upcoming.findViewById(R.id.prjInfo_go).isEnabled());
		assertEquals(View.VISIBLE, upcoming.findViewById(R.id.share_prj).getVisibility());
		assertTrue(waitFor(() -> text(upcoming, R.id.fb_date).matches("0天23时59分5\\d秒")));
		upcoming.finish();

		// Row 3 is repaying: disabled, showing its loan date where the countdown would be.
		PrjInfoMainActivity repaying = detail("1", 3);
		assertEquals("还款中", text(repaying, R.id.prjInfo_go));
		assertFalse(repaying.findViewById(R.id.prjInfo_go).isEnabled());
		assertEquals("放款时间:2016-04-03", text(repaying, R.id.fb_date));
	}

	@Test
	public void investButtonAsksForLoginThenForAFundsAccount() {
		// A guest's invest button opens login with loginFlag 1.
		PrjInfoMainActivity guest = detail(null, 0);
		assertEquals("您尚未登录", text(guest, R.id.prjInfo_go));
		click(guest, R.id.prjInfo_go);
		assertEquals(1, startedSkipping(LoginNewActivity.class).getIntExtra("loginFlag", -1));
		guest.finish();

		// This login answer, matched on the exact loginId and hashed password, is a user whose
		// status is "0", so the detail asks for a funds account and its button opens the account
		// gateway.
		StubServer.answer("login_login?cust.loginId=13800138000&cust.password=" + HomeJobsTest.PSW_MD5,
				"{\"loginId\":\"13800138000\",\"password\":\"" + HomeJobsTest.PSW_MD5 + "\",\"id\":\"10001\",\"name\":\"张三\","
						+ "\"phone\":\"13800138000\",\"status\":\"0\",\"unionId\":\"0\",\"openId\":\"0\",\"headImgUrl\":\"0\","
						+ "\"nickName\":\"\",\"cardNo\":\"\",\"email\":\"\"}");
		PrjInfoMainActivity noAccount = detail("0", 0);
		assertEquals("您尚未开通资金账户", text(noAccount, R.id.prjInfo_go));
		click(noAccount, R.id.prjInfo_go);
		startedSkipping(OpenAccountActivity.class);
	}

	@Test
	public void incomeCalculatorChecksTheAmountThenDrawsThreeTotals() {
		PrjInfoMainActivity detail = detail("1", 0);
		click(detail, R.id.count_img);
		CountPageActivity calc = startNext(CountPageActivity.class);
		assertTrue(texts(calc), texts(calc).contains("12.0") && texts(calc).contains("6"));
		// Each local check answers with a toast: empty, 49 below the minimum of 50, and 5000001
		// above the maximum of 5000000.
		String[][] checks = { { "", "请输入金额" }, { "49", "投资最小金额为50元" }, { "5000001", "最大投资金额为5000000元" } };
		for (String[] check : checks) {
			type(calc, R.id.num_text, check[0]);
			click(calc, R.id.go_count_btn);
			assertEquals(check[1], ShadowToast.getTextOfLatestToast());
		}
		// Lets any posted work run before proving that none of the failed checks sent a request.
		settle();
		assertTrue(StubServer.requests("ajax_calculator").isEmpty());
		type(calc, R.id.num_text, "10000");
		click(calc, R.id.go_count_btn);
		waitForAction("ajax_calculator");
		assertTrue(StubServer.requests("ajax_calculator").get(0).contains("c.prjId=ZDDB201605010001&c.money=10000&c.type=1"));
		// 600.00 equals 10000 × 12% × 6 / 12, the amount at the detail's rate for its six months.
		assertTrue(waitFor(() -> text(calc, R.id.hsy_num).equals("600.00")));
		assertEquals("300.00", text(calc, R.id.beat_first_num));
		assertEquals("175.00", text(calc, R.id.beat_second_num));
	}

	@Test
	public void investPassesTheGatewayAndShowsTheResult() {
		PrjInvActivity inv = invest(0);
		// The reward hint comes from a later answer, so it is polled for.
		assertTrue(texts(inv), waitFor(() -> texts(inv).contains("投资超(30000元)或夺得土豪称号奖励50元")));
		assertTrue(texts(inv), texts(inv).contains("可用余额:8,888.00") && texts(inv).contains("可投金额:550,000"));
		// An investment with no coupon still sends c.ids=0 and c.money=0.
		type(inv, R.id.amout_input, "1000");
		click(inv, R.id.prj_inv_inv_go);
		waitForAction("project_mobileInvest");
		String sent = StubServer.requests("project_mobileInvest").get(0);
		assertTrue(sent, sent.contains("cust.loginId=13800138000") && sent.contains("invest.custId=10001")
				&& sent.contains("invest.prjId=ZDDB201605010001") && sent.contains("invest.amounts=1000")
				&& sent.contains("c.ids=0") && sent.contains("c.money=0"));
		// The amount and a rate are kept in the preferences, as float strings, before the gateway
		// opens.
		assertEquals("1000.0", pref("lastAmount"));
		assertEquals("6.0", pref("lastRate"));
		// The gateway page loads the order URL from the invest answer.
		HftxInvestActivity gateway = startNext(HftxInvestActivity.class);
		WebView page = findWebView(gateway.getWindow().getDecorView());
		assertEquals("http://www.invest-app.example/pay/invest_confirm.action?order=INV20160520001",
				shadowOf(page).getLastLoadedUrl());
		// The msg parameter is percent-encoded; the page's client must close the gateway and open
		// the result screen. 60.00 is 1000 × 12% × 6 / 12.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.invest-app.example/pay/result.action?msg=%E6%88%90%E5%8A%9F%E6%8F%90%E7%A4%BA%E4%BF%A1%E6%81%AF:%E6%8A%95%E8%B5%84%E6%88%90%E5%8A%9F");
		assertTrue(gateway.isFinishing());
		InvResActivity result = startNext(InvResActivity.class);
		String shown = texts(result);
		assertTrue(shown, shown.contains("投资成功") && shown.contains("1,000.00元") && shown.contains("60.00元"));
		// recreate stands for turning the device; the result screen must show the amounts again
		// from its intent.
		InvResActivity turned = Robolectric.buildActivity(InvResActivity.class, result.getIntent()).setup().recreate().get();
		assertTrue("a turned screen shows the amounts again", texts(turned).contains("60.00元"));
		// The detail screen is held in a static field of its class; continue finishes both it and
		// the result, and switches main to tab 2.
		PrjInfoMainActivity detail = PrjInfoMainActivity.prjInfoMainActivity;
		click(result, R.id.continue_btn);
		assertTrue(detail.isFinishing() && result.isFinishing());
		assertEquals("continue opens My", 2, main.getTabHost().getCurrentTab());
	}

	/**
	 * Depth-first search for the first WebView in child order, or null if the tree holds none; the
	 * gateway's page is found this way rather than by id.
	 */
	static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	@Test
	public void trialFundCouponInvestsInANewUserProject() {
		// The new-user project's invest button opens the coupon picker instead of the plain invest
		// screen.
		PrjInfoMainActivity detail = detail("1", 1);
		assertTrue(texts(detail), texts(detail).contains("按日付息") && texts(detail).contains("2.0"));
		clearStarted();
		click(detail, R.id.prjInfo_go);
		InvCouponsActivity coupons = startNext(InvCouponsActivity.class);
		waitForAction("fnc_ticketList");
		// The picker asks for unused trial coupons of activity type 0 for the session's customer.
		assertTrue(StubServer.requests("fnc_ticketList").get(0).contains("c.activityType=0&c.status=0&c.custId=10001"));
		assertTrue(texts(coupons), texts(coupons).contains("5000元体验金"));
		assertEquals(View.GONE, coupons.findViewById(R.id.empty_msg).getVisibility());
		// Go with nothing picked only toasts; picking row 0 closes the picker and opens the coupon
		// invest screen with the coupon's 5000 filled in.
		click(coupons, R.id.go_btn);
		assertEquals("请选择优惠券", ShadowToast.getTextOfLatestToast());
		row((ListView) coupons.findViewById(R.id.cou_true_list), 0).performClick();
		assertTrue(coupons.isFinishing());
		CouponsInvActivity buy = startNext(CouponsInvActivity.class);
		waitForAction("project_investFresh");
		assertTrue(texts(buy), texts(buy).contains("可用金额:5,000.00") && texts(buy).contains("当前可投金额:60,000.00"));
		assertEquals("5000", text(buy, R.id.amout_input));
		click(buy, R.id.prj_inv_inv_go);
		waitForAction("project_ticket_invest");
		// The ticket invest sends coupon id 701 and its 5000, then hands over to the gateway with
		// flag "prjInv" and closes the buy screen.
		assertTrue(StubServer.requests("project_ticket_invest").get(0)
				.contains("cust.id=10001&c.prjId=ZDDB201605150002&c.ids=701&c.money=5000"));
		assertEquals("5000", pref("lastAmount"));
		assertEquals("1.0", pref("lastRate"));
		Intent gateway = startedSkipping(HftxInvestActivity.class);
		assertEquals("prjInv", gateway.getStringExtra("flag"));
		assertTrue(buy.isFinishing());
	}

	@Test
	public void contractsOpenOnTheAgreementPage() {
		PrjInvActivity inv = invest(0);
		// Both contract links open ContractWebFActivity before investing: the guarantee with type
		// 1, the authorisation letter with type 2, both with flag 0.
		click(inv, R.id.go_web_f);
		ContractWebFActivity guarantee = startNext(ContractWebFActivity.class);
		assertTrue(texts(guarantee).contains("借款保证合同"));
		assertTrue(shadowOf((WebView) guarantee.findViewById(R.id.contract_webview_f)).getLastLoadedUrl()
				.contains("register_agreeCust.action?c.flag=0&c.type=1&c.custId=10001&c.prj_id=ZDDB201605010001"));
		click(inv, R.id.go_web_s);
		ContractWebFActivity letter = startNext(ContractWebFActivity.class);
		assertTrue(texts(letter).contains("授权委托书"));
		assertTrue(shadowOf((WebView) letter.findViewById(R.id.contract_webview_f)).getLastLoadedUrl()
				.contains("c.flag=0&c.type=2&c.custId=10001"));
	}

	@Test
	public void myProjectContractAndItsAuthorisationLetter() {
		main = main("1");
		waitFor(() -> main.getTabHost().getTabWidget().getChildCount() == 4);
		click(main, R.id.tab_icon_my);
		// The My tab's assets screen leads to investments, then to the my-project host, whose
		// first sub-tab lists the user's projects.
		android.app.Activity assets = openTab(main);
		clearStarted();
		click(assets, R.id.assets_investment);
		android.app.Activity investments = startNext(com.android.hsyApp.myIndex.investment.MyInvestmentActivity.class);
		click(investments, R.id.go_my_prj);
		android.app.TabActivity myPrj = startNext(com.android.hsyApp.myIndex.investment.MyPrjHostActivity.class);
		android.app.Activity back = openTab(myPrj);
		waitForAction("project_showMyPrjList");
		clearStarted();
		// The contract button of row 0 opens with flag 1 and the investment's id, since the
		// investment exists.
		row(((PullToRefreshListView) back.findViewById(R.id.my_back_List)).getRefreshableView(), 0).findViewById(R.id.contract).performClick();
		ContractWebFActivity contract = startNext(ContractWebFActivity.class);
		assertTrue(texts(contract).contains("借款保证合同"));
		assertTrue(shadowOf((WebView) contract.findViewById(R.id.contract_webview_f)).getLastLoadedUrl()
				.contains("c.flag=1&c.type=1&c.custId=10001&c.prj_id=ZDDB201604010004&c.mobileType=android&c.investId=66002"));
		// The authorised link opens the second contract screen with type 2 and the same ids.
		click(contract, R.id.authorized);
		ContractWebSActivity letter = startNext(ContractWebSActivity.class);
		assertTrue(shadowOf((WebView) letter.findViewById(R.id.contract_webview_s)).getLastLoadedUrl()
				.contains("c.flag=1&c.type=2&c.custId=10001&c.prj_id=ZDDB201604010004&c.investId=66002"));
	}

	@Test
	public void transfersBrowseAClaimAndTakeItOver() {
		main = main("1");
		waitFor(() -> main.getTabHost().getTabWidget().getChildCount() == 4);
		click(main, R.id.tab_icon_prj);
		PriHostActivity host = openTab(main);
		host.getTabHost().setCurrentTab(1); // the tap on "转让" (the shadow's indicators take no clicks)
		TransferActivity list = openTab(host);
		waitForAction("project_showAllPrjList");
		// The transfer list uses the same list action with type 2.
		assertTrue(StubServer.requests("project_showAllPrjList").get(0).contains("c.type=2"));
		assertTrue(texts(list), texts(list).contains("设备抵押贷:第5期") && texts(list).contains("转让日期:2016-05-18"));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.Transfer_index_List)).getRefreshableView();

		clearStarted();
		// Row 1 was already transferred: its detail loads through the interest-transfer action and
		// its button is disabled.
		row(rows, 1).performClick();
		TransferInfoMainActivity taken = startNext(TransferInfoMainActivity.class);
		waitForAction("project_showMobileInterestTransferPrjInfo");
		assertEquals("已转让", text(taken, R.id.traInfo_go));
		assertFalse(taken.findViewById(R.id.traInfo_go).isEnabled());
		taken.finish();

		clearStarted();
		row(rows, 0).performClick();
		TransferInfoMainActivity claim = startNext(TransferInfoMainActivity.class);
		waitForAction("project_showMobileTransferPrjInfo");
		String shown = texts(claim);
		assertTrue(shown, shown.contains("设备抵押贷 第5期(ZDDB201603010005)") && shown.contains("转让时间:2016-05-18 09:30:00")
				&& shown.contains("0.2%") && shown.contains("13972元") && shown.contains("14,000.00"));
		// The claim's detail request carries both the investment id and the batch id.
		assertTrue(StubServer.requests("project_showMobileTransferPrjInfo").get(0)
				.contains("invest.id=88001") && StubServer.requests("project_showMobileTransferPrjInfo").get(0).contains("batch.id=77001"));
		// The title opens the original project's detail by its id.
		click(claim, R.id.tran_title);
		assertEquals("ZDDB201603010005", startedSkipping(PrjInfoMainActivity.class).getStringExtra("prjId"));
		assertEquals("承接", text(claim, R.id.traInfo_go));
		click(claim, R.id.traInfo_go);
		TransferInvActivity buy = startNext(TransferInvActivity.class);
		waitForAction("project_investTranferFresh");
		assertTrue(texts(buy), texts(buy).contains("可用金额:8,888.00") && texts(buy).contains("当前可投金额:13,972.00"));
		// The transfer contract is type 5 and carries the claim's investment id.
		click(buy, R.id.go_web_f);
		ContractWebFActivity contract = startNext(ContractWebFActivity.class);
		assertTrue(texts(contract).contains("债券转让合同"));
		assertTrue(shadowOf((WebView) contract.findViewById(R.id.contract_webview_f)).getLastLoadedUrl()
				.contains("c.type=5&c.custId=10001&c.prj_id=ZDDB201603010005&c.mobileType=android&c.investId=88001"));

		type(buy, R.id.amout_input, "5000");
		click(buy, R.id.tran_inv_inv_go);
		waitForAction("n_pro_mobileTranInvest");
		assertTrue(StubServer.requests("n_pro_mobileTranInvest").get(0).contains("invest.amounts=5000&invest.id=88001"));
		HftxInvestActivity gateway = startNext(HftxInvestActivity.class);
		WebView page = findWebView(gateway.getWindow().getDecorView());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.lending-app.example/pay/result.action?m=" + java.net.URLEncoder.encode("成功提示信息:承接成功@5000@5100"));
		InvResActivity result = startNext(InvResActivity.class);
		assertTrue(texts(result), texts(result).contains("承接成功") && texts(result).contains("5,000.00元")
				&& texts(result).contains("5,100.00元"));
		// Continue closes the claim detail and switches main to tab 2, as after a plain
		// investment.
		click(result, R.id.continue_btn);
		assertTrue(claim.isFinishing());
		assertEquals(2, main.getTabHost().getCurrentTab());
	}
}
