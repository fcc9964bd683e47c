/*
 * Covers the coupon list, gifting a rate-up coupon, the points mall, sign-in with card flips,
 * exchanges and points history, each against StubServer. Tests reach a screen from the My or More
 * tab through startNext, or start it directly with the extras it reads. They then wait for its
 * stub actions and check the views, the exact request text and toasts. row builds list rows
 * through the adapter, and press/confirm click dialog buttons and run what they post.
 */
package com.android.hsyApp;

import static com.android.hsyApp.ProductJobsTest.moreTab;
import static com.android.hsyApp.ProductJobsTest.myTab;
import static com.android.hsyApp.ProductJobsTest.text;
import static com.android.hsyApp.ProductJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.hsyApp.Integral.IntDealActivity;
import com.android.hsyApp.Integral.IntDetailActivity;
import com.android.hsyApp.Integral.IntegralExchangeActivity;
import com.android.hsyApp.Integral.IntegralIndexActivity;
import com.android.hsyApp.Integral.IntegralInfoActivity;
import com.android.hsyApp.Integral.IntegralSignActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.more.MoreIndexActivity;
import com.android.hsyApp.myIndex.MyAssetsActivity;
import com.android.hsyApp.myIndex.MyCouponsActivity;
import com.android.hsyApp.myIndex.SendCardActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.web.WebUsualActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Coupons, gifting a rate-up coupon, the points mall, sign-in, exchange and points history. */
public class PointsJobsTest extends AppTestBase {

	/** Row {@code pos} of a list or grid as the adapter builds it for the screen. */
	static View row(AdapterView<?> list, int pos) {
		// Passing a null convertView makes the adapter build a fresh row on each call, so two
		// calls for the same position give two separate views.
		return list.getAdapter().getView(pos, null, list);
	}

	/** Presses a button of the latest dialog (the dialog hands the click on through the main looper). */
	static void press(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		// Idling the main looper runs the handlers the button click posted before the test goes
		// on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void confirm() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	// ---------------------------------------------------------------- coupons and gifts

	@Test
	public void myCouponsListAndRateUpCouponOpensGift() {
		MyAssetsActivity my = myTab();
		click(my, R.id.assets_card);
		MyCouponsActivity coupons = startNext(MyCouponsActivity.class);
		waitForAction("fnc_ticketList");
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.coupons_List)).getRefreshableView();
		assertTrue(StubServer.requests("fnc_ticketList").get(0).contains("c.activityType=1"));
		// Header and footer views are subtracted to count only coupons; the first coupon sits at
		// index getHeaderViewsCount().
		assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		int first = list.getHeaderViewsCount();
		View cash = row(list, first);
		assertEquals("现金券", ((android.widget.TextView) cash.findViewById(R.id.coupons_type)).getText().toString());
		View rateUp = row(list, first + 2);
		assertEquals("加息券", ((android.widget.TextView) rateUp.findViewById(R.id.coupons_type)).getText().toString());
		assertEquals("%", ((android.widget.TextView) rateUp.findViewById(R.id.coupons_unit)).getText().toString());
		assertEquals("体验金", ((android.widget.TextView) row(list, first + 3).findViewById(R.id.coupons_type)).getText().toString());
		assertEquals(View.VISIBLE, row(list, first + 4).findViewById(R.id.coupons_img).getVisibility());
		// performClick returns false when the view has no click listener, so the cash row does
		// nothing when tapped.
		assertFalse("only unused rate-up coupons can be gifted", cash.performClick());
		rateUp.performClick();
		// Tapping the rate-up row opens the gift screen with that coupon's id, 601, in "ids".
		assertEquals("601", startNext(SendCardActivity.class).getIntent().getStringExtra("ids"));
	}

	@Test
	public void giftRateUpCoupon() {
		loggedIn("1");
		SendCardActivity send = start(new Intent(app(), SendCardActivity.class).putExtra("ids", "601"));
		type(send, R.id.new_tel, "13800138001");
		// true_button looks up the recipient through fnc_ShowClerkName, then shows the name on
		// itself.
		click(send, R.id.true_button);
		waitForAction("fnc_ShowClerkName");
		assertEquals("李四", text(send, R.id.true_button));
		click(send, R.id.code_button);
		waitForAction("ajax_giftProNumber");
		// The code goes to 13800138000, the number the self-gift case below treats as the user's
		// own, not to the recipient.
		assertTrue(StubServer.requests("ajax_giftProNumber").get(0).contains("c.phone=13800138000"));
		type(send, R.id.new_tel_code, "123456");
		click(send, R.id.verification_new_tel);
		waitForAction("fnc_giveTicketPresent");
		// The request names the recipient in c.userId (10002), the giver in c.custId (10001) and
		// the code in c.yzm.
		assertEquals("[fnc_giveTicketPresent?c.userId=10002&c.ids=601&c.custId=10001&c.yzm=123456]",
				StubServer.requests("fnc_giveTicketPresent").toString());
		assertEquals("赠送成功", toast());
		assertTrue(send.isFinishing());
	}

	@Test
	public void giftChecksRecipientAndCode() {
		loggedIn("1");
		SendCardActivity send = start(new Intent(app(), SendCardActivity.class).putExtra("ids", "601"));
		click(send, R.id.code_button);
		// Asking for a code before a recipient is verified is refused locally.
		assertEquals("请先认证对方手机号", text(send, R.id.new_tel_msg_view));
		String[][] cases = { { "13900000000", "用户不存在" }, { "13800138003", "该用户未开通资金账户无法赠送" },
				{ "13800138000", "不能赠送给自己" } };
		for (String[] c : cases) {
			// Earlier requests are cleared before each case, so each wait is for that case's
			// lookup.
			StubServer.clearRequests();
			type(send, R.id.new_tel, c[0]);
			click(send, R.id.true_button);
			waitForAction("fnc_ShowClerkName");
			assertEquals(c[1], text(send, R.id.new_tel_msg_view));
		}
		// An empty code is refused locally before any gift request.
		click(send, R.id.verification_new_tel);
		assertEquals("请输入验证码", text(send, R.id.new_tel_msg_view));
		type(send, R.id.new_tel, "13800138002");
		click(send, R.id.true_button);
		waitForAction("fnc_ShowClerkName");
		// The wrong code 654321 reaches the server and is refused there; the screen stays open.
		type(send, R.id.new_tel_code, "654321");
		click(send, R.id.verification_new_tel);
		waitForAction("fnc_giveTicketPresent");
		assertEquals("验证码错误", text(send, R.id.new_tel_msg_view));
		assertFalse(send.isFinishing());
	}

	// ---------------------------------------------------------------- the points mall

	private static IntegralIndexActivity mall() {
		// Opening the mall sends three requests, and the helper waits for all of them.
		MoreIndexActivity more = moreTab();
		click(more, R.id.ym_shop);
		IntegralIndexActivity mall = startNext(IntegralIndexActivity.class);
		waitForAction("integral_recordList");
		waitForAction("integral_integralIndex");
		waitForAction("integral_exchangeList");
		return mall;
	}

	@Test
	public void pointsMallAndGamesWithEncryptedId() {
		IntegralIndexActivity mall = mall();
		assertEquals("1200益米", text(mall, R.id.int_sum));
		assertEquals("3", text(mall, R.id.int_lv));
		assertEquals("138****8005使用100益米兑换1000元体验金", text(mall, R.id.msg_view_1));
		AdapterView<?> red = (AdapterView<?>) mall.findViewById(R.id.grid_red);
		AdapterView<?> rate = (AdapterView<?>) mall.findViewById(R.id.grid_rate);
		assertEquals(2, red.getAdapter().getCount());
		assertEquals("0.5%加息券", text2(row(rate, 0), R.id.int_title));

		// The games get the customer id only in encrypted form; the last check shows the plain id
		// is not what follows "=".
		String userId = "c.userId=" + PublicClass.encrypt(CUST_ID);
		int[] games = { R.id.index_img, R.id.left_img, R.id.right_btm };
		String[] actions = { "integral_gameOne.action?", "integral_gameTwo.action?", "integral_gameFour.action?" };
		for (int i = 0; i < games.length; i++) {
			click(mall, games[i]);
			String url = startNext(WebUsualActivity.class).getIntent().getStringExtra("webUrl");
			assertTrue(url, url.contains(actions[i] + userId));
		}
		assertFalse(userId.endsWith("=" + CUST_ID));
	}

	private static String text2(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutMallSendsToLogin() {
		IntegralIndexActivity mall = start(new Intent(app(), IntegralIndexActivity.class));
		waitForAction("integral_recordList");
		// A logged-out mall still loads the records but never asks for the points summary.
		assertTrue(StubServer.requests("integral_integralIndex").isEmpty());
		// Each of these views, and a row of the red grid, sends a guest to login with loginFlag 1.
		for (int id : new int[] { R.id.right_btm, R.id.check_login, R.id.int_sum_lin }) {
			click(mall, id);
			assertEquals(1, startNext(LoginNewActivity.class).getIntent().getIntExtra("loginFlag", 0));
		}
		row((AdapterView<?>) mall.findViewById(R.id.grid_red), 0).performClick();
		assertEquals(1, startNext(LoginNewActivity.class).getIntent().getIntExtra("loginFlag", 0));
	}

	@Test
	public void dailySignInThenFlipACard() {
		IntegralIndexActivity mall = mall();
		// check_login signs in, shows the reward toast, then opens the card-flip screen.
		click(mall, R.id.check_login);
		waitForAction("integral_custSign");
		assertEquals("签到成功获得5益米", toast());
		IntegralSignActivity sign = startNext(IntegralSignActivity.class);
		waitForAction("integral_fpGamesInfo");
		assertEquals("1200", text(sign, R.id.user_totle));
		assertEquals("30", text(sign, R.id.cost_3));
		// Flipping card 3 sends c.ids=3 and raises the total from 1200 to 1220; only that card is
		// disabled.
		click(sign, R.id.prize_img_3);
		waitForAction("integral_playGames");
		assertTrue(StubServer.requests("integral_playGames").get(0).contains("c.ids=3"));
		assertEquals("1220", text(sign, R.id.user_totle));
		assertFalse(sign.findViewById(R.id.prize_img_3).isEnabled());
		assertTrue(sign.findViewById(R.id.prize_img_1).isEnabled());
	}

	@Test
	public void signInRefusalsAndTooFewPoints() {
		loggedIn("1");
		// Status "1" marks today as signed, so the button reads as already signed and is disabled.
		StubServer.answer("integral_integralIndex", "{\"level\":\"LV3\",\"sumIntegral\":\"1200\",\"status\":\"1\"}");
		IntegralIndexActivity mall = start(new Intent(app(), IntegralIndexActivity.class));
		waitForAction("integral_integralIndex");
		assertEquals("已签到", text(mall, R.id.check_text));
		assertFalse(mall.findViewById(R.id.check_login).isEnabled());

		StubServer.answer("integral_integralIndex", "{\"level\":\"LV3\",\"sumIntegral\":\"1200\",\"status\":\"0\"}");
		StubServer.answer("integral_custSign", "0");
		mall = start(new Intent(app(), IntegralIndexActivity.class));
		// A second mall screen makes the second integral_integralIndex request, so the wait counts
		// to 2.
		waitFor(() -> StubServer.requests("integral_integralIndex").size() == 2);
		settle();
		click(mall, R.id.check_login);
		waitForAction("integral_custSign");
		assertEquals("亲签到失败", toast());
		// Started intents are cleared so that later startNext calls do not pick up the login
		// screens opened above.
		clearStarted();

		// With this reply the flip is refused with the not-enough-points toast, and the other
		// cards stay enabled.
		StubServer.answer("integral_playGames", "2@no@0@10");
		IntegralSignActivity sign = start(new Intent(app(), IntegralSignActivity.class));
		waitForAction("integral_fpGamesInfo");
		click(sign, R.id.prize_img_1);
		waitForAction("integral_playGames");
		assertEquals("益米不足", toast());
		assertTrue(sign.findViewById(R.id.prize_img_2).isEnabled());
	}

	@Test
	public void exchangePoints() {
		IntegralIndexActivity mall = mall();
		row((AdapterView<?>) mall.findViewById(R.id.grid_red), 0).performClick();
		IntegralExchangeActivity ex = startNext(IntegralExchangeActivity.class);
		waitForAction("integral_integralIndex");
		assertEquals("体验金", text(ex, R.id.intex_card_type));
		assertEquals("(可用1200益米)", text(ex, R.id.intex_have));
		type(ex, R.id.intex_count, "3");
		// Worked value: 3 coupons at 100 points each need 300.
		assertEquals("300", text(ex, R.id.intex_need));
		click(ex, R.id.intex_btn);
		confirm();
		waitForAction("integral_exchangeRecord");
		// c.money carries the count of 3, not a sum of money; c.ids is the grid item's id.
		assertEquals("[integral_exchangeRecord?c.custId=10001&c.ids=11&c.money=3&c.type=1&c.phone=111]",
				StubServer.requests("integral_exchangeRecord").toString());
		assertEquals("兑换成功", toast());
		assertTrue(ex.isFinishing());
	}

	@Test
	public void exchangeCapAndServerRefusal() {
		loggedIn("1");
		Intent intent = new Intent(app(), IntegralExchangeActivity.class).putExtra("flag", 2).putExtra("id", "21")
				.putExtra("title", "0.5%加息券").putExtra("info", "200");
		IntegralExchangeActivity ex = start(intent);
		type(ex, R.id.intex_count, "150");
		assertEquals("99", text(ex, R.id.intex_count));
		assertEquals("最多一次性兑换99张", toast());
		assertEquals("19800", text(ex, R.id.intex_need));
		type(ex, R.id.intex_count, "20");
		// 20 coupons pass the local cap; the refusal comes from the server's exchangeRecord reply,
		// and the screen stays open.
		click(ex, R.id.intex_btn);
		confirm();
		waitForAction("integral_exchangeRecord");
		assertEquals("益米不足", toast());
		assertFalse(ex.isFinishing());
	}

	@Test
	public void pointsHistoryFiltersAndSummaries() {
		IntegralIndexActivity mall = mall();
		click(mall, R.id.int_sum_lin);
		IntegralInfoActivity info = startNext(IntegralInfoActivity.class);
		waitForAction("integral_integralDetailList");
		assertTrue(texts(info).contains("签到奖励"));
		StubServer.clearRequests();
		// The first type filter reloads the history with c.type=0.
		click(info, R.id.int_type_lin1);
		waitForAction("integral_integralDetailList");
		assertTrue(StubServer.requests("integral_integralDetailList").get(0).contains("c.type=0&"));

		click(mall, R.id.int_lv_lin);
		IntDetailActivity detail = startNext(IntDetailActivity.class);
		waitForAction("integral_intergalAccountIndex");
		assertEquals("1200", text(detail, R.id.int_sum));
		// The summary lines show this month's added and exchanged points, each with a line break
		// after its label.
		assertEquals("本月新增\n150益米", text(detail, R.id.new_month_int));
		assertEquals("本月兑换\n100益米", text(detail, R.id.dh_month_int));

		click(mall, R.id.show_int_info);
		IntDealActivity deal = startNext(IntDealActivity.class);
		waitForAction("integral_orderList");
		assertTrue(texts(deal), texts(deal).contains("0.5%加息券"));

		// no orders ("-1"): the loading dialog closes
		StubServer.clearRequests();
		// A "-1" reply means no orders: the loading dialog is closed and no order rows are shown.
		StubServer.answer("integral_orderList", "-1");
		click(mall, R.id.show_int_info);
		IntDealActivity none = startNext(IntDealActivity.class);
		waitForAction("integral_orderList");
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertFalse(texts(none), texts(none).contains("0.5%加息券"));
	}
}
