/*
 * Exercises the gesture lock: setting a pattern in two matching drawings, unlocking with it,
 * recovering by logging in again, and switching it off and on from the More tab. A drawing is
 * passed as the numbers of its points in order, and the stored password is those digits joined, so
 * drawing 1, 2, 3, 5 stores "1235". The preferences gsetuerPsw and gsetuerFlag hold the pattern
 * and whether the lock is on ("1") or off ("0"). Leaving the set screen or choosing to switch
 * account clears custId, which logs the user out.
 */
package com.android.hsyApp;

import static com.android.hsyApp.AccountJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.android.hsyApp.index.IndexActivity;
import com.android.hsyApp.index.LoginNewActivity;
import com.android.hsyApp.index.MoreAdActivity;
import com.android.hsyApp.more.GestureSetActivity;
import com.android.hsyApp.more.GestureVerActivity;
import com.android.hsyApp.more.MoreIndexActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Set the gesture lock, unlock with it or recover, turn it on or off; and its rules. */
public class GestureJobsTest extends AppTestBase {

	/** A logged-in user without a gesture is sent to set one when the home data first arrives. */
	@Test
	public void setGestureOnFirstHomeLoad() {
		session(PHONE, CUST_ID, "1");
		GestureSetActivity set = openHome(GestureSetActivity.class);
		// The first valid drawing only asks for a repeat; nothing is stored until the second
		// drawing matches.
		draw(set, 1, 2, 3, 5);
		assertEquals("再次绘制解锁图案", text(set, R.id.ges_set_msg_view));
		draw(set, 1, 2, 3, 5);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1235", pref("gsetuerPsw"));
		assertEquals("1", pref("gsetuerFlag"));
		assertTrue(set.isFinishing());
	}

	@Test
	public void gestureSetRules() {
		session(PHONE, CUST_ID, "1");
		GestureSetActivity set = start(new Intent(app(), GestureSetActivity.class));
		// Three points are below the four-point minimum and are rejected without being taken as a
		// first drawing.
		draw(set, 1, 2, 3);
		assertEquals("至少需要绘制4个点", text(set, R.id.ges_set_msg_view));
		// Four points are accepted as the first drawing, which makes the reset button visible.
		draw(set, 1, 4, 7, 8);
		assertEquals(View.VISIBLE, set.findViewById(R.id.reset_btn).getVisibility());
		// Point 5 in place of 8 makes the second drawing differ from the first.
		draw(set, 1, 4, 7, 5);
		assertEquals("两次输入不一致", text(set, R.id.ges_set_msg_view));
		click(set, R.id.reset_btn);
		// After the reset, 1, 4, 7, 5 is a new first drawing and only prompts for the repeat.
		draw(set, 1, 4, 7, 5);
		assertEquals("after reset the drawing is a first one", "再次绘制解锁图案", text(set, R.id.ges_set_msg_view));
		assertEquals("not set yet", "0", pref("gsetuerFlag"));
		// A single back press only warns; custId survives it, as the next assertion shows.
		back(set);
		assertEquals("必须设置手势密码,再按一次将退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals(CUST_ID, pref("custId"));
		back(set);
		assertEquals("leaving without a gesture logs out", "", pref("custId"));
	}

	@Test
	public void unlockWithGesture() {
		session(PHONE, CUST_ID, "1");
		gesture("1235");
		GestureVerActivity ver = openHome(GestureVerActivity.class);
		assertEquals("张三", text(ver, R.id.user_name_view));
		assertEquals("请输入您的手势密码", text(ver, R.id.ges_ver_msg_view));
		// The last point 6 differs from the stored 5, so the screen stays open and shows the
		// error.
		draw(ver, 1, 2, 3, 6);
		assertEquals("密码错误,请重新输入", text(ver, R.id.ges_ver_msg_view));
		assertFalse(ver.isFinishing());
		draw(ver, 1, 2, 3, 5);
		assertTrue(ver.isFinishing());
		MoreAdActivity ad = startNext(MoreAdActivity.class);
		waitForAction("fnc_reqAdList");
		assertTrue(texts(ad), texts(ad).contains("新手专享"));
	}

	/** Forgot gesture: log in again (loginFlag 6) and set a new one; switch account: log out. */
	@Test
	public void forgotGestureOrSwitchAccount() {
		session(PHONE, CUST_ID, "1");
		gesture("1235");
		GestureVerActivity ver = openHome(GestureVerActivity.class);
		click(ver, R.id.to_login);
		LoginNewActivity login = startNext(LoginNewActivity.class);
		// loginFlag 6 marks this login as a gesture recovery; after it, the user is sent straight
		// to set a new pattern.
		assertEquals(6, login.getIntent().getIntExtra("loginFlag", -1));
		logIn(login);
		assertEquals("请重置手势密码", ShadowToast.getTextOfLatestToast());
		GestureSetActivity set = startNext(GestureSetActivity.class);
		assertTrue(ver.isFinishing());
		// The new pattern replaces the old one: 7, 8, 9, 6 is stored as "7896".
		draw(set, 7, 8, 9, 6);
		draw(set, 7, 8, 9, 6);
		assertEquals("7896", pref("gsetuerPsw"));

		GestureVerActivity ver2 = start(new Intent(app(), GestureVerActivity.class));
		// Switching account finishes the screen and clears both the session's custId and the
		// stored pattern.
		click(ver2, R.id.to_login_out);
		assertTrue(ver2.isFinishing());
		assertEquals("", pref("custId"));
		assertEquals("", pref("gsetuerPsw"));
	}

	@Test
	public void gestureSwitchInMore() {
		IndexActivity main = browse();
		MoreIndexActivity more = tab(main, R.id.tab_icon_more);
		// With no pattern set, the first tap opens the set screen instead of only flipping the
		// flag.
		click(more, R.id.gesture_btn);
		GestureSetActivity set = startNext(GestureSetActivity.class);
		draw(set, 1, 2, 3, 5);
		draw(set, 1, 2, 3, 5);
		assertEquals("1", pref("gsetuerFlag"));
		// With a pattern stored, the switch only flips gsetuerFlag between "1" and "0" and keeps
		// gsetuerPsw.
		click(more, R.id.gesture_btn);
		assertEquals("0", pref("gsetuerFlag"));
		click(more, R.id.gesture_btn);
		assertEquals("1", pref("gsetuerFlag"));
		assertEquals("1235", pref("gsetuerPsw"));
		// Neither the second nor the third tap starts an activity.
		assertEquals(null, nextStarted());
	}

	private static void back(Activity activity) {
		// Sends both the down and the up event, as a real key press does, so handlers that act on
		// either event see a complete press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
