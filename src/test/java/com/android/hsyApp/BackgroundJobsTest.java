/*
 * Drives three background features of the app through Robolectric, starting from a logged-in
 * launch of the main screen. The first test follows an opening reminder from the list row's label
 * to a scheduled alarm, a posted notification and back to a cancelled alarm. The next two tests
 * make the banner request fail, so the error page opens; one retries and the other exits with two
 * back presses. The last test starts the floating help window's service and taps its button.
 * Robolectric does not run started services itself, so each test builds and starts the service
 * from the recorded intent.
 */
package com.android.hsyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.hsyApp.index.FloatingWindowService;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.prjIndex.PriHostActivity;
import com.android.hsyApp.prjIndex.PrjIndexActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.util.service.PushService;
import com.android.hsyApp.web.OnlineWebActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Background parts: the opening reminder, the error page of the start, the floating help button. */
public class BackgroundJobsTest extends AppTestBase {

	/** The next service the app asked to start, of the given class. */
	private static Intent startedService(Class<?> cls) {
		// Drains the application's queue of started-service intents and discards every one of
		// another class, so a later call cannot see them; an empty queue ends in an
		// AssertionError.
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/**
	 * Depth-first search that returns the first TextView, or subclass such as a Button, whose text
	 * equals the given string exactly, or null when no view in the tree matches.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The row of a list that shows the text, climbing from the text to the list's child. */
	private static View rowOf(View text) {
		View row = text;
		// The view must lie inside a ListView: a null view, or a climb that passes the top of the
		// hierarchy without meeting one, throws instead of returning.
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	@Test
	public void openingReminderFiresANotification() throws Exception {
		loggedIn("1");
		IndexActivity main = (IndexActivity) launch();
		waitForAction("fnc_reqBannerList");
		((RadioButton) main.findViewById(R.id.tab_icon_prj)).performClick();
		PriHostActivity projects = openTab(main);
		PrjIndexActivity list = openTab(projects);
		waitForAction("project_showAllPrjList");
		// scrolled down to the upcoming project
		((PullToRefreshListView) list.findViewById(R.id.prj_index_List)).getRefreshableView().setSelection(2);
		settle();
		View row = rowOf(withText(list.getWindow().getDecorView(), "设备抵押贷:第3期"));
		row.findViewById(R.id.prj_tx).performClick();
		assertEquals("已提醒", ((TextView) row.findViewById(R.id.prj_time)).getText().toString());
		// The preference keyed by the project id holds "1" while a reminder is set; cancelling it
		// sets the preference back to "" further down.
		assertEquals("1", pref("ZDDB201605250003"));

		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Reading the trigger time in GMT+8 keeps the 9:57 check independent of the JVM's default
		// zone.
		Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY)); // 3 minutes before the 10:00 opening
		assertEquals(57, at.get(Calendar.MINUTE));

		// the alarm goes off: the receiver has the push service post the reminder
		alarm.operation.send();
		settle();
		Intent push = startedService(PushService.class);
		// flags 0 and startId 1, as for a first start of the service.
		Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("示例平台提醒", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("项目即将开始，抓紧做好投标准备！", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The PendingIntent's saved intent shows that tapping the notification opens
		// IndexActivity.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(IndexActivity.class.getName(), tap.getComponent().getClassName());

		// tapping the label again cancels the reminder
		row.findViewById(R.id.prj_tx).performClick();
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals("", pref("ZDDB201605250003"));
	}

	@Test
	public void bannerFailureOpensTheErrorPageWhoseRetryRebuildsTheTabs() {
		loggedIn("1");
		// Only the banner action is made unreachable; the tab check below shows the main screen
		// then builds no tabs.
		StubServer.unreachable("fnc_reqBannerList");
		IndexActivity main = (IndexActivity) launch();
		waitForAction("fnc_reqBannerList");
		assertNull("no tabs", shadowOf(main.getTabHost()).getSpecByTag("tag1"));
		ErrorActivity error = startNext(ErrorActivity.class);
		assertTrue(texts(error).contains("网络连接失败"));

		// reset() runs before the retry tap, so the rebuilt screen's banner request succeeds.
		StubServer.reset(); // the backend is back
		click(error, R.id.error_retry);
		assertTrue(error.isFinishing());
		Intent retry = nextStarted();
		// The retry intent asks for tab "0" and carries FLAG_ACTIVITY_CLEAR_TOP; the test starts
		// that intent itself to watch the rebuild.
		assertEquals("0", retry.getStringExtra("index"));
		assertTrue((retry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		IndexActivity again = start(retry);
		waitForAction("fnc_reqBannerList");
		assertNotNull("the four tabs are built", shadowOf(again.getTabHost()).getSpecByTag("tag4"));
	}

	@Test
	public void errorPageBackTwiceExits() {
		loggedIn("1");
		StubServer.unreachable("fnc_reqBannerList");
		IndexActivity main = (IndexActivity) launch();
		waitForAction("fnc_reqBannerList");
		ErrorActivity error = startNext(ErrorActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed (true) and only shows a toast; the error page stays open.
		assertTrue(error.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(error.isFinishing());
		error.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second press finishes both the error page and the main screen behind it.
		assertTrue(error.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void floatingHelpButtonStartsWithTheAppAndOpensHelp() {
		loggedIn("1");
		launch();
		Intent show = startedService(FloatingWindowService.class);
		// getIntExtra falls back to 0, so a missing "operation" or "width" extra fails these
		// checks.
		assertEquals(100, show.getIntExtra("operation", 0));
		assertTrue(show.getIntExtra("width", 0) > 0);
		Robolectric.buildService(FloatingWindowService.class, show).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = Shadow.extract(wm);
		Button help = null;
		// When several views match, the last Button labelled with the help text is kept.
		for (View v : windows.getViews()) {
			if (v instanceof Button && ((Button) v).getText().toString().equals("帮助")) {
				help = (Button) v;
			}
		}
		assertNotNull("floating button shown", help);
		// Clearing recorded starts makes nextStarted() return the intent that the help tap
		// produces.
		clearStarted();
		help.performClick();
		Intent online = nextStarted();
		assertEquals(OnlineWebActivity.class.getName(), online.getComponent().getClassName());
		assertFalse("removed while help is open", windows.getViews().contains(help));
	}
}
