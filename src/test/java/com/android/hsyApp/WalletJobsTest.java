/*
 * Drives the wallet screens of a logged-in customer in Robolectric: the asset summary, recharge
 * and withdraw through the payment gateway, bank cards, the ledger, messages and red packets.
 * `session` stores the login state, `main` launches the app and waits for the banner request, and
 * `myTab` opens the My tab. Most tests then tap through screens and check `StubServer` requests
 * and the shown texts. `redirect` plays the gateway by feeding a result URL to the page's
 * `WebViewClient`; the view helpers (`text`, `row`, `webView`, `find`, `count`) read the screens.
 * Tests that need different server data set `StubServer` answers before the screen that requests
 * them opens.
 */
package com.android.hsyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.hsyApp.BankMsgActivity;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.myIndex.DealInfoActivity;
import com.android.hsyApp.myIndex.MessageActivity;
import com.android.hsyApp.myIndex.MyAssetsActivity;
import com.android.hsyApp.myIndex.MyBankCardActivity;
import com.android.hsyApp.myIndex.RechargeActivity;
import com.android.hsyApp.myIndex.RechargeInfoActivaty;
import com.android.hsyApp.myIndex.RedBagActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.web.HftxInvestActivity;
import com.android.hsyApp.web.UsualResActivity;
import com.android.hsyApp.web.WebUsualActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The wallet jobs, from the My tab of a logged-in customer. */
public class WalletJobsTest extends AppTestBase {

	/** The My tab shows the total (principal, interest, balance, frozen, SLB), the balance and the level. */
	@Test
	public void assetsOverview() {
		// The total is shown with thousands separators and two decimals, so the wait matches the
		// formatted text.
		MyAssetsActivity my = myTab(main());
		waitFor(() -> texts(my).contains("21,301.70"));
		String shown = texts(my);
		assertTrue(shown, shown.contains("￥21,301.70") && shown.contains("￥8,888.00"));
		assertTrue(shown, shown.contains("张三") && shown.contains(PHONE));
		assertEquals("3", text(my, R.id.user_lv));
		// Idling the main looper 300 ms lets delayed starts be posted; draining every started
		// intent then proves none opened the red packets.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent started;
		while ((started = nextStarted()) != null) {
			assertFalse("no rewards waiting: no red packets", started.getComponent().getClassName().equals(RedBagActivity.class.getName()));
		}
	}

	/** Recharge 5000 from the My tab; the gateway's success page leads back to the My tab. */
	@Test
	public void recharge() throws Exception {
		IndexActivity main = main();
		MyAssetsActivity my = myTab(main);
		click(my, R.id.recharge);
		RechargeActivity recharge = startNext(RechargeActivity.class);
		// The recharge screen shows the balance once its data arrives.
		waitFor(() -> texts(recharge).contains("8,888.00"));
		click(recharge, R.id.go_rec_info);
		RechargeInfoActivaty records = startNext(RechargeInfoActivaty.class);
		waitForAction("fnc_invest_fncFinancialQuery");
		// The recharge records are requested with `c.flag=6`.
		assertTrue(StubServer.requests("fnc_invest_fncFinancialQuery").get(0).contains("c.flag=6"));
		waitFor(() -> texts(records).contains("(2016051500081)"));
		assertTrue(texts(records), texts(records).contains("￥5,000.00"));
		// The amount is typed into the recharge screen opened earlier, not into the records screen
		// started on top of it.
		type(recharge, R.id.recharge_total, "5000");
		click(recharge, R.id.recharge_btn);
		waitForAction("fnc_netSaveFast");
		assertTrue(StubServer.requests("fnc_netSaveFast").get(0).contains("TransAmt=5000"));
		// The recharge screen finishes before the gateway page is checked.
		waitFor(() -> recharge.isFinishing());
		HftxInvestActivity gateway = startNext(HftxInvestActivity.class);
		WebView page = webView(gateway);
		assertEquals("http://www.wealth-platform.example/pay/recharge_confirm.action?order=RC20160520001",
				shadowOf(page).getLastLoadedUrl());
		// The success text after the colon becomes the message on the result screen.
		redirect(page, "成功提示信息:充值成功");
		UsualResActivity res = startNext(UsualResActivity.class);
		assertEquals("充值成功", text(res, R.id.res_msg));
		// `goIndex` runs before the back button, so the tab index read afterwards reflects what
		// the back button set.
		main.goIndex();
		click(res, R.id.go_back_btn);
		assertEquals("back on the My tab", 2, main.getTabHost().getCurrentTab());
		assertTrue(res.isFinishing());
	}

	/** Withdraw opens the gateway's form for the customer; its success page follows. */
	@Test
	public void withdraw() throws Exception {
		MyAssetsActivity my = myTab(main());
		click(my, R.id.withdrawals);
		WebUsualActivity web = startNext(WebUsualActivity.class);
		assertEquals("提现", text(web, R.id.web_title));
		WebView page = webView(web);
		String url = shadowOf(page).getLastLoadedUrl();
		// The withdraw URL carries the customer id, login id and a password parameter from the
		// stored session.
		assertTrue(url, url.contains("/fnc_showTakeMoney.action?c.custId=10001&cust.loginId=13800138000&cust.password="));
		redirect(page, "成功提示信息:提现申请已提交");
		UsualResActivity res = startNext(UsualResActivity.class);
		assertEquals("提现申请已提交", text(res, R.id.res_msg));
	}

	/** The cards come masked with their bank; a swiped card is removed after confirming. */
	@Test
	public void bankCardsMaskAndRemove() {
		MyAssetsActivity my = myTab(main());
		click(my, R.id.assets_bank);
		MyBankCardActivity cards = startNext(MyBankCardActivity.class);
		waitForAction("fnc_showBankListMobile");
		ListView quick = (ListView) cards.findViewById(R.id.bank_fast_list);
		ListView others = (ListView) cards.findViewById(R.id.bank_usual_List);
		// Only the last four digits of the card number stay visible, in groups of four.
		assertEquals("**** **** **** 5678", text(row(quick, 0), R.id.card_No));
		assertEquals("工商银行", text(row(quick, 0), R.id.bank_name));
		assertEquals("建设银行", text(row(others, 0), R.id.bank_name));
		// A quick-pay card is present, so the bind prompt stays hidden.
		assertEquals("a quick card exists: no bind button", View.GONE, cards.findViewById(R.id.mention_bind_bank).getVisibility());

		// Removing a card asks for confirmation; the delete request carries the card's id 32 and
		// the other-cards list ends empty.
		row(others, 0).findViewById(R.id.item_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForAction("fnc_sendDBnkDelete");
		assertTrue(StubServer.requests("fnc_sendDBnkDelete").get(0).contains("bankIndex=32"));
		assertEquals(0, others.getAdapter().getCount());
	}

	/** With no quick card the supported banks pop up and "bind" opens the gateway's card form. */
	@Test
	public void bindCard() throws Exception {
		// With "0" for the quick-bank request and one card flagged "0", the screen has no quick
		// card.
		StubServer.answer("fnc_showFastBank", "0");
		StubServer.answer("fnc_showBankListMobile", "[{\"flag\":\"0\",\"id\":\"32\",\"cardNo\":\"6217000010012345678\",\"bank\":\"CCB\"}]");
		MyAssetsActivity my = myTab(main());
		click(my, R.id.assets_bank);
		MyBankCardActivity cards = startNext(MyBankCardActivity.class);
		waitForAction("fnc_showBankListMobile");
		// The bank-info screen is expected to start without any tap.
		startNext(BankMsgActivity.class);
		assertEquals(View.VISIBLE, cards.findViewById(R.id.mention_bind_bank).getVisibility());
		click(cards, R.id.mention_bind_bank);
		WebUsualActivity web = startNext(WebUsualActivity.class);
		assertTrue(shadowOf(webView(web)).getLastLoadedUrl().contains("/n_fnc_bankAddLoadingMobile.action?cust.loginId=13800138000"));
		redirect(webView(web), "成功提示信息:绑卡成功");
		assertEquals("绑卡成功", text(startNext(UsualResActivity.class), R.id.res_msg));
	}

	/** The ledger lists the customer's records, a type filter reloads it, and the filter bar hides while scrolling down. */
	@Test
	public void ledger() {
		// Builds 20 identical ledger rows whose ids are "20160520000" plus the index, for example
		// 201605200001 for i=1 and 2016052000011 for i=11; 20 rows give the list room to scroll.
		StringBuilder rows = new StringBuilder("[");
		for (int i = 0; i < 20; i++) {
			rows.append(i == 0 ? "" : ",").append("[\"20160520000").append(i)
					.append("\",\"0\",\"-100.00\",\"8888.00\",\"投资:ZDDB201605010001\",\"2016-05-20 10:05:00\",\"\",\"0\"]");
		}
		StubServer.answer("fnc_invest_fncFinancialQueryInfo?c.flag=", rows.append("]").toString());
		MyAssetsActivity my = myTab(main());
		click(my, R.id.my_assets_goMyDeal);
		DealInfoActivity deal = startNext(DealInfoActivity.class);
		waitForAction("fnc_invest_fncFinancialQueryInfo");
		ListView list = ((PullToRefreshListView) deal.findViewById(R.id.deal_my_list)).getRefreshableView();
		assertTrue(texts(deal).contains("(201605200001)"));
		View bar = deal.findViewById(R.id.deal_tool);
		// Jumping to row 10 counts as scrolling down and hides the filter bar; back to row 0 shows
		// it again.
		list.setSelection(10);
		waitFor(() -> bar.getVisibility() == View.GONE);
		assertEquals("scrolling down hides the filter bar", View.GONE, bar.getVisibility());
		list.setSelection(0);
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals("scrolling up brings it back", View.VISIBLE, bar.getVisibility());

		// Clearing requests makes `get(0)` the filtered reload's request.
		StubServer.clearRequests();
		click(deal, R.id.type_lin1);
		waitForAction("fnc_invest_fncFinancialQueryInfo");
		// The trailing `&` pins the filter to exactly 1, so a value like 10 cannot match.
		assertTrue(StubServer.requests("fnc_invest_fncFinancialQueryInfo").get(0).contains("c.flag=1&"));
		waitFor(() -> texts(deal).contains("2016052000011"));
		// Row 201605200001 from the first load must be gone, so the list was replaced, not
		// appended to.
		assertFalse(texts(deal).contains("201605200001)"));
	}

	/** Messages list with an unread dot; a tapped one is read and opens; "read all" reloads. */
	@Test
	public void messages() {
		MyAssetsActivity my = myTab(main());
		click(my, R.id.my_message);
		MessageActivity msgs = startNext(MessageActivity.class);
		waitForAction("fnc_noticeList");
		ListView list = ((PullToRefreshListView) msgs.findViewById(R.id.message_list)).getRefreshableView();
		View first = row(list, 0);
		assertEquals("投资成功通知", text(first, R.id.message_title));
		// An unread message shows its round dot; tapping it sets the item's flag to "1" and opens
		// the notice page by id.
		assertEquals(View.VISIBLE, first.findViewById(R.id.list_round).getVisibility());
		first.findViewById(R.id.message_all).performClick();
		assertEquals("1", msgs.listItem.get(0).get("flag"));
		WebUsualActivity web = startNext(WebUsualActivity.class);
		assertTrue(shadowOf(webView(web)).getLastLoadedUrl().contains("/register_notice.action?sri.id=9001"));

		// The new answer marks the only notice as read ("1" in its last field), which the reload
		// must show without the dot.
		StubServer.answer("fnc_noticeList", "[[\"9001\",\"投资成功通知\",\"<p>已读</p>\",\"2016-05-20\",\"1\"]]");
		StubServer.clearRequests();
		click(msgs, R.id.read_all);
		waitForAction("fnc_readAllMsg");
		waitForAction("fnc_noticeList");
		// The action waits can pass before the list is rebuilt, so the test also waits for the
		// one-item list.
		waitFor(() -> msgs.listItem.size() == 1);
		assertEquals("reloaded: all read", View.GONE, row(list, 0).findViewById(R.id.list_round).getVisibility());
	}

	/** Rewards waiting open the red packets over the My tab; each tap reveals one; back only leaves when all are open. */
	@Test
	public void redPackets() {
		// Two rewards: a type-4 entry shown as a red packet of 50 and a type-2 entry shown as a
		// rate coupon of 1.5 with a percent unit.
		StubServer.answer("fnc_reqNoticList", "[[\"4\",\"50\",\"注册红包已到账\"],[\"2\",\"1.5\",\"加息券已发放\"]]");
		myTab(main());
		waitForAction("fnc_reqNoticList");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent intent;
		// Skips other started intents until the red-packet one; the loop requires such an intent,
		// since a null from `nextStarted` would throw.
		while (!(intent = nextStarted()).getComponent().getClassName().equals(RedBagActivity.class.getName())) {
		}
		// The activity is only created here, so the hierarchy listener is attached before start
		// and resume add the star views it counts.
		ActivityController<RedBagActivity> controller = Robolectric.buildActivity(RedBagActivity.class, intent).create();
		RedBagActivity bag = controller.get();
		int[] stars = new int[1];
		((ViewGroup) bag.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				stars[0]++;
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		controller.start().resume().visible();
		settle();
		// 70 and 140 are the views expected to be added to the content layout by the two bursts.
		assertEquals("two bursts of stars fly out over the packet", 70 + 140, stars[0]);

		// Back is sent straight to `onKeyDown`; while packets are unopened it must not finish the
		// screen.
		bag.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("back is blocked before opening", bag.isFinishing());
		// Each close tap reveals the next entry in reply order; `bag_all` is tapped before the
		// second one is revealed.
		click(bag, R.id.red_bag_close);
		assertEquals("50", text(bag, R.id.red_bag_text));
		assertEquals("红包", text(bag, R.id.red_bag_type));
		assertEquals("注册红包已到账", text(bag, R.id.red_bag_msg));
		click(bag, R.id.bag_all);
		click(bag, R.id.red_bag_close);
		assertEquals("1.5", text(bag, R.id.red_bag_text));
		assertEquals("加息劵", text(bag, R.id.red_bag_type));
		assertEquals("%", text(bag, R.id.red_bag_dw));
		bag.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("all open: back leaves", bag.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	static String text(Activity activity, int id) {
		// Throws `ClassCastException` if the id is not a `TextView`, and `NullPointerException` if
		// it is absent.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row at an adapter position once the list has laid it out. */
	static View row(ListView list, int position) {
		// Child index = adapter position + header count − first visible position; for example
		// position 2 with one header and first visible 1 gives child 2. It waits until that many
		// children are laid out.
		int index = position + list.getHeaderViewsCount() - list.getFirstVisiblePosition();
		assertTrue("row " + position + " shown", waitFor(() -> list.getChildCount() > index));
		return list.getChildAt(index);
	}

	static WebView webView(Activity activity) {
		// Depth-first search from the decor view; with several web views the first found is
		// returned.
		WebView found = find(activity.getWindow().getDecorView(), WebView.class);
		assertNotNull(found);
		return found;
	}

	/** Plays the payment gateway: it redirects with its result text. */
	static void redirect(WebView page, String result) throws Exception {
		// Calls the page's own `WebViewClient` directly with the result URL-encoded as UTF-8, then
		// settles so any screen it starts is recorded.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://www.gateway.example/result?msg=" + URLEncoder.encode(result, "UTF-8"));
		settle();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static int count(View view, Class<?> type) {
		// The root counts when it matches, so a matching leaf gives 1.
		int n = type.isInstance(view) ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				n += count(((ViewGroup) view).getChildAt(i), type);
			}
		}
		return n;
	}

	/** The session the login screens store (they keep the password digest the server returns). */
	static void session() {
		loggedIn("1");
		// `commit` writes synchronously, so the stored digest is in place before the app launches.
		app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit()
				.putString("psw", "d6b0ab7f1c8ab8f514db9a6d85de160a").commit();
	}

	/** The app started by the stored customer, once the main screen has its tabs. */
	static IndexActivity main() {
		session();
		// Waiting for the banner request shows the main screen has made its start-up requests.
		IndexActivity main = (IndexActivity) launch();
		waitForAction("fnc_reqBannerList");
		return main;
	}

	/** Taps the My tab and builds its content as the tab host does. */
	static MyAssetsActivity myTab(IndexActivity main) {
		((RadioButton) main.findViewById(R.id.tab_icon_my)).performClick();
		// Tapping the radio button alone does not yield the tab's activity; `openTab` does, and
		// the account request shows it has loaded.
		MyAssetsActivity my = openTab(main);
		waitForAction("fnc_showFncAccount");
		return my;
	}
}
