/*
 * Drives the app's investment screens under Robolectric against StubServer and checks what they
 * send and show. Each test reaches a screen in one of two ways: through the shared route helpers,
 * which store a session, launch the main screen and switch a tab, or by starting the activity
 * directly after loggedIn. Steps then type into fields, click buttons and wait for named server
 * actions. They check the requests StubServer recorded, the extras of started intents, toasts and
 * view text. The static helpers toast, text, firstWebView and myTab are also imported by
 * ProfileJobsTest. Gateway pages are exercised by calling the WebView's client with a return URL
 * that carries the result text.
 */
package com.android.hsyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.hsyApp.index.HsyIndexNewActivity;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.more.MoreIndexActivity;
import com.android.hsyApp.myIndex.MyAssetsActivity;
import com.android.hsyApp.myIndex.MySlbActivity;
import com.android.hsyApp.myIndex.MySybActivity;
import com.android.hsyApp.myIndex.SlbInfoActivity;
import com.android.hsyApp.myIndex.info.MyInfoActivity;
import com.android.hsyApp.myIndex.SybInOutActivity;
import com.android.hsyApp.myIndex.SybInfoActivity;
import com.android.hsyApp.prjIndex.SybPrjListActivity;
import com.android.hsyApp.prjIndex.SybInvActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.util.wheel.WheelViewNoBk;
import com.android.hsyApp.web.HftxInvestActivity;
import com.android.hsyApp.web.OpenSybActivity;
import com.android.hsyApp.web.UsualResActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The SYB / auto-invest plan, the SYB pool, auto-invest settings and the SLB cash account. */
public class ProductJobsTest extends AppTestBase {

	// ---------------------------------------------------------------- the route, shared by the jobs tests

	/** The app from its launcher with the made-up customer's stored session (the MD5 the login screens keep). */
	static IndexActivity mainScreen() {
		loggedIn("1");
		// The password is kept in the "hsy_parm" preferences as PublicClass.MD5 of PASSWORD. It is
		// written before launch() so that it is already present when the app starts.
		app().getSharedPreferences("hsy_parm", 0).edit().putString("psw", PublicClass.MD5(PASSWORD)).commit();
		IndexActivity main = (IndexActivity) launch();
		// Waiting for the banner request means the main screen is past its startup request before
		// any caller clicks.
		waitForAction("fnc_reqBannerList");
		return main;
	}

	/** The My tab (tab 2) of the main screen, as the user opens it. */
	static MyAssetsActivity myTab() {
		IndexActivity main = mainScreen();
		((RadioButton) main.findViewById(R.id.tab_icon_my)).setChecked(true);
		MyAssetsActivity my = openTab(main);
		// The My tab loads its figures through fnc_showFncAccount, so callers only get the tab
		// once that request has gone out.
		waitForAction("fnc_showFncAccount");
		// Intents started along the route are dropped here, so the startNext and nextStarted calls
		// in a test begin from its own clicks.
		clearStarted();
		return my;
	}

	/** The More tab (tab 3) of the main screen. */
	static MoreIndexActivity moreTab() {
		IndexActivity main = mainScreen();
		((RadioButton) main.findViewById(R.id.tab_icon_more)).setChecked(true);
		MoreIndexActivity more = openTab(main);
		settle();
		clearStarted();
		return more;
	}

	/**
	 * When no toast has been shown, String.valueOf yields the text "null". A failed assertEquals
	 * then shows that text instead of throwing.
	 */
	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String text(Activity a, int id) {
		// Throws if the id is missing or is not a TextView, which fails the calling test at that
		// step.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth-first in child order and returns the first WebView found, or null if there is
	 * none. It is used for pages such as HftxInvestActivity, where the test looks the web view up
	 * by type rather than by id.
	 */
	static WebView firstWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = firstWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- the SYB / auto-invest plan

	@Test
	public void activateAutoInvestPlanThroughGateway() {
		// The reply to project_openAutoInvestPlan is a gateway URL. That makes the app open
		// OpenSybActivity with sybFlag "auto" and load exactly this URL.
		StubServer.answer("project_openAutoInvestPlan", "http://www.invest-app.example/pay/open_auto.action?order=A1");
		MyAssetsActivity my = myTab();
		click(my, R.id.auto_inv);
		waitForAction("project_openAutoInvestPlan");
		Intent open = nextStarted();
		assertEquals(OpenSybActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("auto", open.getStringExtra("sybFlag"));
		OpenSybActivity page = start(open);
		WebView web = (WebView) page.findViewById(R.id.open_account_webview);
		assertEquals("http://www.invest-app.example/pay/open_auto.action?order=A1", shadowOf(web).getLastLoadedUrl());
		// Calling shouldOverrideUrlLoading by hand plays the gateway's redirect. The success
		// marker in the URL sets sybType to "1" and opens the result screen with the text that
		// follows the marker.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://gw.example/ret?成功提示信息:开通成功");
		assertEquals("1", pref("sybType"));
		UsualResActivity res = startNext(UsualResActivity.class);
		assertTrue(texts(res).contains("开通成功"));
		// Leaving the result screen continues to AutoInvestActivity because the plan was opened
		// from the auto-invest entry.
		click(res, R.id.go_back_btn);
		assertNotNull(startNext(AutoInvestActivity.class));
	}

	@Test
	public void planAlreadyOpenGoesStraightOnAndFailureShowsGatewayText() {
		// This first part uses the default reply to project_openAutoInvestPlan. There the plan
		// counts as open, so sybType becomes "1" and buy-in opens SybInOutActivity with flag "in"
		// and no gateway page.
		MyAssetsActivity my = myTab();
		click(my, R.id.assets_syb);
		MySybActivity syb = startNext(MySybActivity.class);
		click(syb, R.id.purchase);
		waitForAction("project_openAutoInvestPlan");
		assertEquals("1", pref("sybType"));
		assertEquals("in", startNext(SybInOutActivity.class).getIntent().getStringExtra("flag"));

		StubServer.answer("project_openAutoInvestPlan", "http://www.invest-app.example/pay/open_syb.action");
		// Resetting sybType to "0" makes the next purchase click check the plan again, and the
		// gateway URL answer now opens OpenSybActivity.
		app().getSharedPreferences("hsy_parm", 0).edit().putString("sybType", "0").commit();
		syb = start(new Intent(app(), MySybActivity.class));
		click(syb, R.id.purchase);
		// Requests are not cleared between steps, so the second call is detected by the count
		// reaching 2 rather than by waitForAction.
		waitFor(() -> StubServer.requests("project_openAutoInvestPlan").size() == 2);
		settle();
		OpenSybActivity page = startNext(OpenSybActivity.class);
		assertEquals("0", pref("sybType"));
		WebView web = (WebView) page.findViewById(R.id.open_account_webview);
		// A return URL with the failure marker leaves sybType at "0" and puts the gateway's own
		// error text on the result screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://gw.example/ret?失败提示信息:银行卡信息有误");
		UsualResActivity res = startNext(UsualResActivity.class);
		assertTrue(texts(res).contains("银行卡信息有误"));
		assertEquals("0", pref("sybType"));

		// the profile's auto-invest entry opens the plan for auto-invest too
		click(start(new Intent(app(), MyInfoActivity.class)), R.id.auto_inv);
		// This is the third call of the test to the same action, so the count to wait for is 3.
		waitFor(() -> StubServer.requests("project_openAutoInvestPlan").size() == 3);
		settle();
		assertEquals("auto", startNext(OpenSybActivity.class).getIntent().getStringExtra("sybFlag"));
	}

	// ---------------------------------------------------------------- the SYB pool

	@Test
	public void sybPoolViewBuyInAndRedeem() {
		MyAssetsActivity my = myTab();
		click(my, R.id.assets_syb);
		MySybActivity syb = startNext(MySybActivity.class);
		waitForAction("project_mobileSybPerInfo");
		// These figures come from StubServer's default reply to project_mobileSybPerInfo.
		assertEquals("356.20", text(syb, R.id.income_total));
		assertEquals("0.020", text(syb, R.id.extreme_income));

		click(syb, R.id.purchase);
		waitForAction("project_openAutoInvestPlan");
		SybInOutActivity in = startNext(SybInOutActivity.class);
		waitForAction("project_investSybFresh");
		assertTrue(texts(in).contains("可用金额8,888.00元"));
		type(in, R.id.amout_input, "1000");
		click(in, R.id.prj_inv_inv_go);
		waitForAction("project_syb_inCome");
		// A buy sends the customer id, the amount as typed, c.type=1 and the mobile type.
		assertEquals("[project_syb_inCome?c.custId=10001&c.money=1000&c.type=1&c.mobileType=android]",
				StubServer.requests("project_syb_inCome").toString());
		UsualResActivity res = startNext(UsualResActivity.class);
		assertTrue(texts(res).contains("买入成功，次日起计算收益"));

		click(syb, R.id.sell_out);
		SybInOutActivity out = startNext(SybInOutActivity.class);
		waitForAction("project_saleOutSybFresh");
		type(out, R.id.amout_input, "500");
		click(out, R.id.prj_inv_inv_go);
		// The sale posts to the same project_syb_inCome action as the buy, so it shows up as the
		// second recorded request.
		waitFor(() -> StubServer.requests("project_syb_inCome").size() == 2);
		settle();
		res = startNext(UsualResActivity.class);
		assertTrue(texts(res).contains("卖出成功，资金已转入账户余额"));

		click(syb, R.id.go_way);
		SybPrjListActivity mate = startNext(SybPrjListActivity.class);
		waitForAction("project_mobileSybMate");
		assertEquals("2个", text(mate, R.id.syb_prj_no));
		click(syb, R.id.go_syb_info);
		startNext(SybInfoActivity.class);
		waitForAction("fnc_invest_fncFinancialQuery");
		// The SYB records screen queries fnc_invest_fncFinancialQuery with c.flag=4, while the SLB
		// records screen uses c.flag=3.
		assertTrue(StubServer.requests("fnc_invest_fncFinancialQuery").get(0).contains("c.flag=4"));
	}

	@Test
	public void buyInAmountRulesAndRefusals() {
		loggedIn("1");
		Intent intent = new Intent(app(), SybInOutActivity.class).putExtra("flag", "in");
		SybInOutActivity in = start(intent);
		waitForAction("project_investSybFresh");
		// Each case is refused before any request and writes its text to prj_inv_msg_view. The
		// cases are an empty amount, zero, below the minimum of 100, above the maximum of 5000000,
		// and not a multiple of 100 (150).
		String[][] cases = { { "", "请输入金额" }, { "0", "请输入投资金额！" }, { "50", "最小投资金额为100元！" },
				{ "6000000", "最大投资金额为5000000元！" }, { "150", "输入的投资金额不为100的倍数！" } };
		for (String[] c : cases) {
			type(in, R.id.amout_input, c[0]);
			click(in, R.id.prj_inv_inv_go);
			assertEquals(c[1], text(in, R.id.prj_inv_msg_view));
		}
		// This proves that none of the five refusals reached the server.
		assertTrue(StubServer.requests("project_syb_inCome").isEmpty());

		// 9000 passes the local rules, so the request is sent. The intent started from the reply
		// carries flag "-1" and the balance message for the result screen.
		type(in, R.id.amout_input, "9000");
		click(in, R.id.prj_inv_inv_go);
		waitForAction("project_syb_inCome");
		Intent fail = nextStarted();
		assertEquals("-1", fail.getStringExtra("flag"));
		assertEquals("账户余额不足", fail.getStringExtra("msg"));

		// a reply that is not a claim result is the gateway page
		StubServer.answer("project_syb_inCome", "http://www.invest-app.example/pay/syb.action?o=1");
		in = start(intent);
		type(in, R.id.amout_input, "2000");
		click(in, R.id.prj_inv_inv_go);
		waitFor(() -> StubServer.requests("project_syb_inCome").size() == 2);
		settle();
		HftxInvestActivity pay = startNext(HftxInvestActivity.class);
		assertEquals("http://www.invest-app.example/pay/syb.action?o=1",
				shadowOf(firstWebView(pay.getWindow().getDecorView())).getLastLoadedUrl());

		SybInOutActivity out = start(new Intent(app(), SybInOutActivity.class).putExtra("flag", "out"));
		waitForAction("project_saleOutSybFresh");
		// 20000 is more than the remaining amount loaded by project_saleOutSybFresh, so the sale
		// is refused on the page.
		type(out, R.id.amout_input, "20000");
		click(out, R.id.prj_inv_inv_go);
		assertEquals("卖出金额不能大于剩余金额", text(out, R.id.prj_inv_msg_view));

		// the balance did not load: the server judges the sale
		StubServer.clearRequests();
		StubServer.unreachable("project_saleOutSybFresh");
		SybInOutActivity blind = start(new Intent(app(), SybInOutActivity.class).putExtra("flag", "out"));
		waitForAction("project_saleOutSybFresh");
		type(blind, R.id.amout_input, "500");
		click(blind, R.id.prj_inv_inv_go);
		waitForAction("project_syb_inCome");
	}

	@Test
	public void homeCardBuyIn() {
		// Only the third element of the reply is checked here, shown as the investable amount on
		// the home card.
		StubServer.answer("project_mobileIndex", "[\"236\",\"7.2\",\"500000\",[\"\",\"\",\"\",\"\",\"0\"],\"1\"]");
		IndexActivity main = mainScreen();
		HsyIndexNewActivity home = openTab(main);
		waitForAction("project_mobileIndex");
		assertEquals("可投500000元", text(home, R.id.can_amount));
		// The button is clicked through the activity's goBtn field instead of by id.
		home.goBtn.performClick();
		waitForAction("project_openAutoInvestPlan");
		SybInvActivity card = startNext(SybInvActivity.class);
		waitForAction("project_investSybFresh");
		type(card, R.id.amout_input, "150");
		click(card, R.id.syb_inv_go);
		// The home card applies the same multiple-of-100 rule as SybInOutActivity, but writes the
		// refusal to syb_msg_view.
		assertEquals("输入的投资金额不为100的倍数！", text(card, R.id.syb_msg_view));
		type(card, R.id.amout_input, "300");
		click(card, R.id.syb_inv_go);
		waitForAction("project_syb_inCome");
		// 300 passes the rules and is sent as a buy (c.type=1).
		assertTrue(StubServer.requests("project_syb_inCome").get(0).contains("c.money=300&c.type=1"));
		assertTrue(texts(startNext(UsualResActivity.class)).contains("买入成功"));
	}

	// ---------------------------------------------------------------- auto-invest settings

	@Test
	public void configureAutoInvestWithWheels() {
		MyAssetsActivity my = myTab();
		click(my, R.id.auto_inv);
		waitForAction("project_openAutoInvestPlan");
		AutoInvestActivity auto = startNext(AutoInvestActivity.class);
		waitForAction("fnc_autoInvestInfo");
		WheelViewNoBk rateS = (WheelViewNoBk) auto.findViewById(R.id.rate_sel_s);
		WheelViewNoBk dateE = (WheelViewNoBk) auto.findViewById(R.id.rate_date_e);
		// These starting positions and the 50000 amount come from the default fnc_autoInvestInfo
		// reply, which also makes the settings form visible.
		assertEquals(0, rateS.getCurrentItem());
		assertEquals(11, dateE.getCurrentItem());
		assertEquals("50000", text(auto, R.id.amount_text));
		assertEquals(View.VISIBLE, auto.findViewById(R.id.auto_data_view).getVisibility());

		click(auto, R.id.go_auto_msg);
		startNext(AutoMsgActivity.class);
		rateS.setCurrentItem(1);
		// Moving the end-term wheel to index 17 is sent as maxMonths=18, and the untouched
		// start-term wheel at index 0 as minMonths=1. Rate-start index 1 is sent as minRate=9,
		// with maxRate staying 12.
		dateE.setCurrentItem(17);
		type(auto, R.id.amount_text, "20000");
		click(auto, R.id.go_auto);
		waitForAction("fnc_autoInvest");
		// c.flag=1 updates an existing plan, whereas the first-time switch-on below sends
		// c.flag=0.
		assertEquals("[fnc_autoInvest?cta.custId=10001&cta.minRate=9&cta.maxRate=12&cta.maxMoney=20000"
				+ "&cta.minMonths=1&cta.maxMonths=18&cta.balMoney=0&cta.status=1&c.flag=1]",
				StubServer.requests("fnc_autoInvest").toString());
		assertEquals("操作成功", toast());
		// A successful save shows a toast and closes the page.
		assertTrue(auto.isFinishing());
	}

	@Test
	public void autoInvestChecksAndFirstSetUp() {
		loggedIn("1");
		AutoInvestActivity auto = start(new Intent(app(), AutoInvestActivity.class));
		waitForAction("fnc_autoInvestInfo");
		WheelViewNoBk rateS = (WheelViewNoBk) auto.findViewById(R.id.rate_sel_s);
		WheelViewNoBk dateS = (WheelViewNoBk) auto.findViewById(R.id.rate_date_s);
		WheelViewNoBk rateE = (WheelViewNoBk) auto.findViewById(R.id.rate_sel_e);
		// A start rate above the end rate is refused with a toast and no request. Next, a start
		// term (index 20) beyond the end term is refused in the same way.
		rateS.setCurrentItem(3);
		rateE.setCurrentItem(2);
		click(auto, R.id.go_auto);
		assertEquals("利率范围错误", toast());
		rateS.setCurrentItem(0);
		dateS.setCurrentItem(20);
		click(auto, R.id.go_auto);
		assertEquals("期限范围错误", toast());
		dateS.setCurrentItem(0);
		// 40 is below the 50 minimum and 55 is not a multiple of 10, and both get the same
		// message.
		for (String amount : new String[] { "40", "55" }) {
			type(auto, R.id.amount_text, amount);
			click(auto, R.id.go_auto);
			assertEquals("投资金额至少为50元且为10的倍数", toast());
		}
		// 99999999999 gets the same limit message as 5000010, so a value too large for an int is
		// still refused as too high.
		for (String amount : new String[] { "5000010", "99999999999" }) {
			type(auto, R.id.amount_text, amount);
			click(auto, R.id.go_auto);
			assertEquals("投资金额至多为5,000,000", toast());
		}
		// "no limit" sends zeros instead of the amount
		click(auto, R.id.no_limit_amount);
		// A reply of "0" shows the connection-timeout toast and keeps the page open.
		StubServer.answer("fnc_autoInvest", "0");
		click(auto, R.id.go_auto);
		waitForAction("fnc_autoInvest");
		assertTrue(StubServer.requests("fnc_autoInvest").get(0).contains("cta.maxMoney=0&"));
		assertEquals("服务器连接超时", toast());
		assertFalse(auto.isFinishing());

		// not set up yet: the form is hidden; switching on creates the plan (c.flag=0)
		StubServer.reset();
		StubServer.answer("fnc_autoInvestInfo", "-1");
		auto = start(new Intent(app(), AutoInvestActivity.class));
		waitForAction("fnc_autoInvestInfo");
		assertEquals(View.GONE, auto.findViewById(R.id.auto_data_view).getVisibility());
		click(auto, R.id.open_btn);
		waitForAction("fnc_autoInvest");
		String sent = StubServer.requests("fnc_autoInvest").get(0);
		// Switching on creates the plan with c.flag=0 and then shows the form.
		assertTrue(sent, sent.endsWith("&cta.status=1&c.flag=0"));
		assertEquals(View.VISIBLE, auto.findViewById(R.id.auto_data_view).getVisibility());
	}

	// ---------------------------------------------------------------- the SLB cash account

	@Test
	public void slbCashAccountDepositAndRecords() {
		MyAssetsActivity my = myTab();
		click(my, R.id.assets_slb);
		MySlbActivity slb = startNext(MySlbActivity.class);
		waitForAction("project_mobileSlbInfo");
		// The SLB figures come from the default project_mobileSlbInfo reply.
		assertEquals("1.20", text(slb, R.id.extreme_income));
		assertEquals("86.40", text(slb, R.id.income_total));

		click(slb, R.id.go_slb);
		waitForAction("project_slb");
		HftxInvestActivity pay = startNext(HftxInvestActivity.class);
		// The deposit goes through HftxInvestActivity with flag "slbInv", loading the URL from the
		// default project_slb reply.
		assertEquals("slbInv", pay.getIntent().getStringExtra("flag"));
		WebView web = firstWebView(pay.getWindow().getDecorView());
		assertEquals("http://www.invest-app.example/pay/slb_deposit.action?order=SLB20160520001",
				shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getBuiltInZoomControls());
		// The gateway's success redirect opens the result screen with its message.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://gw.example/r?成功提示信息:转入成功");
		UsualResActivity res = startNext(UsualResActivity.class);
		assertTrue(texts(res).contains("转入成功"));

		click(slb, R.id.go_slb_info);
		SlbInfoActivity info = startNext(SlbInfoActivity.class);
		waitForAction("fnc_invest_fncFinancialQuery");
		assertTrue(StubServer.requests("fnc_invest_fncFinancialQuery").get(0).contains("c.flag=3"));
		assertTrue(texts(info).length() > 0);
	}
}
