/*
 * Robolectric tests that drive the app from launch through its real screens for the account jobs.
 * A stub server records each request by action name and supplies the answers. Each test types and
 * clicks through activities, waits until a named action is requested, then checks the request
 * text, the latest toast, the values stored in hsy_parm and which activity starts next.
 * Wechat.setNextUser decides which WeChat user the next sign-in returns, and null makes the
 * sign-in fail. Static helpers at the end build sessions and users, confirm dialogs, count
 * activity starts and send touch input.
 */
package com.android.hsyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation.ActivityMonitor;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.android.hsyApp.index.HsyIndexNewActivity;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.index.RegistActivity;
import com.android.hsyApp.more.GestureSetActivity;
import com.android.hsyApp.more.MoreIndexActivity;
import com.android.hsyApp.myIndex.MyAssetsActivity;
import com.android.hsyApp.myIndex.MySlbActivity;
import com.android.hsyApp.myIndex.RechargeActivity;
import com.android.hsyApp.myIndex.info.MyInfoActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.web.OpenAccountActivity;
import com.android.hsyApp.web.RegResActivity;
import com.android.hsyApp.web.UsualResActivity;
import com.android.hsyApp.web.WebUsualActivity;

import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, each from the app's start: register, log in (password, WeChat; every loginFlag
 * route), reset the password, log out, open the funds account, link a WeChat user to an account by ID
 * card, bind or unbind WeChat. The gesture jobs are in GestureJobsTest, the checks and refusals in AccountRulesTest.
 */
public class AccountJobsTest extends AppTestBase {

	/** MD5 of the made-up password, as the server stores and returns it. */
	static final String MD5 = "d6b0ab7f1c8ab8f514db9a6d85de160a";

	/**
	 * Clears the next WeChat user after every test, so a user set in one test cannot sign in
	 * during the next.
	 */
	@After
	public void noWechatUser() {
		Wechat.setNextUser(null);
	}

	// ------------------------------------------------------------------ register

	@Test
	public void registerFromGuide() {
		click(guide(), R.id.goRes);
		RegistActivity reg = startNext(RegistActivity.class);
		type(reg, R.id.regist_tel_input, "13900139000");
		type(reg, R.id.regist_psw, PASSWORD);
		click(reg, R.id.code_button);
		waitForAction("ajax_regCard");
		// The code button's countdown text shows that the code request was answered.
		assertTrue(waitFor(() -> text(reg, R.id.code_button).endsWith("秒后重试")));
		type(reg, R.id.regist_code_input, "123456");
		click(reg, R.id.inv_btn);
		type(reg, R.id.regist_inv_code, "118519");
		ActivityMonitor regRes = monitor(RegResActivity.class);
		click(reg, R.id.res_button);
		waitForAction("reg_addMobile");
		String sent = StubServer.requests("reg_addMobile").get(0);
		// Registration sends the phone, password, code and invitation code in plain form, unlike
		// login, which sends the password's MD5.
		assertTrue(sent, sent.contains("cust.loginId=13900139000&cust.password=abc12345")
				&& sent.contains("c.yzm=123456&cust.invitCode=118519"));
		assertEquals("注册成功已自动登录", ShadowToast.getTextOfLatestToast());
		// Registration stores a new custId with wxflag 0.
		assertEquals("10010", pref("custId"));
		assertEquals("0", pref("wxflag"));
		// The monitor counts the success page when it starts. The gesture page comes next, and
		// registration closes.
		assertEquals("the success page opens", 1, hits(regRes));
		startNext(GestureSetActivity.class);
		assertTrue(reg.isFinishing());
	}

	// ------------------------------------------------------------------ log in

	@Test
	public void loginFromGuide() {
		click(guide(), R.id.goLogin);
		LoginNewActivity login = startNext(LoginNewActivity.class);
		logIn(login);
		String sent = StubServer.requests("login_login").get(0);
		// Login sends the password as its MD5 and stores that hash as psw, together with status 1
		// and wxflag 0.
		assertTrue(sent, sent.startsWith("login_login?c.pinyinCode=1&cust.loginId=" + PHONE + "&cust.password=" + MD5));
		assertEquals(CUST_ID, pref("custId"));
		assertEquals(MD5, pref("psw"));
		assertEquals("1", pref("status"));
		assertEquals("0", pref("wxflag"));
		startNext(IndexActivity.class);
	}

	/** LoginFlag 1 (My tab), 2 (More "log in"), 3–5 (home grid: withdraw, SLB, recharge) and what each opens. */
	@Test
	public void loginRoutesByFlag() {
		IndexActivity main = browse();
		click(main, R.id.tab_icon_my);
		LoginNewActivity login = startNext(LoginNewActivity.class);
		// The My tab sends a guest to login with flag 1, and after login the host shows tab index
		// 2.
		assertEquals(1, login.getIntent().getIntExtra("loginFlag", -1));
		logIn(login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("goMy(): the My tab", 2, main.getTabHost().getCurrentTab());
		startNext(GestureSetActivity.class);

		// Clearing the preferences ends the session, so the next entry point asks to log in again.
		app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit().clear().commit();
		MoreIndexActivity more = tab(main, R.id.tab_icon_more);
		click(more, R.id.login_out);
		login = startNext(LoginNewActivity.class);
		assertEquals(2, login.getIntent().getIntExtra("loginFlag", -1));
		logIn(login);
		startNext(GestureSetActivity.class);

		Class<?>[] opens = { WebUsualActivity.class, MySlbActivity.class, RechargeActivity.class };
		// Grid positions 4, 1 and 3 give flags 3, 4 and 5. After login each opens the activity at
		// the same index of opens.
		int[] gridItems = { 4, 1, 3 };
		for (int i = 0; i < 3; i++) {
			app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit().clear().commit();
			HsyIndexNewActivity home = tab(main, R.id.tab_icon_home);
			GridView grid = (GridView) home.findViewById(R.id.gridView);
			grid.performItemClick(null, gridItems[i], gridItems[i]);
			login = startNext(LoginNewActivity.class);
			assertEquals(i + 3, login.getIntent().getIntExtra("loginFlag", -1));
			ActivityMonitor target = monitor(opens[i]);
			logIn(login);
			assertEquals(opens[i].getSimpleName(), 1, hits(target));
			startNext(GestureSetActivity.class);
		}
	}

	@Test
	public void wechatLogin() {
		click(guide(), R.id.goLogin);
		LoginNewActivity login = startNext(LoginNewActivity.class);
		click(login, R.id.login_wx);
		// With no next user set, the sign-in fails with an error toast.
		settle();
		assertEquals("no user: the sign-in fails", "授权操作遇到错误，请稍后再试", ShadowToast.getTextOfLatestToast());

		Wechat.setNextUser(wechatUser("uZS"));
		click(login, R.id.login_wx);
		waitForAction("login_login");
		waitFor(login::isFinishing);
		String sent = StubServer.requests("register_weiXinLogin").get(0);
		// The openId is derived from the unionId as in wechatUser, and the nickname is sent
		// URL-encoded.
		assertTrue(sent, sent.contains("c.openId=oZS&c.nickName=%E5%B0%8F%E5%BC%A0") && sent.contains("c.unionId=uZS"));
		// After the WeChat sign-in, the app logs in with the linked account's phone and the MD5
		// password.
		assertTrue(StubServer.requests("login_login").get(0).contains("cust.loginId=" + PHONE + "&cust.password=" + MD5));
		assertEquals(CUST_ID, pref("custId"));
		assertEquals("1", pref("wxflag"));
		startNext(IndexActivity.class);
	}

	// ------------------------------------------------------------------ reset, log out

	@Test
	public void resetForgottenPassword() {
		click(guide(), R.id.goLogin);
		LoginNewActivity login = startNext(LoginNewActivity.class);
		click(login, R.id.go_reset);
		settle();
		// The reset form is a panel inside the login activity, not a separate screen.
		assertEquals(View.VISIBLE, login.findViewById(R.id.reset_page_all).getVisibility());
		type(login, R.id.reset_tel_input, PHONE);
		click(login, R.id.reset_code_button);
		waitForAction("ajax_cust_phone");
		assertTrue(waitFor(() -> text(login, R.id.reset_code_button).endsWith("秒后重试")));
		type(login, R.id.reset_psw, "new12345");
		type(login, R.id.reset_code_input, "123456");
		click(login, R.id.go_reset_psw);
		waitForAction("register_forgetUpdate");
		// Both the code check and the update request are sent, the new password in plain form, and
		// the login panel comes back afterwards.
		assertEquals("ajax_v_phone?c.phone=13800138000&c.verify=123456&c.mobileType=android",
				StubServer.requests("ajax_v_phone").get(0));
		assertTrue(StubServer.requests("register_forgetUpdate").get(0).contains("cust.password=new12345"));
		assertEquals("修改成功请重新登录", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals("back on the login panel", View.VISIBLE, login.findViewById(R.id.login_page_all).getVisibility());
	}

	@Test
	public void logOut() {
		// A stored session with status 1 lets relaunch log in again on its own.
		session(PHONE, CUST_ID, "1");
		IndexActivity main = relaunch();
		MoreIndexActivity more = tab(main, R.id.tab_icon_more);
		assertEquals("退出登录", text(more, R.id.login_out));
		click(more, R.id.login_out);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("退出登录"));
		confirm(dialog);
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		// Logout empties custId and userName and relabels the button as a login button.
		assertEquals("", pref("custId"));
		assertEquals("", pref("userName"));
		assertEquals("登录", text(more, R.id.login_out));
	}

	// ------------------------------------------------------------------ funds account

	@Test
	public void openFundsAccount() {
		// Status 0 marks a user without a funds account, and the My tab then offers to open one.
		session("13900139000", "10010", "0");
		IndexActivity main = relaunch();
		click(main, R.id.tab_icon_my);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("立即开通资金账户", shadowOf(dialog).getMessage().toString());
		confirm(dialog);
		OpenAccountActivity open = startNext(OpenAccountActivity.class);
		WebView web = (WebView) open.findViewById(R.id.open_account_webview);
		// The opening page is loaded with the login id and the MD5 password in its query.
		assertEquals("http://www.app-host.example/reg_openLoading.action?cust.loginId=13900139000&cust.password="
				+ MD5 + "&c.mobileType=android", shadowOf(web).getLastLoadedUrl());
		// A gateway step returns true from the client and is kept in the web view.
		assertTrue("a gateway page stays in the view", shadowOf(web).getWebViewClient()
				.shouldOverrideUrlLoading(web, "http://www.app-host.example/gateway/step2.jsp"));
		// Loading the result address ends the flow: status becomes 1, the page closes and the
		// result page shows the text after the colon in msg.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://www.app-host.example/reg_openRes.action?msg=%E6%88%90%E5%8A%9F%E6%8F%90%E7%A4%BA%E4%BF%A1%E6%81%AF:开户成功");
		assertEquals("1", pref("status"));
		assertTrue(open.isFinishing());
		UsualResActivity res = startNext(UsualResActivity.class);
		assertEquals("开户成功", text(res, R.id.res_msg));
		click(res, R.id.go_back_btn);
		assertTrue(res.isFinishing());
	}

	// ------------------------------------------------------------------ WeChat

	/** A WeChat user without a platform account links to 张三's account by ID card and SMS code. */
	@Test
	public void linkWechatUserByIdCard() {
		// Starts at the login screen directly, skipping the guide.
		LoginNewActivity login = start(new Intent(app(), LoginNewActivity.class));
		Wechat.setNextUser(wechatUser("uNEW"));
		click(login, R.id.login_wx);
		waitFor(login::isFinishing);
		// A WeChat user with no platform account is stored with status 0 and wxflag 1.
		assertEquals("0", pref("status"));
		assertEquals("1", pref("wxflag"));
		// Cleared so that the waits below match the requests made by the main screen started next.
		StubServer.clearRequests();
		IndexActivity main = (IndexActivity) start(nextStarted());
		waitForAction("fnc_reqBannerList");
		waitForAction("login_login");
		click(main, R.id.tab_icon_my);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您还未绑定平台账号", shadowOf(dialog).getMessage().toString());
		confirm(dialog);
		CheckIdActivity check = startNext(CheckIdActivity.class);

		type(check, R.id.check_id_edit, "220102199003071235");
		StubServer.clearRequests();
		click(check, R.id.check_next);
		waitForAction("register_weixinCheckBind");
		// The check request carries the ID card and the current WeChat-only customer, and the
		// answer fills in the matching account's name and phone.
		assertEquals("register_weixinCheckBind?c.cardNo=220102199003071235&c.loginId=wx10020&c.custId=10020&c.mobileType=android",
				StubServer.requests("register_weixinCheckBind").get(0));
		assertEquals(View.VISIBLE, check.findViewById(R.id.step_2).getVisibility());
		assertEquals("姓名:张三", text(check, R.id.check_name));
		assertEquals("手机:13800138000", text(check, R.id.check_tel));
		click(check, R.id.code_button);
		waitForAction("ajax_reqWeiXinBindCode");
		assertTrue(StubServer.requests("ajax_reqWeiXinBindCode").get(0).contains("c.phone=13800138000"));
		type(check, R.id.check_code, "123456");
		click(check, R.id.check_bind);
		waitForAction("login_login");
		waitFor(check::isFinishing);
		// The bind request joins the WeChat unionId to the found account's custId. The app then
		// holds that account with status 1 on tab 0.
		assertEquals("register_weiXinBind?c.yzm=123456&c.unionId=uNEW&c.custId=10001&c.mobileType=android",
				StubServer.requests("register_weiXinBind").get(0));
		assertEquals("账号绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CUST_ID, pref("custId"));
		assertEquals("1", pref("status"));
		assertEquals(0, main.getTabHost().getCurrentTab());
		waitForAction("wxUserIsSubscribe!verifyUserSubscribe");
	}

	@Test
	public void bindAndUnbindWechatInMyInfo() {
		session(PHONE, CUST_ID, "1");
		IndexActivity main = relaunch();
		MyAssetsActivity my = tab(main, R.id.tab_icon_my);
		click(my, R.id.go_my_info);
		MyInfoActivity info = startNext(MyInfoActivity.class);
		// Waits for this request before checking the WeChat button.
		waitForAction("fnc_specialAuthory");
		assertEquals(View.VISIBLE, info.findViewById(R.id.wx_bind).getVisibility());
		click(info, R.id.wx_bind);
		settle();
		assertTrue("no WeChat user: nothing is sent", StubServer.requests("register_userBindWeiXin").isEmpty());

		Wechat.setNextUser(wechatUser("uZS"));
		click(info, R.id.wx_bind);
		waitForAction("register_userBindWeiXin");
		String sent = StubServer.requests("register_userBindWeiXin").get(0);
		assertTrue(sent, sent.startsWith("register_userBindWeiXin?c.custId=10001&c.openId=oZS&c.nickName=%E5%B0%8F%E5%BC%A0")
				&& sent.contains("c.unionId=uZS"));
		assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast());
		waitForAction("wxUserIsSubscribe!verifyUserSubscribe");

		// A second click on the same button unbinds, because the account is now bound.
		click(info, R.id.wx_bind);
		waitForAction("register_weiXinUnBind");
		assertEquals("微信解绑成功", ShadowToast.getTextOfLatestToast());

		StubServer.answer("register_weiXinUnBind", "0");
		// The stub now answers bind with an error text, and its message part appears as the toast.
		StubServer.answer("register_userBindWeiXin", "0@0@该微信已绑定其他账号");
		Wechat.setNextUser(wechatUser("uZS"));
		StubServer.clearRequests();
		click(info, R.id.wx_bind);
		waitForAction("register_userBindWeiXin");
		assertEquals("该微信已绑定其他账号", ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ helpers

	/** The guide page, as a first start shows it. */
	static MainActivity guide() {
		// launch starts the app fresh, and a first start shows the guide page.
		launch();
		return startNext(MainActivity.class);
	}

	/** The guest's main screen ("browse" on the guide), with its tabs. */
	static IndexActivity browse() {
		click(guide(), R.id.goIndex);
		IndexActivity main = startNext(IndexActivity.class);
		// The banner list request marks the main screen as built.
		waitForAction("fnc_reqBannerList");
		return main;
	}

	/** Picks a bottom tab and builds its content as the host does. */
	static <T extends Activity> T tab(IndexActivity main, int radio) {
		click(main, radio);
		// The radio click only switches tabs; openTab returns the activity built for the tab.
		return openTab(main);
	}

	/** Starts the app with a stored session: the main screen, once its tabs are built and it has logged in again. */
	static IndexActivity relaunch() {
		IndexActivity main = (IndexActivity) launch();
		waitForAction("fnc_reqBannerList");
		// With a stored session, the main screen logs in again at start, so both requests are
		// awaited.
		waitForAction("login_login");
		return main;
	}

	/** Starts the app with a stored session and opens the home tab; returns the screen its data sends to. */
	static <T extends Activity> T openHome(Class<T> expected) {
		openTab(relaunch());
		// The home data decides which screen opens next, so the caller names the expected class.
		waitForAction("project_mobileIndex");
		return startNext(expected);
	}

	static void logIn(LoginNewActivity login) {
		type(login, R.id.userName, PHONE);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login_button);
		waitForAction("login_login");
		// Login counts as done only when the login activity closes.
		assertTrue(waitFor(login::isFinishing));
	}

	/** The session a login stores (the server's MD5 of the password). */
	static void session(String phone, String custId, String status) {
		// loggedIn sets the status first. The phone, the customer id and the MD5 as the stored
		// password are written after it.
		loggedIn(status);
		app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit().putString("userName", phone)
				.putString("phone", phone).putString("custId", custId).putString("psw", MD5).commit();
	}

	static void gesture(String pattern) {
		// Turns the gesture lock on with the given pattern string.
		app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit().putString("gsetuerFlag", "1")
				.putString("gsetuerPsw", pattern).commit();
	}

	static HashMap<String, Object> wechatUser(String unionId) {
		HashMap<String, Object> user = new HashMap<String, Object>();
		// The openid is "o" plus the unionId after its first character: "uZS" gives "oZS".
		user.put("openid", "o" + unionId.substring(1));
		user.put("nickname", "小张");
		user.put("city", "Changchun");
		user.put("province", "Jilin");
		user.put("headimgurl", "http://www.app-server.example/img/head.png");
		user.put("sex", "1");
		user.put("unionid", unionId);
		return user;
	}

	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted before the test checks the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Counts the starts of an Activity class as they happen (the app reuses its Intent objects). */
	static ActivityMonitor monitor(Class<?> cls) {
		// A non-blocking monitor with no result that counts matching starts as they occur, because
		// the app reuses Intent objects and looking at them later could miss starts.
		ActivityMonitor m = new ActivityMonitor(cls.getName(), null, false);
		ShadowInstrumentation.getInstrumentation().addMonitor(m);
		return m;
	}

	/** How often the watched Activity was started; the monitor stops watching. */
	static int hits(ActivityMonitor monitor) {
		// Removing the monitor before reading stops later starts from changing the count.
		ShadowInstrumentation.getInstrumentation().removeMonitor(monitor);
		return monitor.getHits();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Draws a pattern (nodes 1–9) on the lock view with the finger's MotionEvents. */
	static void draw(Activity activity, int... nodes) {
		// The body layout's first child is the grid of nodes 1–9, and its second child is the view
		// that takes the touches.
		ViewGroup body = (ViewGroup) activity.findViewById(R.id.body_layout);
		ViewGroup grid = (ViewGroup) body.getChildAt(0);
		View lock = body.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < nodes.length; i++) {
			View node = grid.getChildAt(nodes[i] - 1);
			// Node centre in the lock view's coordinates: grid left 20, lock left 0, node left 100
			// and width 60 give x = 20 + 100 + 30 = 150.
			float x = grid.getLeft() - lock.getLeft() + node.getLeft() + node.getWidth() / 2f;
			float y = grid.getTop() - lock.getTop() + node.getTop() + node.getHeight() / 2f;
			// The first node gets a down event and later nodes get moves, each one millisecond
			// later, all sharing the same down time.
			lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == nodes.length - 1) {
				// Lifts the finger on the last node.
				lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Idles for one second so the lock view's delayed callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
