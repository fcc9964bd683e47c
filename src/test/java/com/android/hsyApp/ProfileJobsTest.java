/*
 * Exercises the profile screens reached from the My tab. It borrows myTab, text and toast from
 * ProductJobsTest, and row and confirm from PointsJobsTest. The myInfo helper chains the route on
 * to MyInfoActivity and waits until the profile has loaded. Success flows go through that route,
 * while refusal rules are checked on screens started directly after loggedIn. The private texts
 * and collect join the text of every TextView under one view with '|', which the tests use on
 * single list rows.
 */
package com.android.hsyApp;

import static com.android.hsyApp.PointsJobsTest.confirm;
import static com.android.hsyApp.PointsJobsTest.row;
import static com.android.hsyApp.ProductJobsTest.myTab;
import static com.android.hsyApp.ProductJobsTest.text;
import static com.android.hsyApp.ProductJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.hsyApp.myIndex.MyAssetsActivity;
import com.android.hsyApp.myIndex.info.EditPswActivity;
import com.android.hsyApp.myIndex.info.ManagerBindActivity;
import com.android.hsyApp.myIndex.info.MyInfoActivity;
import com.android.hsyApp.myIndex.info.MyInvitationActivity;
import com.android.hsyApp.myIndex.info.MyManagerActivity;
import com.android.hsyApp.myIndex.info.MyQRCodeActivity;
import com.android.hsyApp.myIndex.info.MyRelativeActivity;
import com.android.hsyApp.myIndex.info.NewTelVerActivity;
import com.android.hsyApp.myIndex.info.OldTelVerActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.util.PublicClass;
import com.android.hsyApp.web.WebUsualActivity;

import org.junit.Test;

/** Profile, password, phone number, invitees, authorised friends and relatives' accounts. */
public class ProfileJobsTest extends AppTestBase {

	/**
	 * The profile fields fill only after fnc_specialAuthory returns, so the helper also waits for
	 * a non-empty email before handing the screen over.
	 */
	private static MyInfoActivity myInfo() {
		MyAssetsActivity my = myTab();
		click(my, R.id.go_my_info);
		MyInfoActivity info = startNext(MyInfoActivity.class);
		waitForAction("fnc_specialAuthory");
		waitFor(() -> text(info, R.id.my_info_email).length() > 0);
		clearStarted();
		return info;
	}

	@Test
	public void myProfileAvatarQrCodeAndExtraMenu() {
		// Each reply entry has the form "label@url". The text before '@' becomes the label of the
		// extra menu item, and the URL opens in WebUsualActivity.
		StubServer.answer("fnc_specialAuthory", "[\"理财日历@http://www.app-server.example/calendar.html\"]");
		// The answer is keyed on the exact login request the app sends with the stored MD5
		// password. The name, id number and email asserted below come from this reply.
		StubServer.answer("login_login?cust.loginId=13800138000&cust.password=" + PublicClass.MD5(PASSWORD),
				"{\"loginId\":\"13800138000\",\"password\":\"" + PublicClass.MD5(PASSWORD) + "\",\"id\":\"10001\","
						+ "\"name\":\"张三\",\"phone\":\"13800138000\",\"status\":\"1\",\"unionId\":\"0\",\"openId\":\"0\","
						+ "\"headImgUrl\":\"http://www.app-server.example/img/head_10001.png\",\"nickName\":\"张三\","
						+ "\"cardNo\":\"220102199003071235\",\"email\":\"zhangsan@mail.example\"}");
		MyAssetsActivity my = myTab();
		assertEquals("张三", text(my, R.id.my_name));
		ImageView head = (ImageView) my.findViewById(R.id.head_image);
		// waitFor returns whether the condition came true. The condition passes once the drawable
		// is no longer the default user_head resource.
		assertTrue("the avatar is the downloaded picture", waitFor(() -> head.getDrawable() != null
				&& shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.user_head));
		assertEquals(48, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		click(my, R.id.go_my_info);
		MyInfoActivity info = startNext(MyInfoActivity.class);
		waitForAction("fnc_specialAuthory");
		waitFor(() -> text(info, R.id.my_info_email).length() > 0);
		assertEquals("13800138000", text(info, R.id.my_info_login_id));
		assertEquals("张三", text(info, R.id.my_info_user_name));
		assertEquals("220102199003071235", text(info, R.id.my_info_card_no));
		assertEquals("zhangsan@mail.example", text(info, R.id.my_info_email));
		assertEquals("118519", text(info, R.id.my_inv_code));

		assertEquals(View.VISIBLE, info.findViewById(R.id.add_menu_1).getVisibility());
		assertEquals("理财日历", text(info, R.id.add_menu_1_text));
		click(info, R.id.add_menu_1);
		assertEquals("http://www.app-server.example/calendar.html",
				startNext(WebUsualActivity.class).getIntent().getStringExtra("webUrl"));
		// The fund-account entry opens a web page whose URL carries the customer id.
		click(info, R.id.show_hftx_amount);
		assertTrue(startNext(WebUsualActivity.class).getIntent().getStringExtra("webUrl")
				.contains("register_go_my_acc.action?c.custId=10001"));

		click(info, R.id.my_qrcode);
		MyQRCodeActivity qr = startNext(MyQRCodeActivity.class);
		// The QR code is drawn as the view's background bitmap, not as an image source.
		BitmapDrawable code = (BitmapDrawable) qr.findViewById(R.id.qr_code).getBackground();
		assertTrue(code.getBitmap().getWidth() > 0);
	}

	@Test
	public void changePassword() {
		MyInfoActivity info = myInfo();
		click(info, R.id.to_edit_psw);
		EditPswActivity edit = startNext(EditPswActivity.class);
		type(edit, R.id.old_psw, PASSWORD);
		type(edit, R.id.new_psw, "newpass88");
		click(edit, R.id.res_button);
		waitForAction("register_updatePassword");
		// The old and new passwords are sent as typed, while the stored "psw" preference becomes
		// the MD5 of the new one.
		assertTrue(StubServer.requests("register_updatePassword").get(0)
				.contains("c.custId=10001&c.oldPassword=abc12345&c.newPassword=newpass88"));
		assertEquals("修改成功", toast());
		assertEquals(PublicClass.MD5("newpass88"), pref("psw"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void passwordChecksAndWrongOldPassword() {
		loggedIn("1");
		EditPswActivity edit = start(new Intent(app(), EditPswActivity.class));
		type(edit, R.id.new_psw, "newpass88");
		click(edit, R.id.res_button);
		// A missing old password is refused first, on the page.
		assertEquals("请输入原密码", text(edit, R.id.res_msg_view));
		type(edit, R.id.old_psw, "wrongpass1");
		type(edit, R.id.new_psw, "12345");
		click(edit, R.id.res_button);
		// A new password shorter than 6 characters is refused locally, so no request has been
		// recorded yet.
		assertEquals("密码只能由 6~32 位数字，字母及常用符号组成", text(edit, R.id.res_msg_view));
		assertTrue(StubServer.requests("register_updatePassword").isEmpty());
		type(edit, R.id.new_psw, "newpass88");
		click(edit, R.id.res_button);
		waitForAction("register_updatePassword");
		// With the default reply to this old password, the page shows the wrong-password text and
		// the stored password is left as it was.
		assertEquals("原密码错误", text(edit, R.id.res_msg_view));
		assertEquals(PASSWORD, pref("psw"));
	}

	@Test
	public void changePhoneNumber() {
		MyInfoActivity info = myInfo();
		click(info, R.id.to_edit_tel);
		OldTelVerActivity old = startNext(OldTelVerActivity.class);
		assertEquals("13800138000", text(old, R.id.old_tel));
		click(old, R.id.code_button);
		waitForAction("register_updatePhoneCode");
		type(old, R.id.old_tel_code, "123456");
		click(old, R.id.verification_old_tel);
		// Verifying the old number replaces OldTelVerActivity with NewTelVerActivity, which is why
		// the old screen is finishing.
		waitForAction("register_vaildOldPhone");
		NewTelVerActivity fresh = startNext(NewTelVerActivity.class);
		assertTrue(old.isFinishing());
		type(fresh, R.id.new_tel, "13900139009");
		click(fresh, R.id.code_button);
		// The code for the new number is the second register_updatePhoneCode request, so it is
		// read at index 1.
		waitFor(() -> StubServer.requests("register_updatePhoneCode").size() == 2);
		assertTrue(StubServer.requests("register_updatePhoneCode").get(1).contains("c.phone=13900139009"));
		type(fresh, R.id.new_tel_code, "123456");
		click(fresh, R.id.verification_new_tel);
		waitForAction("register_updatePhone");
		assertTrue(StubServer.requests("register_updatePhone").get(0).contains("c.phone=13900139009&c.verify=123456&c.custId=10001"));
		assertEquals("手机号码修改成功", toast());
		assertTrue(fresh.isFinishing());
	}

	@Test
	public void phoneCodeChecks() {
		loggedIn("1");
		OldTelVerActivity old = start(new Intent(app(), OldTelVerActivity.class));
		click(old, R.id.verification_old_tel);
		// An empty code is refused before any request is made.
		assertEquals("请输入验证码", text(old, R.id.old_tel_msg_view));
		type(old, R.id.old_tel_code, "111111");
		click(old, R.id.verification_old_tel);
		waitForAction("register_vaildOldPhone");
		assertEquals("验证码错误", text(old, R.id.old_tel_msg_view));
		assertFalse(old.isFinishing());

		NewTelVerActivity fresh = start(new Intent(app(), NewTelVerActivity.class));
		type(fresh, R.id.new_tel, "13900139009");
		type(fresh, R.id.new_tel_code, "111111");
		click(fresh, R.id.verification_new_tel);
		waitForAction("register_updatePhone");
		assertEquals("验证码错误", text(fresh, R.id.new_tel_msg_view));
		// The reply "0" changes the message to the verification-failed text, and in every case the
		// stored phone preference stays PHONE.
		StubServer.answer("register_updatePhone", "0");
		click(fresh, R.id.verification_new_tel);
		waitFor(() -> StubServer.requests("register_updatePhone").size() == 2);
		settle();
		assertEquals("对不起验证失败", text(fresh, R.id.new_tel_msg_view));
		assertEquals(PHONE, pref("phone"));
	}

	@Test
	public void invitees() {
		MyInfoActivity info = myInfo();
		click(info, R.id.my_inv);
		MyInvitationActivity inv = startNext(MyInvitationActivity.class);
		waitForAction("ajax_myFriend");
		AdapterView<?> list = (AdapterView<?>) inv.findViewById(R.id.invitation_List);
		// The default ajax_myFriend reply has two invitees, and each phone number is shown masked
		// in the middle.
		assertEquals(2, list.getAdapter().getCount());
		String first = texts(row(list, 0)), second = texts(row(list, 1));
		assertTrue(first, first.contains("赵六") && first.contains("138****8005"));
		assertTrue(second, second.contains("钱七"));
	}

	private static String texts(View v) {
		// Walks the tree in pre-order and appends each TextView's text followed by '|'. Buttons
		// and edit fields are included because they are TextViews.
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (v instanceof android.widget.TextView) {
			out.append(((android.widget.TextView) v).getText()).append('|');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void authoriseAndRevokeFriend() {
		MyInfoActivity info = myInfo();
		click(info, R.id.my_tgr);
		MyManagerActivity manager = startNext(MyManagerActivity.class);
		waitForAction("fnc_myAuthoryFriends");
		AdapterView<?> list = (AdapterView<?>) manager.findViewById(R.id.manager_list);
		assertEquals(1, list.getAdapter().getCount());
		// The row is kept before binding, and its revoke button is still used after the bind
		// screen closes.
		View friend = row(list, 0);
		assertTrue(texts(friend).contains("李四"));

		click(manager, R.id.bind_btn);
		ManagerBindActivity bind = startNext(ManagerBindActivity.class);
		type(bind, R.id.manager_tel_text, "13800138002");
		click(bind, R.id.code_button);
		waitForAction("fnc_ShowClerkName");
		// Looking up the number shows the found name on the code button, and binding then sends
		// that user's id (10003).
		assertEquals("王五", text(bind, R.id.code_button));
		click(bind, R.id.manager_bind_btn);
		waitForAction("fnc_authoryFriend");
		assertTrue(StubServer.requests("fnc_authoryFriend").get(0).contains("c.custId=10001&c.userId=10003"));
		assertEquals("绑定成功", toast());
		assertTrue(bind.isFinishing());

		friend.findViewById(R.id.item_right).performClick();
		confirm();
		waitForAction("fnc_unAuthoryFriend");
		// Revoking sends the authorisation record's id in c.ids, not the user id, and the list
		// empties afterwards.
		assertEquals("[fnc_unAuthoryFriend?c.ids=3001]", StubServer.requests("fnc_unAuthoryFriend").toString());
		assertEquals("解绑成功", toast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void authoriseChecks() {
		loggedIn("1");
		ManagerBindActivity bind = start(new Intent(app(), ManagerBindActivity.class));
		click(bind, R.id.manager_bind_btn);
		// Binding before a number has been looked up is refused on the page, as is a number that
		// is too short.
		assertEquals("请先认证手机号", text(bind, R.id.manager_msg_view));
		type(bind, R.id.manager_tel_text, "1380013");
		click(bind, R.id.code_button);
		assertEquals("请输入正确的手机号", text(bind, R.id.manager_msg_view));
		String[][] cases = { { "13900000000", "用户不存在" }, { "13800138003", "该用户未开通资金账户无法绑定" },
				{ "13800138000", "不能授权给自己" } };
		for (String[] c : cases) {
			// Requests are cleared on each turn, so waitForAction waits for this turn's lookup and
			// not an earlier one.
			StubServer.clearRequests();
			type(bind, R.id.manager_tel_text, c[0]);
			click(bind, R.id.code_button);
			waitForAction("fnc_ShowClerkName");
			assertEquals(c[1], text(bind, R.id.manager_msg_view));
		}
		type(bind, R.id.manager_tel_text, "13800138001");
		click(bind, R.id.code_button);
		waitForAction("fnc_ShowClerkName");
		click(bind, R.id.manager_bind_btn);
		waitForAction("fnc_authoryFriend");
		// The lookup succeeds, but the bind reply refuses a repeat authorisation and the page
		// stays open.
		assertEquals("您已授权过该用户", text(bind, R.id.manager_msg_view));
		assertFalse(bind.isFinishing());
	}

	@Test
	public void relativesAccountsPager() {
		// Each inner array is one relative's account, and the pager gets one page per array.
		StubServer.answer("fnc_myFriendList", "[[\"王五\",\"30000.00\",\"5000.00\",\"20000.00\",\"3.20\",\"1200.00\",\"800.00\","
				+ "\"0.00\",\"0\",\"1\",\"10003\",\"5000.00\"],[\"李四\",\"12000.00\",\"2000.00\",\"10000.00\",\"1.10\","
				+ "\"300.00\",\"90.00\",\"0.00\",\"0\",\"0\",\"10002\",\"0.00\"]]");
		MyAssetsActivity my = myTab();
		click(my, R.id.my_qy);
		MyRelativeActivity rel = startNext(MyRelativeActivity.class);
		waitForAction("fnc_myFriendList");
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) rel.findViewById(R.id.viewpagerLayout);
		assertEquals(2, pager.getAdapter().getCount());
		String shown = AppTestBase.texts(rel);
		// Amounts are shown with thousands separators, so "30000.00" appears as "30,000.00".
		assertTrue(shown, shown.contains("王五") && shown.contains("李四") && shown.contains("30,000.00"));
		// The tab buttons are the children of the scroll view's first child. Clicking tab 1 moves
		// the pager to page 1 and moves the selected state along with it.
		android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) rel.findViewById(R.id.horizontalScrollView)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
	}
}
