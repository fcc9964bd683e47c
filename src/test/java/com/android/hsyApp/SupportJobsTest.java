/*
 * Drives the support flows end to end in Robolectric: submitting feedback, calling customer
 * service, opening online help, the floating help button and the version check with its download
 * and install. Each test reaches its screen through shared helpers, taps views, then waits for the
 * request that `StubServer` records and asserts on the request text, the toast, the dialog or the
 * next started intent. `StubServer` answers, `ShadowAlertDialog` and `ShadowProcess` hold static
 * state. The tests therefore set answers before opening a screen and reset or clear that state
 * when a later step depends on it.
 */
package com.android.hsyApp;

import static com.android.hsyApp.PointsJobsTest.confirm;
import static com.android.hsyApp.PointsJobsTest.press;
import static com.android.hsyApp.ProductJobsTest.mainScreen;
import static com.android.hsyApp.ProductJobsTest.moreTab;
import static com.android.hsyApp.ProductJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.android.hsyApp.index.FloatingWindowService;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.more.MoreIndexActivity;
import com.android.hsyApp.more.UserAdviceActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.web.OnlineWebActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Feedback, customer service (phone, online help, floating help button) and the update check. */
public class SupportJobsTest extends AppTestBase {

	/**
	 * Checks the request's prefix for user id and field names, and that the message went out
	 * percent-encoded as UTF-8 rather than raw.
	 */
	@Test
	public void sendFeedback() {
		MoreIndexActivity more = moreTab();
		click(more, R.id.user_advice);
		UserAdviceActivity advice = startNext(UserAdviceActivity.class);
		type(advice, R.id.message_text, "希望增加 夜间模式");
		click(advice, R.id.to_advice);
		waitForAction("register_toMobileAdvice");
		String sent = StubServer.requests("register_toMobileAdvice").get(0);
		assertTrue(sent, sent.startsWith("register_toMobileAdvice?advice.userid=10001&advice.msg="));
		assertTrue(sent, sent.contains("%E5%B8%8C%E6%9C%9B"));
		assertEquals("您的建议已提交", toast());
		assertTrue(advice.isFinishing());
	}

	@Test
	public void feedbackEmptyAndRefused() {
		// A whitespace-only message must be rejected locally with a toast and send no request.
		loggedIn("1");
		UserAdviceActivity advice = start(new Intent(app(), UserAdviceActivity.class));
		type(advice, R.id.message_text, "   ");
		click(advice, R.id.to_advice);
		assertEquals("请输入意见", toast());
		// Settling before reading the request list lets any queued work run, so an empty list
		// really means nothing was sent.
		settle();
		assertTrue(StubServer.requests("register_toMobileAdvice").isEmpty());
		// A reply of "0" makes the submission fail; the screen must stay open so the text can be
		// sent again.
		StubServer.answer("register_toMobileAdvice", "0");
		type(advice, R.id.message_text, "建议");
		click(advice, R.id.to_advice);
		waitForAction("register_toMobileAdvice");
		assertEquals("提交失败请稍后再试", toast());
		assertFalse(advice.isFinishing());
	}

	@Test
	public void customerServicePhoneOnlineHelpAndFloatingButton() {
		MoreIndexActivity more = moreTab();
		// the start asked for the floating help button: the host runs the service
		Intent show = shadowOf(more.getApplication()).getNextStartedService();
		assertEquals(FloatingWindowService.class.getName(), show.getComponent().getClassName());
		assertEquals(100, show.getIntExtra("operation", 0));
		Robolectric.buildService(FloatingWindowService.class, show).create().startCommand(0, 1);
		List<View> windows = windows();
		// Takes the most recently added window view as the floating button.
		View button = windows.get(windows.size() - 1);
		button.performClick();
		Intent help = nextStarted();
		assertEquals(OnlineWebActivity.class.getName(), help.getComponent().getClassName());
		// The button is checked by identity against the views the window manager still holds.
		assertFalse("the button hides while help is open", windowsHave(button));

		click(more, R.id.call_phone);
		// The phone call needs a confirmation dialog before the `ACTION_CALL` intent is started.
		confirm();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());

		click(more, R.id.help_online);
		OnlineWebActivity online = startNext(OnlineWebActivity.class);
		WebView web = (WebView) online.findViewById(R.id.web_webview);
		assertEquals(OnlineWebActivity.ONLINE_URL, shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * True while the view is still attached through the window manager shadow.
	 */
	private static boolean windowsHave(View v) {
		return windows().contains(v);
	}

	private static List<View> windows() {
		// `getViews` lists the views currently added to the app's window manager.
		ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** The host's package parser: the downloaded file is this app, signed with this app's key. */
	private static void downloadedApkIsThisApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageManager pm = app().getPackageManager();
		Signature key = new Signature("0102030405");
		shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] { key };
		PackageInfo apk = new PackageInfo();
		apk.packageName = app().getPackageName();
		apk.signatures = new Signature[] { key };
		File file = new File(Environment.getExternalStorageDirectory(), "hsyApp_update.apk");
		shadowOf(pm).setPackageArchiveInfo(file.getAbsolutePath(), apk);
	}

	@Test
	public void checkForUpdateDownloadAndInstall() throws Exception {
		// The reply is comma-separated; its second field is 1 here, which the next assertion shows
		// causes no dialog at start, and 2 in the forced case below.
		StubServer.answer("fnc_reqVersion", "2.0,1,http://www.lending-site.example/app/hsyApp-2.0.apk,发现新版本");
		MoreIndexActivity more = moreTab();
		assertNull("an optional update stays silent at start", ShadowAlertDialog.getLatestAlertDialog());
		downloadedApkIsThisApp();
		click(more, R.id.check_version);
		// A count of 2 covers the version request made before the click plus the one from the
		// click.
		waitFor(() -> StubServer.requests("fnc_reqVersion").size() == 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getMessage().toString());
		// The update dialog cannot be dismissed, so a choice must be made.
		assertFalse(shadowOf(dialog).isCancelable());
		confirm();
		// `waitFor` returns whether the condition became true, so the kill is asserted, not just
		// awaited.
		assertTrue("installed, the app exits", waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid())));
		settle();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getDataString().endsWith("hsyApp_update.apk"));
		assertTrue(more.isFinishing());
		// Killed processes are static shadow state; clearing them stops later tests seeing this
		// kill.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void latestForcedDeclinedAndBadDownload() throws Exception {
		// No answer is set for the version request, so its default reply leads to the "already
		// latest" toast.
		MoreIndexActivity more = moreTab();
		click(more, R.id.check_version);
		waitFor(() -> StubServer.requests("fnc_reqVersion").size() == 2);
		waitFor(() -> "已经是最新版本:V1.0".equals(toast()));
		assertEquals("已经是最新版本:V1.0", toast());

		// a forced update shows at start; declining it closes the app
		StubServer.reset();
		StubServer.answer("fnc_reqVersion", "2.0,2,http://www.lending-site.example/app/hsyApp-2.0.apk,必须更新");
		IndexActivity main = mainScreen();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		// a download that is not this app (the stand-in serves an empty archive) is not installed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Resetting the dialog shadow and the started-intent list makes the next wait see only the
		// new dialog, and a null `nextStarted` prove no install intent was sent.
		ShadowAlertDialog.reset();
		clearStarted();
		main = mainScreen();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirm();
		assertTrue(waitFor(() -> "下载新版本失败".equals(toast())));
		assertNull(nextStarted());
		assertFalse(main.isFinishing());
	}
}
