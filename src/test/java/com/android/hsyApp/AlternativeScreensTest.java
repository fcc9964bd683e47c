/*
 * Builds screens that no other code launches, each with Robolectric from an intent carrying string
 * extras. Where a case needs a customer, the test first stores a session with loggedIn. Each test
 * acts through the AppTestBase helpers: type and click change views, waitForAction and settle let
 * worker threads reach StubServer and post back to the main looper, and nextStarted reads the
 * start requests the app recorded. Assertions then check shown texts, toasts, stored preferences,
 * the request strings StubServer logged, and the extras of the next intent. Each controller goes
 * into the opened list so the @After method tears the screen down.
 */
package com.android.hsyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.index.IndexAdActivity;
import com.android.hsyApp.index.LoginActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.index.RegistActivity;
import com.android.hsyApp.myIndex.CashInfoActivity;
import com.android.hsyApp.prjIndex.InvCouponsActivity;
import com.android.hsyApp.prjIndex.InvestmentActivity;
import com.android.hsyApp.prjIndex.PrjInvActivity;
import com.android.hsyApp.prjIndex.SybIndexActivity;
import com.android.hsyApp.prjIndex.SybInvActivity;
import com.android.hsyApp.prjIndex.SybInvWayActivity;
import com.android.hsyApp.prjIndex.WayInfoActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.util.RoundProgressBar;
import com.android.hsyApp.web.HftxInvestActivity;
import com.android.hsyApp.web.OpenAccountActivity;
import com.android.hsyApp.web.OpenSybActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Old and alternative screens nothing in the code opens: started as the host does, with the intent and stored state they read. */
public class AlternativeScreensTest extends AppTestBase {

	/**
	 * Controllers of the screens built by open in the current test; closeScreens walks only this
	 * list, so a screen built another way is not paused, stopped or destroyed here.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Starts a screen keeping its controller, so that its background threads end with the test. */
	private <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent intent = new Intent(app(), cls);
		// Extras come as key, value pairs: open(X.class, "prjId", "P1", "isNew", "0") puts two
		// extras, and an odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// Added before setup runs, so the list holds the controller even if creation throws.
		opened.add(controller);
		// setup runs create, start, postCreate, resume and visible, so the screen's first
		// background requests may already be running when this returns.
		return controller.setup().get();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			// Each screen goes through pause, stop and destroy in that order, the lifecycle order
			// after resume.
			c.pause().stop().destroy();
		}
	}

	private static String text(Activity a, int id) {
		// The cast is unchecked: an id that is not a TextView throws ClassCastException, and an id
		// with no view gives a NullPointerException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the latest toast, which may be one shown earlier if this tap shows none.
	 */
	private static String toastAfter(Activity a, String amount) {
		type(a, R.id.investment_text, amount);
		click(a, R.id.investment_go);
		settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void oldLoginStoresTheSessionAndOpensTheMainScreen() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.userName, PHONE);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.sign_in_button);
		// Returns once StubServer has logged the request and the main looper has run a while, so
		// the session writes below are checked after the answer is handled.
		waitForAction("login_login");
		// The logged query shows the typed phone and password sent as cust.loginId and
		// cust.password.
		assertTrue(StubServer.requests("login_login").get(0).contains("cust.loginId=13800138000&cust.password=abc12345"));
		assertEquals(CUST_ID, pref("custId"));
		assertEquals("1", pref("status"));
		assertEquals("d6b0ab7f1c8ab8f514db9a6d85de160a", pref("psw"));
		// nextStarted removes the oldest recorded start request, so the main screen must be the
		// first thing this test's login started.
		assertEquals(IndexActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void oldLoginRefusals() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.userName, "13700137000");
		type(login, R.id.password, PASSWORD);
		click(login, R.id.sign_in_button);
		waitForAction("login_login");
		assertEquals("用户名不存在", ShadowToast.getTextOfLatestToast());
		// Without clearing, the next waitForAction would return at once on the previous login
		// request.
		StubServer.clearRequests();
		type(login, R.id.userName, PHONE);
		type(login, R.id.password, "wrong123");
		click(login, R.id.sign_in_button);
		waitForAction("login_login");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		StubServer.clearRequests();
		// The password field still holds wrong123 from the previous try when the login is sent
		// again.
		StubServer.unreachable("login_login?cust.loginId=" + PHONE);
		click(login, R.id.sign_in_button);
		waitForAction("login_login");
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
		// After the timeout the progress dialog must no longer be showing.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// None of the three failed tries may store a customer id; pref returns an empty string for
		// a missing key.
		assertEquals("", pref("custId"));
		click(login, R.id.regist_button);
		assertEquals(RegistActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void splashAdCountsDownThenCloses() {
		IndexAdActivity ad = open(IndexAdActivity.class);
		waitForAction("ajax_indexImage");
		ImageView picture = (ImageView) ad.findViewById(R.id.jump_img);
		// The picture counts as loaded once its drawable no longer comes from R.drawable.bak.
		assertTrue("the ad picture is loaded", waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.bak));
		assertTrue(waitFor(() -> text(ad, R.id.jump_text).equals("1")));
		// The back key is consumed, since onKeyDown returns true, yet it does not finish the
		// screen, as the isFinishing check below shows.
		assertTrue(ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// An animation set on all_view marks the end of the countdown; finishing waits on the
		// looper clock.
		assertTrue("the countdown ends", waitFor(() -> ad.findViewById(R.id.all_view).getAnimation() != null));
		assertFalse(ad.isFinishing());
		// Advancing the main looper's clock by 600 ms runs the delayed close that the isFinishing
		// check before it showed had not yet run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(ad.isFinishing());

		IndexAdActivity skipped = open(IndexAdActivity.class);
		// Tapping jump_btn skips the countdown, and 500 ms of looper time is enough for the screen
		// to finish.
		click(skipped, R.id.jump_btn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(skipped.isFinishing());
	}

	@Test
	public void newProjectDetailShowsTheProjectAndOpensInvesting() {
		loggedIn("1");
		PrjInfoMainNewActivity detail = open(PrjInfoMainNewActivity.class, "prjId", "ZDDB201605010001");
		// Opening the detail screen starts TipActivity before any tap.
		assertEquals(TipActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.prjInfo_webview)).getLastLoadedUrl()
				.contains("project_invest_loading.action?project.prjId=ZDDB201605010001"));
		// The assertions below also read the project_showMobilePrjInfo log, which must hold a
		// request carrying the stored custId by then.
		waitForAction("project_specialInvest");
		assertTrue(StubServer.requests("project_showMobilePrjInfo").get(0).contains("c.custId=10001"));
		assertEquals("商品车质押贷 第1期(ZDDB201605010001)", text(detail, R.id.texttext));
		assertEquals("已有236人投资", text(detail, R.id.person_no));
		assertEquals("按月还息到期还本", text(detail, R.id.hkfs_text));
		assertEquals("质押", text(detail, R.id.guar_type));
		assertEquals("发布时间:2016-05-20 10:00:00", text(detail, R.id.fb_date));
		assertEquals("投资", text(detail, R.id.prjInfo_go));
		click(detail, R.id.prjInfo_go);
		// The invest intent carries the project's id, rate, month count and sta as strings, for
		// example rate "12.0" and month "6".
		Intent invest = nextStarted();
		assertEquals(PrjInvActivity.class.getName(), invest.getComponent().getClassName());
		assertEquals("ZDDB201605010001", invest.getStringExtra("prjId"));
		assertEquals("12.0", invest.getStringExtra("rate"));
		assertEquals("6", invest.getStringExtra("month"));
		assertEquals("2", invest.getStringExtra("sta"));
	}

	@Test
	public void newProjectDetailButtonFollowsUserAndProjectState() {
		// Each row holds the stored status (empty: no session), project id, isNew extra, expected
		// button text, and the class the tap starts or null when it starts nothing.
		String[][] cases = { // session, project, isNew, button text, screen it opens (or null: disabled)
				{ "", "ZDDB201605010001", "0", "您尚未登录", LoginNewActivity.class.getName() },
				{ "0", "ZDDB201605010001", "0", "您尚未开通资金账户", OpenAccountActivity.class.getName() },
				{ "1", "ZDDB201605150002", "1", "投资", InvCouponsActivity.class.getName() },
				{ "1", "ZDDB201605250003", "0", "待发布", null },
				{ "1", "ZDDB201604010004", "0", "还款中", null } };
		for (String[] c : cases) {
			// Clearing hsy_parm drops the previous row's session, so the guest row sees no stored
			// customer.
			app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit().clear().commit();
			if (!c[0].isEmpty()) {
				loggedIn(c[0]);
			}
			// Without clearing, waitForAction would return at once on the previous row's request.
			StubServer.clearRequests();
			PrjInfoMainNewActivity detail = open(PrjInfoMainNewActivity.class, "prjId", c[1], "isNew", c[2]);
			waitForAction("project_specialInvest");
			// The project id is the assertion message, so a failure names its row.
			assertEquals(c[1], c[3], text(detail, R.id.prjInfo_go));
			// Drops TipActivity and other starts made while opening, so nextStarted sees only what
			// the tap starts.
			clearStarted();
			click(detail, R.id.prjInfo_go);
			Intent next = nextStarted();
			// A null intent means the tap started nothing, as in the rows whose buttons read 待发布
			// and 还款中.
			assertEquals(c[1], c[4], next == null ? null : next.getComponent().getClassName());
		}
	}

	@Test
	public void sybPoolIndexShowsThePoolAndOpensBuyingAndMatches() {
		loggedIn("1");
		launch(); // the main screen these pages sat in
		SybIndexActivity syb = open(SybIndexActivity.class);
		waitForAction("project_mobileSybInfo");
		// progress_text is filled after the answer arrives, so the test keeps idling until it
		// reads 80.
		assertTrue(waitFor(() -> text(syb, R.id.progress_text).equals("80")));
		assertEquals("您每日收益1.97元", text(syb, R.id.profit_day));
		assertEquals("可投500000元", text(syb, R.id.can_syb_amount));
		assertEquals("7.2", text(syb, R.id.year_rate));
		// Drops the start requests made so far, so nextStarted returns what the tap asked for.
		clearStarted();
		click(syb, R.id.syb_inv_go);
		assertEquals(SybInvActivity.class.getName(), nextStarted().getComponent().getClassName());

		SybIndexActivity again = open(SybIndexActivity.class);
		click(again, R.id.go_inv_way);
		// startNext discards recorded intents of other classes until it finds SybInvWayActivity,
		// then builds it.
		SybInvWayActivity way = startNext(SybInvWayActivity.class);
		waitForAction("project_mobileSybMate");
		assertTrue(StubServer.requests("project_mobileSybMate").get(0).contains("c.custId=10001"));
		ListView list = (ListView) way.findViewById(R.id.syb_way_list);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(way).contains("商品车质押贷:第1期"));
	}

	@Test
	public void sybPoolIndexForAGuest() {
		SybIndexActivity syb = open(SybIndexActivity.class);
		waitForAction("project_mobileSybInfo");
		// With no stored session the pool request carries no c.custId, and the day's profit shows
		// 暂无收益 instead of an amount.
		assertFalse(StubServer.requests("project_mobileSybInfo").get(0).contains("c.custId"));
		assertTrue(waitFor(() -> text(syb, R.id.can_syb_amount).equals("可投500000元")));
		assertEquals("暂无收益", text(syb, R.id.profit_day));
	}

	@Test
	public void oldInvestPageChecksTheAmountThenOpensTheGateway() {
		loggedIn("1");
		InvestmentActivity inv = open(InvestmentActivity.class);
		// Empty and 0, below 50, above 5000000 (also 123456789) and not a multiple of 10 such as
		// 105 are each refused on the device.
		assertEquals("请输入投资金额！", toastAfter(inv, ""));
		assertEquals("请输入投资金额！", toastAfter(inv, "0"));
		assertEquals("最小投资金额为50元！", toastAfter(inv, "40"));
		assertEquals("最大投资金额为5000000元！", toastAfter(inv, "5000010"));
		assertEquals("最大投资金额为5000000元！", toastAfter(inv, "123456789"));
		assertEquals("输入的投资金额不为10的倍数！", toastAfter(inv, "105"));
		// None of the refusals above sent an n_pro_mobileInvest request.
		assertTrue(StubServer.requests("n_pro_mobileInvest").isEmpty());
		// 9000 passes the local checks, so the first n_pro_mobileInvest request goes out and the
		// server's refusal is shown.
		assertEquals("会员账户金额不足", toastAfter(inv, "9000"));
		clearStarted();

		type(inv, R.id.investment_text, "1000");
		click(inv, R.id.investment_go);
		// The accepted try is the second logged request, after the one for 9000.
		assertTrue(waitFor(() -> StubServer.requests("n_pro_mobileInvest").size() == 2));
		settle();
		String sent = StubServer.requests("n_pro_mobileInvest").get(1);
		// The request carries the stored login, password and custId, plus the screen's project id
		// and amounts=1000.
		assertTrue(sent, sent.contains("c.loginId=13800138000&c.password=abc12345&invest.custId=10001"));
		assertTrue(sent, sent.contains("invest.prjId=ZDDB201503191289&invest.amounts=1000"));
		Intent gateway = nextStarted();
		assertEquals(HftxInvestActivity.class.getName(), gateway.getComponent().getClassName());
		assertEquals("Invest", gateway.getStringExtra("flag"));
		// The url extra is percent-encoded, so it is decoded before the search.
		assertTrue(android.net.Uri.decode(gateway.getStringExtra("url")).contains("invest_confirm.action"));
	}

	@Test
	public void autoInvestIntroActivatesThePlan() {
		loggedIn("1");
		AutoAniActivity ani = open(AutoAniActivity.class);
		// Just opening the intro stores autoMsg "1" in hsy_ifFirst, before any tap.
		assertEquals("1", app().getSharedPreferences("hsy_ifFirst", Context.MODE_PRIVATE).getString("autoMsg", ""));
		click(ani, R.id.ani_btn);
		waitForAction("project_openAutoInvestPlan");
		assertTrue(StubServer.requests("project_openAutoInvestPlan").get(0).contains("c.custId=10001"));
		assertEquals("1", pref("sybType"));
		assertEquals(AutoInvestActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(ani.isFinishing());

		// From here the action answers with a URL, which the screen handles by storing sybType "0"
		// and opening OpenSybActivity with that URL in webUrl.
		StubServer.answer("project_openAutoInvestPlan", "http://www.app-server.example/pay/open_auto.action?c.custId=10001");
		AutoAniActivity notYet = open(AutoAniActivity.class);
		click(notYet, R.id.ani_btn);
		// The size is 2 because the first half of the test already logged one request.
		assertTrue(waitFor(() -> StubServer.requests("project_openAutoInvestPlan").size() == 2));
		settle();
		assertEquals("0", pref("sybType"));
		Intent open = nextStarted();
		assertEquals(OpenSybActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://www.app-server.example/pay/open_auto.action?c.custId=10001", open.getStringExtra("webUrl"));
	}

	@Test
	public void cashCouponPickerReturnsTheTickedCoupons() {
		// Each coupon is a nine-field array; the test relies on the id first, the amount third and
		// the condition text seventh.
		String coupons = "[[\"C1\",\"3\",\"20\",\"2016-05-01\",\"2016-06-01\",\"0\",\"满500可用\",\"现金券\",\"500\"],"
				+ "[\"C2\",\"3\",\"50\",\"2016-05-01\",\"2016-06-01\",\"0\",\"满2000可用\",\"现金券\",\"2000\"]]";
		MoneyCardActivity card = open(MoneyCardActivity.class, "coupMoneyData", coupons);
		ListView list = (ListView) card.findViewById(R.id.cou_true_list);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(card).contains("满2000可用"));
		// Tapping the second row ticks C2 and makes its coupons_cb visible.
		list.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.coupons_cb).getVisibility());
		click(card, R.id.money_all);
		assertTrue(card.isFinishing());
		Intent result = shadowOf(card).getResultIntent();
		// The ticked id comes back comma-terminated, "C2,", and coupMoney is C2's amount, 50.
		assertEquals("C2,", result.getStringExtra("coupIdMoney"));
		assertEquals("50", result.getStringExtra("coupMoney"));

		MoneyCardActivity none = open(MoneyCardActivity.class, "coupMoneyData", coupons);
		click(none, R.id.money_all);
		// With nothing ticked the screen still returns a result, with coupMoney "0".
		assertEquals("0", shadowOf(none).getResultIntent().getStringExtra("coupMoney"));
	}

	@Test
	public void placeholderScreensOpen() {
		WayInfoActivity way = open(WayInfoActivity.class);
		// WayInfoActivity's ring shows progress 80 with no extras or session.
		assertEquals(80, ((RoundProgressBar) way.findViewById(R.id.wayInfo_progressBar)).getProgress());
		// These screens only need to build and show some text.
		assertTrue(texts(open(CashInfoActivity.class)).length() > 0);
		assertTrue(texts(open(TestActivity.class)).length() > 0);
	}
}
