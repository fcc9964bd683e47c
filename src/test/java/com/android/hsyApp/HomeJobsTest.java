/*
 * Covers the home tab: the featured card in its several kinds, the banner pager and nine-item
 * grid, announcements, upcoming projects, sharing, opening reminders and the help pages. Each test
 * reaches home through main(), as a guest or with a stored session, and then home(), which waits
 * for the tab bar and the home requests. StubServer.answer swaps in a different
 * project_mobileIndex reply before launch, and the card shown changes with it. pull() and row()
 * stand in for a finger and for a list laid out on screen, so list rows can be tapped and
 * refreshed. Started activities are read from Robolectric's queue; startedSkipping() skips the
 * intents that come first.
 */
package com.android.hsyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.sharesdk.framework.ShareSDK;

import com.android.hsyApp.index.HsyIndexNewActivity;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.more.MoreIndexActivity;
import com.android.hsyApp.myIndex.SysMsgActivity;
import com.android.hsyApp.prjIndex.PrjInfoMainActivity;
import com.android.hsyApp.prjIndex.TransferInvActivity;
import com.android.hsyApp.prjIndex.WaitPrjActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.util.service.PushService;
import com.android.hsyApp.web.WebHelpActivity;
import com.android.hsyApp.web.WebUsualActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The home dashboard, announcements, upcoming projects, sharing, reminders and help pages. */
public class HomeJobsTest extends AppTestBase {

	/** MD5 of the made-up customer's password, as the login screens store it. */
	static final String PSW_MD5 = "d6b0ab7f1c8ab8f514db9a6d85de160a";

	/** The main screen from the launcher: as a guest through the guide, or with a stored session. */
	static IndexActivity main(String status) {
		// A null status takes the guest path: the launcher screen finishes at once, and the
		// MainActivity's goIndex button leads on to IndexActivity.
		if (status == null) {
			Activity guide = launch();
			assertTrue(guide.isFinishing());
			click(startNext(MainActivity.class), R.id.goIndex);
			return startNext(IndexActivity.class);
		}
		loggedIn(status);
		// commit() writes the stored password hash before launch() runs; the test then waits for
		// the login_login action that follows the launch.
		app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit().putString("psw", PSW_MD5).commit();
		IndexActivity main = (IndexActivity) launch();
		waitForAction("login_login");
		return main;
	}

	static HsyIndexNewActivity home(IndexActivity main) {
		// The four tab widgets must exist before the home tab can be opened; both home actions are
		// awaited so the card and the share data are filled in.
		waitFor(() -> main.getTabHost().getTabWidget().getChildCount() == 4);
		HsyIndexNewActivity home = openTab(main);
		waitForAction("project_mobileIndex");
		waitForAction("register_mobileShare");
		return home;
	}

	/** Pulls a pull-to-refresh list down from its start, or up from its end, as a finger does. */
	static void pull(PullToRefreshListView list, boolean fromStart) {
		ListView rows = list.getRefreshableView();
		// Selecting the last row scrolls the list to its end, so an upward drag pulls from the
		// bottom.
		if (!fromStart) {
			rows.setSelection(rows.getCount() - 1);
		}
		settle();
		// The finger goes down 10 px inside the top or bottom edge, half-way across.
		float x = list.getWidth() / 2f, y = fromStart ? 10 : list.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty moves of 40 px, 10 ms apart, travel 800 px in total, downward from the start or
		// upward from the end; for a list of height H pulled from the end the last move is at H -
		// 810.
		for (int step = 1; step <= 20; step++) {
			float dy = step * 40 * (fromStart ? 1 : -1);
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		}
		// Lifts the finger at the same 800 px offset, 300 ms after the touch began.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 800 * (fromStart ? 1 : -1), 0));
		settle();
	}

	/** The row a user sees at the adapter position (headers skipped), laid out by the list. */
	static View row(AbsListView list, int position) {
		// Header views come before adapter rows in a ListView's children; a GridView is not a
		// ListView, so it adds no offset.
		int index = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		// A fixed 480x4000 layout lays out enough rows for the position to exist as a child
		// without a real window.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Child indexes count from the first visible position: adapter position 2 with one header
		// and first visible position 0 is child 3.
		View row = list.getChildAt(index - list.getFirstVisiblePosition());
		assertNotNull("no row " + position, row);
		return row;
	}

	@Test
	public void homeDashboardShowsBannerGridAndFeaturedCard() {
		HsyIndexNewActivity home = home(main(null));
		String shown = texts(home);
		assertTrue(shown, shown.contains("12.0") && shown.contains("期限6个月") && shown.contains("可投550000元")
				&& shown.contains("236") && shown.contains("立即投资"));
		// banner pager: the three banners of fnc_reqBannerList, each linking to its page as a guest
		View banner = ((android.support.v4.view.ViewPager) home.findViewById(R.id.hsyIndexViewPager)).getChildAt(0);
		// The guest's banner links carry cust.id=0.
		assertTrue(String.valueOf(banner.getTag()), String.valueOf(banner.getTag()).endsWith(".html?cust.id=0"));
		banner.performClick();
		assertEquals(WebUsualActivity.class.getName(), nextStarted().getComponent().getClassName());
		// grid of nine
		android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.gridView);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("益米商城", ((android.widget.TextView) row(grid, 8).findViewById(R.id.image_text)).getText().toString());
		// featured card (type 2): buy needs login, the card opens the detail
		click(home, R.id.inv_go);
		Intent login = nextStarted();
		assertEquals(LoginNewActivity.class.getName(), login.getComponent().getClassName());
		// loginFlag 2 is the value the buy button sends for a guest; the same flag appears for a
		// guest's share below.
		assertEquals(2, login.getIntExtra("loginFlag", -1));
		click(home, R.id.round_all_view);
		Intent detail = nextStarted();
		assertEquals(PrjInfoMainActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("ZDDB201605010001", detail.getStringExtra("prjId"));
	}

	@Test
	public void transferCardBuysTheClaimWhenTheAccountIsOpen() {
		// A reply in the shape of a transfer claim; its second, third and fourth items come back
		// below as batchId, investId and invStatusNo.
		StubServer.answer("project_mobileIndex", "[\"ZDDB201603010005\",\"77001\",\"88001\",\"2\",\"11.5\",\"5\",\"13972\",\"12\",\"0.2\",\"30\",\"0\",[\"\",\"\",\"\",\"\",\"0\"],\"3\"]");
		HsyIndexNewActivity home = home(main("1"));
		String shown = texts(home);
		assertTrue(shown, shown.contains("折让率") && shown.contains("0.2%") && shown.contains("可投13972元")
				&& shown.contains("期限5个月") && shown.contains("50元起购"));
		// Earlier starts are cleared; startedSkipping then still passes over any intent that comes
		// before the purchase screen.
		clearStarted();
		click(home, R.id.inv_go);
		Intent buy = startedSkipping(TransferInvActivity.class);
		assertEquals("88001", buy.getStringExtra("investId"));
		assertEquals("77001", buy.getStringExtra("batchId"));
		assertEquals("2", buy.getStringExtra("invStatusNo"));
	}

	@Test
	public void sybCardOpensThePoolAndBuysWhenThePlanIsOpen() {
		StubServer.answer("project_mobileIndex", "[\"1523\",\"7.2\",\"500000\",[\"\",\"\",\"\",\"\",\"0\"],\"1\"]");
		HsyIndexNewActivity home = home(main("1"));
		// The extra settle() lets the card finish filling in before its texts are read.
		settle();
		String shown = texts(home);
		assertTrue(shown, shown.contains("随存随取") && shown.contains("可投500000元") && shown.contains("每日万份收益2.00元")
				&& shown.contains("立即买入"));
		clearStarted();
		click(home, R.id.inv_go);
		// Buying waits for the project_openAutoInvestPlan action before the purchase screen starts
		// and sybType is stored as "1".
		waitForAction("project_openAutoInvestPlan");
		startedSkipping(com.android.hsyApp.prjIndex.SybInvActivity.class);
		assertEquals("1", pref("sybType"));
	}

	@Test
	public void gridInvestOpensTheProjectTab() {
		IndexActivity main = main(null);
		HsyIndexNewActivity home = home(main);
		tapGrid(home, 0);
		assertEquals(1, main.getTabHost().getCurrentTab());
		// Grid item 0 switches the main screen to tab 1 and passes flag "0" in that tab's content
		// intent.
		assertEquals("0", shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getStringExtra("flag"));
	}

	@Test
	public void newUserAndStayTunedCards() {
		// A not-yet-open project: the card shows the wait label and opening time, and its button
		// opens the project detail instead of buying.
		StubServer.answer("project_mobileIndex", "[\"ZDDB201605280009\",\"200000\",\"10.0\",\"30\",\"2016-05-28 10:00:00\",\"\",\"3\",\"2.0\",[\"\",\"\",\"\",\"\",\"0\"],\"7\"]");
		HsyIndexNewActivity tuned = home(main(null));
		assertTrue(texts(tuned), texts(tuned).contains("敬请期待") && texts(tuned).contains("开标时间:2016-05-28 10:00:00"));
		click(tuned, R.id.inv_go);
		assertEquals("ZDDB201605280009", startedSkipping(PrjInfoMainActivity.class).getStringExtra("prjId"));

		StubServer.answer("project_mobileIndex", "[\"ZDDB201605150002\",\"102\",\"60000\",\"10.0\",\"30\",\"2345.6\",\"40\",\"3\",\"2.0\",[\"\",\"\",\"\",\"\",\"0\"],\"6\"]");
		HsyIndexNewActivity newUser = home(main("1"));
		// The card shows the base and bonus rates side by side, and 2345.6 is formatted with a
		// thousands separator and two decimals.
		assertTrue(texts(newUser), texts(newUser).contains("10.0+2.0") && texts(newUser).contains("期限30天")
				&& texts(newUser).contains("为会员赚取2,345.60元"));
		clearStarted();
		click(newUser, R.id.inv_go);
		Intent buy = startedSkipping(com.android.hsyApp.prjIndex.PrjInvActivity.class);
		// The purchase gets the summed rate, 10.0 + 2.0 = 12.0, with the bonus 2.0 passed on its
		// own.
		assertEquals("12.0", buy.getStringExtra("rate"));
		assertEquals("2.0", buy.getStringExtra("ratePlus"));
	}

	@Test
	public void listRowReminderTogglesTheSameAlarm() {
		ListView rows = InvestJobsTest.rows(InvestJobsTest.projects(null));
		View upcoming = row(rows, 2);
		// Position 2 of the project list is the upcoming row; its label toggles the reminder.
		upcoming.findViewById(R.id.prj_tx).performClick();
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(9 * 60 + 57, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		assertEquals("已提醒", ((android.widget.TextView) upcoming.findViewById(R.id.prj_time)).getText().toString());
		assertEquals("1", pref("ZDDB201605250003"));
		// The second tap on the same row cancels the alarm the first tap set and restores the
		// label.
		upcoming.findViewById(R.id.prj_tx).performClick();
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals("提醒我", ((android.widget.TextView) upcoming.findViewById(R.id.prj_time)).getText().toString());
	}

	static Intent startedSkipping(Class<?> cls) {
		Intent intent;
		while ((intent = nextStarted()) != null) {
			// A null component is tolerated, so implicit intents in the queue are skipped instead
			// of throwing.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	@Test
	public void announcementsRefreshPageAndOpen() {
		HsyIndexNewActivity home = home(main(null));
		click(home, R.id.show_msg);
		SysMsgActivity msgs = startNext(SysMsgActivity.class);
		waitForAction("fnc_sysNoticeList");
		assertTrue(texts(msgs), texts(msgs).contains("系统升级公告") && texts(msgs).contains("2016-04-28"));
		PullToRefreshListView list = (PullToRefreshListView) msgs.findViewById(R.id.sys_message_list);
		// reset() clears the recorded requests, so get(0) is the request that the pull made.
		StubServer.reset();
		// A pull from the end asks for page 2; a pull from the start then asks for page 1 again.
		pull(list, false);
		waitForAction("fnc_sysNoticeList");
		assertTrue(StubServer.requests("fnc_sysNoticeList").get(0).contains("p.pageNoMobile=2"));
		StubServer.reset();
		pull(list, true);
		waitForAction("fnc_sysNoticeList");
		assertTrue(StubServer.requests("fnc_sysNoticeList").get(0).contains("p.pageNoMobile=1"));
		// After the refresh the adapter holds two announcements once header and footer views are
		// subtracted.
		assertEquals(2, list.getRefreshableView().getAdapter().getCount() - list.getRefreshableView().getHeaderViewsCount()
				- list.getRefreshableView().getFooterViewsCount());
		row(list.getRefreshableView(), 0).findViewById(R.id.message_all).performClick();
		WebUsualActivity page = startNext(WebUsualActivity.class);
		assertTrue(texts(page).contains("公告"));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl()
				.contains("register_sysNotice.action?doc.id=501"));
	}

	static void tapGrid(HsyIndexNewActivity home, int position) {
		android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.gridView);
		// The position serves as both position and row id of the click.
		grid.performItemClick(row(grid, position), position, position);
	}

	@Test
	public void upcomingProjectsOpenAndShareARow() {
		HsyIndexNewActivity home = home(main("1"));
		clearStarted();
		// Grid item 2 opens the upcoming-projects list.
		tapGrid(home, 2);
		WaitPrjActivity wait = startNext(WaitPrjActivity.class);
		waitForAction("project_prjPushList");
		assertTrue(texts(wait), texts(wait).contains("50万设备抵押贷预告") && texts(wait).contains("新手体验标第3期预告"));
		ListView rows = ((PullToRefreshListView) wait.findViewById(R.id.coupons_List)).getRefreshableView();
		row(rows, 0).findViewById(R.id.wait_go).performClick();
		assertEquals("ZDDB201605250003", startedSkipping(PrjInfoMainActivity.class).getStringExtra("prjId"));
		// Arms the share to complete, so tapping row 1 leads to a project_shareSuccess request
		// with the customer and project ids and a confirmation toast.
		ShareSDK.setNextShareComplete(true);
		row(rows, 1).performClick();
		waitForAction("project_shareSuccess");
		assertTrue(StubServer.requests("project_shareSuccess").get(0).contains("c.custId=10001&c.prjId=ZDDB201605280009"));
		assertEquals("分享成功，已记录您的分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareCarriesTheInviteCodeAndNeedsLogin() {
		HsyIndexNewActivity guest = home(main(null));
		click(guest, R.id.show_share);
		// Sharing as a guest leads to login first.
		assertEquals(2, startedSkipping(LoginNewActivity.class).getIntExtra("loginFlag", -1));

		HsyIndexNewActivity home = home(main("1"));
		// The invite link ends with the logged-in customer's id.
		assertTrue(String.valueOf(home.oks.getParams().get("url")).endsWith("register_invite.action?c.from=app&c.custId=118519"));
		assertEquals("邀请好友一起理财", home.oks.getParams().get("title"));
		ShareSDK.setNextShareComplete(true);
		click(home, R.id.show_share);
		// Tapping share consumes the armed completion, which shows that the share sheet opened.
		assertTrue("the share sheet opened", !ShareSDK.takeNextShareComplete());
	}

	@Test
	public void openingReminderSetsAlarmNotifiesAndCancels() {
		// A reply in the shape of an upcoming project opening at 10:00, whose card shows the
		// reminder and share buttons.
		StubServer.answer("project_mobileIndex", "[\"ZDDB201605250003\",\"500000\",\"11.5\",\"12\",\"2016-05-25 10:00:00\",\"\",\"1\",\"0\",[\"\",\"\",\"\",\"\",\"1\"],\"5\"]");
		HsyIndexNewActivity home = home(main(null));
		assertTrue(texts(home), texts(home).contains("开标时间:2016-05-25 10:00:00") && texts(home).contains("提醒我")
				&& texts(home).contains("分享给好友"));
		click(home, R.id.prj_tx);
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The alarm is set three minutes early, 9*60 + 57 = 597 minutes after midnight in GMT+8,
		// and falls within the next 24 hours.
		assertEquals("3 minutes before 10:00 GMT+8", 9 * 60 + 57, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis()
				&& alarm.getTriggerAtMs() <= System.currentTimeMillis() + 24 * 3600 * 1000L);
		assertEquals("1", pref("ZDDB201605250003"));
		assertTrue(texts(home).contains("已提醒"));

		try {
			// A CanceledException would mean the reminder's PendingIntent was already cancelled,
			// so it fails the test.
			alarm.operation.send();
		} catch (android.app.PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		settle();
		Intent push = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services may have been started first; intents are drained until PushService
		// appears, and null fails the assertion below.
		while (push != null && !push.getComponent().getClassName().equals(PushService.class.getName())) {
			push = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull("the alarm starts PushService", push);
		Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("示例平台提醒", shadowOf(n).getContentTitle().toString());
		assertTrue(shadowOf(n).getContentText().toString().contains("项目即将开始"));

		// A second tap removes the alarm, clears the project's preference and puts back the
		// reminder label.
		click(home, R.id.prj_tx);
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals("", pref("ZDDB201605250003"));
		assertTrue(texts(home).contains("提醒我"));
	}

	@Test
	public void newbieGuideHelpCentreAndAboutUs() {
		IndexActivity main = main(null);
		HsyIndexNewActivity home = home(main);
		// Grid item 5 opens the newbie guide page.
		tapGrid(home, 5);
		WebUsualActivity guide = startNext(WebUsualActivity.class);
		assertTrue(texts(guide).contains("新手指引"));
		assertTrue(shadowOf((WebView) guide.findViewById(R.id.web_webview)).getLastLoadedUrl().endsWith("/new/index.jsp"));

		click(main, R.id.tab_icon_more);
		MoreIndexActivity more = openTab(main);
		click(more, R.id.help_center);
		WebHelpActivity help = startNext(WebHelpActivity.class);
		WebView helpView = (WebView) help.findViewById(R.id.web_webview);
		assertTrue(shadowOf(helpView).getLastLoadedUrl().endsWith("/help/index.html"));
		// The help page's client turns a tel: link into an ACTION_CALL intent, with the number
		// grouped 3-3-4 as 400-000-0000.
		shadowOf(helpView).getWebViewClient().shouldOverrideUrlLoading(helpView, "tel:4000000000");
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		click(more, R.id.about_us);
		WebUsualActivity about = startNext(WebUsualActivity.class);
		assertTrue(texts(about).contains("关于我们"));
		assertTrue(shadowOf((WebView) about.findViewById(R.id.web_webview)).getLastLoadedUrl().endsWith("/about/index.jsp"));
	}

	/** A banner reply of "-1" leaves the home page its built-in pictures. */
	@Test
	public void homeWithoutBannersOpens() {
		// With "-1" in place of a banner list, the home page still builds and shows its featured
		// card.
		StubServer.answer("fnc_reqBannerList", "-1");
		HsyIndexNewActivity home = home(main(null));
		assertTrue(texts(home), texts(home).contains("立即投资"));
	}
}
