/*
 * Drives the login screen's register, login and reset panels, the saved-login check at start,
 * WeChat sign-in, the open-account gateway page, the ID check screen and the home grid's bind item
 * against a scripted server. Local checks are asserted to answer before any request is logged, and
 * the server's refusals after one. Each test starts a screen, types and clicks by view id, waits
 * for a named server action, then reads message views, toasts and the "hsy_parm" preferences.
 * StubServer.answer overrides one action's reply until reset, and clearRequests empties the
 * request log before a repeated attempt so it holds only that attempt.
 */
package com.android.hsyApp;

import static com.android.hsyApp.AccountJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation.ActivityMonitor;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import cn.sharesdk.wechat.friends.Wechat;

import com.android.hsyApp.index.HsyIndexNewActivity;
import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.more.GestureSetActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.web.OpenAccountActivity;
import com.android.hsyApp.web.RegResActivity;
import com.android.hsyApp.web.UsualResActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The local checks and the server's refusals that the account jobs rest on. */
public class AccountRulesTest extends AppTestBase {

	/**
	 * Runs after every test, so a WeChat user queued by one test is never handed to the next
	 * test's sign-in.
	 */
	@After
	public void noWechatUser() {
		Wechat.setNextUser(null);
	}

	/** The register panel of the login screen: its local checks, the server's refusals, then success. */
	@Test
	public void registerPanelChecksAndRefusals() {
		LoginNewActivity login = start(new Intent(app(), LoginNewActivity.class));
		// go_res switches the login screen to its register panel; every view used below belongs to
		// that panel.
		click(login, R.id.go_res);
		// An eleven-digit number starting with 2 fails the local number check, both on the code
		// button and on the register button, before any request.
		type(login, R.id.regist_tel_input, "23900139000");
		click(login, R.id.code_button);
		assertEquals("请您输入有效的手机号码", text(login, R.id.res_msg_view));
		click(login, R.id.res_button);
		assertEquals("请您输入有效的手机号码", text(login, R.id.res_msg_view));
		// PHONE is an existing user under the default answers, so asking for a code ends on the
		// panel's message instead of sending one. The second tap arrives while the first verify
		// request is still open and must be dropped, which the count of 1 proves.
		type(login, R.id.regist_tel_input, PHONE);
		click(login, R.id.code_button);
		click(login, R.id.code_button);
		waitForAction("ajax_telephoneVerify");
		assertEquals("a known number gets no code", "手机号码已存在", text(login, R.id.res_msg_view));
		assertEquals("a second tap while the first asks sends nothing", 1, StubServer.requests("ajax_telephoneVerify").size());
		assertTrue(StubServer.requests("ajax_regCard").isEmpty());
		// The password checks run before the code check: five characters with a space fail the
		// pattern, a valid password then reaches the missing-code message, and 33 characters fail
		// the upper bound of 32. None of these sends a register request.
		type(login, R.id.regist_psw, "ab 12");
		click(login, R.id.res_button);
		assertEquals("密码只能由 6~32 位数字，字母及常用符号组成", text(login, R.id.res_msg_view));
		type(login, R.id.regist_psw, PASSWORD);
		click(login, R.id.res_button);
		assertEquals("请输入验证码", text(login, R.id.res_msg_view));
		type(login, R.id.regist_psw, "abcdefgh12345678abcdefgh12345678x");
		click(login, R.id.res_button);
		assertEquals("33 characters", "密码只能由 6~32 位数字，字母及常用符号组成", text(login, R.id.res_msg_view));
		type(login, R.id.regist_psw, PASSWORD);
		assertTrue(StubServer.requests("register_addMobile").isEmpty());

		// Refusals come in the order the server meets them: the known number first, then, after a
		// fresh number has fetched a code, the wrong code "000000", then the answer "-1" for the
		// register action.
		type(login, R.id.regist_code_input, "123456");
		assertRegisterRefusal(login, "手机号码已存在");
		type(login, R.id.regist_tel_input, "13900139000");
		click(login, R.id.code_button);
		waitForAction("ajax_regCard");
		type(login, R.id.regist_code_input, "000000");
		assertRegisterRefusal(login, "验证码不正确");
		StubServer.answer("register_addMobile", "-1");
		assertRegisterRefusal(login, "注册用户已存在");
		// An answer of "0" is reported as a toast, not as a panel message.
		StubServer.answer("register_addMobile", "0");
		click(login, R.id.res_button);
		waitForAction("register_addMobile");
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());

		// reset drops the "0" answer, so the same fresh number with the right code registers, logs
		// in, opens RegResActivity once and then the gesture screen, and stores custId "10010".
		StubServer.reset();
		type(login, R.id.regist_code_input, "123456");
		ActivityMonitor regRes = monitor(RegResActivity.class);
		click(login, R.id.res_button);
		waitForAction("register_addMobile");
		assertEquals("注册成功已自动登录", ShadowToast.getTextOfLatestToast());
		assertEquals(1, hits(regRes));
		startNext(GestureSetActivity.class);
		assertEquals("10010", pref("custId"));
	}

	/**
	 * Taps register once, waits for the register action, and expects the panel to show the message
	 * while custId stays empty, meaning no session was stored.
	 */
	private static void assertRegisterRefusal(LoginNewActivity login, String message) {
		StubServer.clearRequests();
		click(login, R.id.res_button);
		waitForAction("register_addMobile");
		assertEquals(message, text(login, R.id.res_msg_view));
		assertEquals("", pref("custId"));
	}

	@Test
	public void loginChecksAndRefusals() {
		// "abc12" is five characters, one below the minimum of six, so login_login is never sent.
		LoginNewActivity login = tryLogin(PHONE, "abc12");
		assertEquals("密码只能由 6~32 位数字，字母及常用符号组成", text(login, R.id.login_msg_view));
		assertTrue(StubServer.requests("login_login").isEmpty());
		// Each refusal opens a new login screen; wrong password and unknown user come from the
		// default answers, while "-2" gives the system error. None of them finishes the screen or
		// stores a custId.
		assertLoginRefusal(PHONE, "abc123456", "密码错误");
		assertLoginRefusal("13700137000", PASSWORD, "用户名不存在");
		StubServer.answer("login_login", "-2");
		assertLoginRefusal("13700137000", PASSWORD, "系统异常请稍后再试");
		assertEquals("", pref("custId"));
	}

	/** A saved login whose password was changed elsewhere is dropped at start, and the user is told why. */
	@Test
	public void savedLoginRefusedAtStart() {
		// The session saved by loggedIn holds a different password once psw is overwritten, so the
		// automatic login at start is refused.
		loggedIn("1");
		app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit().putString("psw", "old12345").commit();
		start(new Intent(app(), IndexActivity.class));
		waitForAction("login_login");
		// The toast follows the handling of the answer to the login request, so it is polled for
		// rather than read at once.
		assertTrue(waitFor(() -> "您的密码已被修改请重新登录".equals(ShadowToast.getTextOfLatestToast())));
		// An empty userName shows the refused saved login was cleared from the preferences.
		assertEquals("", pref("userName"));
	}

	/** A WeChat account the platform refuses, or a request that fails, closes the checking dialog. */
	@Test
	public void wechatRefusalAndFailureCloseTheDialog() {
		LoginNewActivity login = start(new Intent(app(), LoginNewActivity.class));
		// An answer of "0" for the WeChat login counts as a refusal; the checking dialog must
		// close and an authorisation error toast shows.
		StubServer.answer("register_weiXinLogin", "0");
		Wechat.setNextUser(wechatUser("uZS"));
		click(login, R.id.login_wx);
		waitForAction("register_weiXinLogin");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("授权操作遇到错误，请稍后再试", ShadowToast.getTextOfLatestToast());

		StubServer.clearRequests();
		// An unreachable action makes the request fail instead; the dialog closes too, the timeout
		// toast shows, and custId stays empty after both cases.
		StubServer.unreachable("register_weiXinLogin");
		Wechat.setNextUser(wechatUser("uZS"));
		click(login, R.id.login_wx);
		waitForAction("register_weiXinLogin");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
		assertEquals("", pref("custId"));
	}

	/**
	 * Fills user and password and taps login without waiting, so callers can test local checks,
	 * where no request is sent, or wait for login_login themselves.
	 */
	private static LoginNewActivity tryLogin(String user, String password) {
		LoginNewActivity login = start(new Intent(app(), LoginNewActivity.class));
		type(login, R.id.userName, user);
		type(login, R.id.password, password);
		click(login, R.id.login_button);
		return login;
	}

	private static void assertLoginRefusal(String user, String password, String message) {
		StubServer.clearRequests();
		LoginNewActivity login = tryLogin(user, password);
		waitForAction("login_login");
		assertEquals(message, text(login, R.id.login_msg_view));
		// A refused login keeps the user on the login screen.
		assertFalse(login.isFinishing());
	}

	@Test
	public void resetChecksAndRefusals() {
		LoginNewActivity login = start(new Intent(app(), LoginNewActivity.class));
		click(login, R.id.go_reset);
		// Ten digits fail the local number check before any request.
		type(login, R.id.reset_tel_input, "1380013800");
		click(login, R.id.reset_code_button);
		assertEquals("请您输入有效的手机号码", text(login, R.id.reset_msg_view));
		// An unknown number is refused by ajax_cust_phone.
		type(login, R.id.reset_tel_input, "13700137000");
		click(login, R.id.reset_code_button);
		waitForAction("ajax_cust_phone");
		assertEquals("手机号码不存在", text(login, R.id.reset_msg_view));
		// "short" has five characters and fails the length rule; a valid password then reaches the
		// missing-code check.
		type(login, R.id.reset_psw, "short");
		click(login, R.id.go_reset_psw);
		assertEquals("密码只能由 6~32 位数字，字母及常用符号组成", text(login, R.id.reset_msg_view));
		type(login, R.id.reset_psw, "new12345");
		click(login, R.id.go_reset_psw);
		assertEquals("请输入验证码", text(login, R.id.reset_msg_view));
		// The code is checked by ajax_v_phone first, so a wrong code stops the reset before
		// register_forgetUpdate is ever sent.
		type(login, R.id.reset_code_input, "000000");
		click(login, R.id.go_reset_psw);
		waitForAction("ajax_v_phone");
		assertEquals("验证码不正确", text(login, R.id.reset_msg_view));
		assertTrue(StubServer.requests("register_forgetUpdate").isEmpty());
		// With the right code the update itself is sent, and its "0" answer shows the failure
		// message.
		StubServer.answer("register_forgetUpdate", "0");
		type(login, R.id.reset_code_input, "123456");
		click(login, R.id.go_reset_psw);
		waitForAction("register_forgetUpdate");
		assertEquals("修改失败", text(login, R.id.reset_msg_view));
	}

	@Test
	public void gatewayFailure() {
		// Status "0" in the session means no funds account has been opened yet.
		session("13900139000", "10010", "0");
		OpenAccountActivity open = start(new Intent(app(), OpenAccountActivity.class));
		WebView web = (WebView) open.findViewById(R.id.open_account_webview);
		// The gateway's result URL is handed to the page's client as its redirect would be; the
		// text after the colon in msg becomes the result screen's message, flag is "-1", and
		// status stays "0".
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://www.app-host.example/reg_openRes.action?msg=失败提示信息:身份证号已开户");
		assertEquals("0", pref("status"));
		UsualResActivity res = startNext(UsualResActivity.class);
		assertEquals("-1", res.getIntent().getStringExtra("flag"));
		assertEquals("身份证号已开户", text(res, R.id.res_msg));
	}

	@Test
	public void checkIdRulesAndRefusals() {
		session("wx10020", "10020", "0");
		CheckIdActivity check = start(new Intent(app(), CheckIdActivity.class));
		// Four local ID checks: a wrong check digit (ending 4 where 5 is valid), a 14-digit
		// length, an unknown area code 99, and the impossible date of 30 February in 19900230.
		// None sends the bind check.
		type(check, R.id.check_id_edit, "220102199003071234");
		click(check, R.id.check_next);
		assertEquals("身份证号码校验码错误，不是有效的身份证号码。", text(check, R.id.id_msg_view));
		type(check, R.id.check_id_edit, "22010219900307");
		click(check, R.id.check_next);
		assertEquals("身份证号码长度应为15位或18位。", text(check, R.id.id_msg_view));
		type(check, R.id.check_id_edit, "990102199003071235");
		click(check, R.id.check_next);
		assertEquals("身份证号码中的地区编码错误。", text(check, R.id.id_msg_view));
		type(check, R.id.check_id_edit, "220102199002301235");
		click(check, R.id.check_next);
		assertEquals("身份证号码中的出生日期无效。", text(check, R.id.id_msg_view));
		assertTrue(StubServer.requests("register_weixinCheckBind").isEmpty());

		// An empty ID passes the local checks; under the default answer the check sends the user
		// to the gateway page with c.from=wx in its URL.
		type(check, R.id.check_id_edit, "");
		click(check, R.id.check_next);
		waitForAction("register_weixinCheckBind");
		assertEquals("no ID: open an account on the gateway page", "http://www.app-host.example/reg_openLoading.action?c.from=wx",
				startNext(OpenAccountActivity.class).getIntent().getStringExtra("webUrl"));

		// An answer of "0" gives the connection failure message.
		StubServer.answer("register_weixinCheckBind", "0");
		StubServer.clearRequests();
		click(check, R.id.check_next);
		waitForAction("register_weixinCheckBind");
		assertEquals("服务器连接失败", text(check, R.id.id_msg_view));

		// An answer with four @-separated fields means the ID is already bound: the bind view
		// shows that and is disabled.
		StubServer.answer("register_weixinCheckBind", "李四@13800138001@10002@1");
		StubServer.clearRequests();
		click(check, R.id.check_next);
		waitForAction("register_weixinCheckBind");
		assertEquals("该身份证号已被绑定", text(check, R.id.check_bind));
		assertFalse(check.findViewById(R.id.check_bind).isEnabled());

		StubServer.reset();
		// After reset, the valid ID with check digit 5 leads to the code step.
		type(check, R.id.check_id_edit, "220102199003071235");
		click(check, R.id.check_next);
		waitForAction("register_weixinCheckBind");
		check.findViewById(R.id.check_bind).performClick();
		// performClick on the view does not run the main looper, so idle drains the work it posts
		// before the message is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入验证码", text(check, R.id.code_msg_view));
		type(check, R.id.check_code, "000000");
		click(check, R.id.check_bind);
		waitForAction("register_weiXinBind");
		assertEquals("验证码错误", text(check, R.id.code_msg_view));
		// A "0@0@..." answer shows its third field as the message, and custId stays the session's
		// "10020" through every refusal.
		StubServer.answer("register_weiXinBind", "0@0@该微信已绑定其他账号");
		StubServer.clearRequests();
		click(check, R.id.check_bind);
		waitForAction("register_weiXinBind");
		assertEquals("该微信已绑定其他账号", text(check, R.id.code_msg_view));
		assertEquals("10020", pref("custId"));
	}

	/** Home grid item 7 (bind): binds WeChat for a plain user, and its guards in the code's order. */
	@Test
	public void homeGridBindGuards() {
		// Status "1" with no unionId saved passes every guard, so the first tap binds the queued
		// WeChat user.
		session(PHONE, CUST_ID, "1");
		IndexActivity main = relaunch();
		Wechat.setNextUser(wechatUser("uZS"));
		bindOnHome(main);
		waitForAction("register_userBindWeiXin");
		// wechatUser("uZS") comes with the openId "oZS", which is sent along with the session's
		// custId.
		assertTrue(StubServer.requests("register_userBindWeiXin").get(0).contains("c.custId=10001&c.openId=oZS"));
		assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast());
		waitForAction("wxUserIsSubscribe!verifyUserSubscribe");

		// Each preference set below trips a new guard while the earlier ones stay set, so the code
		// checks them in reverse order. unionId alone gives the WeChat message. Adding wxflag "1"
		// switches to the funds-account message, so wxflag is tested first. Status "0" gives the
		// dialog, so status comes before wxflag. Cleared preferences send the user to login with
		// loginFlag 4, so the login check comes first of all.
		edit().putString("unionId", "uZS").commit();
		bindOnHome(main);
		assertEquals("您已经绑定过微信~", ShadowToast.getTextOfLatestToast());
		edit().putString("wxflag", "1").commit();
		bindOnHome(main);
		assertEquals("您已经绑定过资金账户~", ShadowToast.getTextOfLatestToast());
		edit().putString("status", "0").commit();
		bindOnHome(main);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您还未绑定平台账号", shadowOf(dialog).getMessage().toString());
		confirm(dialog);
		startNext(CheckIdActivity.class);
		edit().clear().commit();
		bindOnHome(main);
		assertEquals(4, startNext(LoginNewActivity.class).getIntent().getIntExtra("loginFlag", -1));
		// Only the first tap reached the server; every guarded tap sends nothing.
		assertEquals(1, StubServer.requests("register_userBindWeiXin").size());
	}

	private static void bindOnHome(IndexActivity main) {
		// Clears the started-activity log so startNext sees only what this tap starts.
		clearStarted();
		HsyIndexNewActivity home = openTab(main);
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		// Item 7 of the home grid, passed as both position and id, with no view.
		grid.performItemClick(null, 7, 7);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes to the same "hsy_parm" file the session lives in, so the home grid's guards read
	 * these values.
	 */
	private static SharedPreferences.Editor edit() {
		return app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit();
	}
}
