/*
 * Exercises the merchant screens: the dashboard, whose state comes from the student_getTraderInfo
 * answer, its round menu, staff invitations, owner and shop details, photo uploads, the collection
 * QR code, bills and categories. dashboard logs in, may override that answer with a JSON array
 * whose first element picks the state, and waits for the request. Several tests start their screen
 * after it so the shop preferences it stores are in place. tapMenu, started, clickText and
 * findText reach views that have no id, and qrContent decodes the shown QR bitmap so its payload
 * can be compared with PublicClass.encrypt of the expected ids. Request checks compare exact
 * logged query strings, with text URL-encoded through enc.
 */
package com.android.hsyApp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.Merchant.BillActivity;
import com.android.hsyApp.Merchant.InvitationListActivity;
import com.android.hsyApp.Merchant.MerchantActivity;
import com.android.hsyApp.Merchant.MerchantIndexActivity;
import com.android.hsyApp.Merchant.MerchantIndexNewActivity;
import com.android.hsyApp.Merchant.MerchantPhotoActivity;
import com.android.hsyApp.Merchant.MerchantShopActivity;
import com.android.hsyApp.Merchant.QRcodeActivity;
import com.android.hsyApp.Merchant.QRcodeSetingtActivity;
import com.android.hsyApp.Merchant.ReceiveInvitationActivity;
import com.android.hsyApp.Merchant.ShopAddKindActivity;
import com.android.hsyApp.map.MapTypeActivity;
import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.uploadPic.PhotoMerIdCardActivity;
import com.android.hsyApp.uploadPic.PhotoMerLicenseActivity;
import com.android.hsyApp.uploadPic.PhotoMerShopActivity;
import com.android.hsyApp.util.CircleView;
import com.android.hsyApp.util.PublicClass;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The merchant module (gaps/jobs.md (c): nothing in the code opens it; started as the host does, with the
 * session the login screens store): dashboard and application, the CircleView menu, owner info, shop
 * details, shop photos, collection QR code, staff invitations, bills and categories.
 */
public class MerchantJobsTest extends AppTestBase {

	/** The dashboard with the stand-in's answer for the merchant state. */
	private static MerchantIndexNewActivity dashboard(String traderInfo) {
		loggedIn("1");
		// With null the default answer applies: an approved owner, as the first test checks.
		if (traderInfo != null) {
			StubServer.answer("student_getTraderInfo", traderInfo);
		}
		MerchantIndexNewActivity home = start(new Intent(app(), MerchantIndexNewActivity.class));
		waitForAction("student_getTraderInfo");
		return home;
	}

	/** Taps the round menu in one of its quarters (1 top left, 2 top right, 3 bottom right, 4 bottom left). */
	private static void tapMenu(Activity activity, int quarter) {
		// The menu picks its quarter from where the touch went down, so a down event is sent a
		// quarter of the width off the centre on each axis before the click. For a width of 400, c
		// is 200 and d is 100, so quarter 3 is tapped at (300, 300). y also uses the width, so the
		// menu is taken as square.
		CircleView menu = (CircleView) activity.findViewById(R.id.student_circle);
		float c = menu.getWidth() / 2f, d = menu.getWidth() / 4f;
		float x = quarter == 1 || quarter == 4 ? c - d : c + d;
		float y = quarter == 1 || quarter == 2 ? c - d : c + d;
		long now = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.performClick();
	}

	/** The next start request for the class, or null; other requests are dropped. */
	private static Intent started(Class<?> cls) {
		// Drains the started-activity log up to the first match; intents before it are discarded
		// for good, and null means the log ran out, which tests use to prove a tap started
		// nothing.
		Intent intent;
		while ((intent = nextStarted()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** A text as the stand-in logs a twice-encoded parameter (decoded once). */
	private static String enc(String text) {
		// UTF-8 is a charset every Java platform must support, so the checked exception is
		// rethrown only as an AssertionError.
		try {
			return java.net.URLEncoder.encode(text, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private static String toast() {
		// String.valueOf turns a missing toast's null into the text "null", so a comparison fails
		// with a readable message.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the view showing exactly this text (or its nearest clickable parent). */
	private static void clickText(View root, String text) {
		// The label found by text is often not the clickable view itself, so the search climbs to
		// the nearest clickable ancestor, or to the top view if none, then settles the posted
		// work.
		View view = findText(root, text);
		assertNotNull("no view shows " + text, view);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/**
	 * Depth-first, in child order; only a TextView whose whole text equals the given one counts,
	 * and null comes back when none matches.
	 */
	static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ dashboard and application

	@Test
	public void dashboardShowsTakingsStoresShopAndMenuOpensScreens() {
		MerchantIndexNewActivity home = dashboard(null);
		// The default dashboard asks for the trader info of the session's customer 10001.
		assertEquals("[student_getTraderInfo?tra.custId=10001]", StubServer.requests("student_getTraderInfo").toString());
		// Moves the main looper's clock two seconds so delayed posts that fill in the figures have
		// run before the text is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		String shown = texts(home);
		assertTrue(shown, shown.contains("今日收款 | 1500.00 | 30,000.00 | 25 | 0.00") && shown.contains("90% | 审核已通过"));
		// In the approved state the application button is disabled, and the shop's id and name are
		// stored in the preferences.
		assertFalse(home.findViewById(R.id.credit_go).isEnabled());
		assertEquals("10001", pref("shopId"));
		assertEquals("示例便利店", pref("shopName"));
		assertEquals("the takings chart", 1, ((ViewGroup) home.findViewById(R.id.mer_graph)).getChildCount());

		clearStarted();
		// Quarters 1 to 4 open owner info, shop details, the staff list and photos; updateFlag "1"
		// marks the approved data as read-only.
		tapMenu(home, 1);
		assertEquals("1", started(MerchantActivity.class).getStringExtra("updateFlag"));
		tapMenu(home, 2);
		assertEquals("1", started(MerchantShopActivity.class).getStringExtra("updateFlag"));
		tapMenu(home, 3);
		assertNotNull("the owner manages staff", started(InvitationListActivity.class));
		tapMenu(home, 4);
		assertEquals("1", started(MerchantPhotoActivity.class).getStringExtra("updateFlag"));
		click(home, R.id.build_qrcode);
		assertNotNull(started(QRcodeActivity.class));
		click(home, R.id.merchant_bill_list);
		assertNotNull(started(BillActivity.class));
	}

	@Test
	public void applicationIsConfirmedAndPhotosStayEditable() {
		// State "4" with a fee flag "2" asks the merchant to confirm the application; staff stay
		// closed before approval and photos open with updateFlag "0".
		MerchantIndexNewActivity home = dashboard("[[\"4\"],[\"60%\"],[\"2\"]]");
		assertEquals("确认申请", text(home, R.id.credit_go));
		assertEquals("60%", text(home, R.id.fraction));
		clearStarted();
		tapMenu(home, 3);
		assertNull("no staff before approval", started(InvitationListActivity.class));
		tapMenu(home, 4);
		assertEquals("0", started(MerchantPhotoActivity.class).getStringExtra("updateFlag"));

		// A refused confirmation leaves the button as it was; after reset the confirmation
		// succeeds and the button turns to the disabled applying state.
		StubServer.answer("student_traderConfirmSave", "0");
		click(home, R.id.credit_go);
		waitForAction("student_traderConfirmSave");
		assertEquals("a refused confirmation keeps the button", "确认申请", text(home, R.id.credit_go));
		assertTrue(home.findViewById(R.id.credit_go).isEnabled());
		StubServer.reset();
		click(home, R.id.credit_go);
		waitForAction("student_traderConfirmSave");
		assertEquals("[student_traderConfirmSave?tra.traderCustId=10001]",
				StubServer.requests("student_traderConfirmSave").toString());
		assertEquals("申请中", text(home, R.id.credit_go));
		assertFalse(home.findViewById(R.id.credit_go).isEnabled());
	}

	@Test
	public void applicationStatesFromTheFeeFlag() {
		// A fee flag "0" shows applying, while the shop details stay read-only.
		MerchantIndexNewActivity applying = dashboard("[[\"4\"],[\"80%\"],[\"0\"]]");
		assertEquals("申请中", text(applying, R.id.credit_go));
		assertFalse(applying.findViewById(R.id.credit_go).isEnabled());
		clearStarted();
		tapMenu(applying, 2);
		assertEquals("1", started(MerchantShopActivity.class).getStringExtra("updateFlag"));

		// The second dashboard is started with a fresh request log; a fee flag "1" closes it.
		StubServer.clearRequests();
		MerchantIndexNewActivity closed = dashboard("[[\"4\"],[\"80%\"],[\"1\"]]");
		assertTrue("fee flag 1 closes the dashboard", closed.isFinishing());
	}

	// ------------------------------------------------------------------ staff invitations

	@Test
	public void pendingInvitationIsAcceptedAndDashboardRefreshed() {
		// State "3" carries the inviting shop, the inviter and the inviter's id, and the dashboard
		// opens the invitation screen at once.
		MerchantIndexNewActivity home = dashboard("[[\"3\"],[\"示例数码城\",\"李四\",\"10002\"]]");
		assertEquals("邀请信息未处理", text(home, R.id.credit_go));
		ReceiveInvitationActivity invitation = startNext(ReceiveInvitationActivity.class);
		assertTrue(texts(invitation), texts(invitation).contains("示例数码城 | 李四"));

		// Accepting sends the user's own id with the inviter's; on success the screen closes and
		// the dashboard asks for its info a second time.
		click(invitation, R.id.agree_btn);
		waitForAction("student_acceptInvite");
		assertEquals("[student_acceptInvite?tra.assCustId=10001&tra.traderCustId=10002&c.mobileType=android]",
				StubServer.requests("student_acceptInvite").toString());
		assertEquals("您已接收邀请", toast());
		assertTrue(invitation.isFinishing());
		assertTrue("the dashboard reloads", waitFor(() -> StubServer.requests("student_getTraderInfo").size() == 2));
	}

	@Test
	public void invitationRefusedOrRefusedByServer() {
		dashboard("[[\"3\"],[\"示例数码城\",\"李四\",\"10002\"]]");
		ReceiveInvitationActivity invitation = startNext(ReceiveInvitationActivity.class);
		// A refused accept toasts and keeps the screen, so refusing can still be tried; refusing
		// sends the neglect action and closes it.
		StubServer.answer("student_acceptInvite", "0");
		click(invitation, R.id.agree_btn);
		waitForAction("student_acceptInvite");
		assertEquals("服务器连接失败", toast());
		assertFalse(invitation.isFinishing());

		click(invitation, R.id.refuse_btn);
		waitForAction("student_neglectInvite");
		assertEquals("[student_neglectInvite?tra.assCustId=10001&tra.traderCustId=10002&c.mobileType=android]",
				StubServer.requests("student_neglectInvite").toString());
		assertEquals("您已拒绝邀请", toast());
		assertTrue(invitation.isFinishing());
	}

	@Test
	public void ownerInvitesStaffByPhone() {
		loggedIn("1");
		InvitationListActivity staff = start(new Intent(app(), InvitationListActivity.class));
		waitForAction("student_getTraderEmp");
		String shown = texts(staff);
		assertTrue(shown, shown.contains("李四 | 13800138001 | 2016-05-10 | 已接受")
				&& shown.contains("王五 | 13800138002 | 2016-05-18 | 等待接受"));

		// The add dialog looks up a phone first, filling in the found user's name, and only then
		// sends the invitation with that user's id 10002; the dialog closes and the list reloads.
		click(staff, R.id.add_emp);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.get_Verification_pho)).setText("13800138001");
		dialog.findViewById(R.id.get_Verification_code).performClick();
		waitForAction("fnc_ShowClerkName");
		assertEquals("李四", ((TextView) dialog.findViewById(R.id.get_Verification_vis)).getText().toString());
		StubServer.clearRequests();
		dialog.findViewById(R.id.verification_insert).performClick();
		waitForAction("student_sendInvite");
		assertEquals("[student_sendInvite?tra.traderCustId=10001&tra.assCustId=10002&c.mobileType=android]",
				StubServer.requests("student_sendInvite").toString());
		assertEquals("邀请已发送", toast());
		assertFalse(dialog.isShowing());
		waitForAction("student_getTraderEmp");
	}

	@Test
	public void staffInviteChecksAndRefusals() {
		loggedIn("1");
		InvitationListActivity staff = start(new Intent(app(), InvitationListActivity.class));
		waitForAction("student_getTraderEmp");
		click(staff, R.id.add_emp);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView phone = (TextView) dialog.findViewById(R.id.get_Verification_pho);
		TextView msg = (TextView) dialog.findViewById(R.id.invita_msg_view);

		// Inviting before any lookup is stopped locally, and so is a ten-digit number.
		dialog.findViewById(R.id.verification_insert).performClick();
		assertEquals("请先查询店员手机号", msg.getText().toString());
		phone.setText("1380013800");
		dialog.findViewById(R.id.get_Verification_code).performClick();
		assertEquals("请输入正确的手机号", msg.getText().toString());
		// Each lookup refusal shows its own message: an unknown user, a user without a funds
		// account, and the owner's own number.
		String[][] cases = { { "13900139999", "用户不存在" }, { "13800138003", "该用户未开通资金账户" },
				{ "13800138000", "不能邀请自己" } };
		for (String[] c : cases) {
			StubServer.clearRequests();
			phone.setText(c[0]);
			dialog.findViewById(R.id.get_Verification_code).performClick();
			waitForAction("fnc_ShowClerkName");
			assertEquals(c[0], c[1], msg.getText().toString());
		}
		// After failed lookups there is no found user, so nothing is sent.
		dialog.findViewById(R.id.verification_insert).performClick();
		assertEquals("no invitation without a found user", 0, StubServer.requests("student_sendInvite").size());

		// This lookup succeeds but the invite is refused by the server, and the dialog stays open
		// with the message.
		phone.setText("13800138002");
		dialog.findViewById(R.id.get_Verification_code).performClick();
		waitForAction("fnc_ShowClerkName");
		dialog.findViewById(R.id.verification_insert).performClick();
		waitForAction("student_sendInvite");
		assertEquals("该用户已是店员或已被邀请", msg.getText().toString());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void staffMemberIsUnbound() {
		loggedIn("1");
		InvitationListActivity staff = start(new Intent(app(), InvitationListActivity.class));
		waitForAction("student_getTraderEmp");
		// The row is found by the staff member's name, then the search climbs to its left part;
		// the unbind control is the sibling on its right.
		View row = findText(staff.getWindow().getDecorView(), "李四");
		while (row.getId() != R.id.inv_item_left) {
			row = (View) row.getParent();
		}
		((View) row.getParent()).findViewById(R.id.inv_item_right).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming sends the unbind with the staff member's id, and the row leaves the list.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForAction("student_relieveInvite");
		assertEquals("[student_relieveInvite?tra.assCustId=10002]", StubServer.requests("student_relieveInvite").toString());
		assertEquals("解绑成功", toast());
		assertFalse(texts(staff).contains("李四"));
	}

	// ------------------------------------------------------------------ owner, shop details, photos

	@Test
	public void ownerInfoOfTheShop() {
		dashboard(null);
		// Owner info is read by the trader's customer id and shows name, ID number and phone.
		MerchantActivity owner = start(new Intent(app(), MerchantActivity.class).putExtra("updateFlag", "1"));
		waitForAction("student_getTraderCust");
		assertEquals("[student_getTraderCust?tra.traderCustId=10001]", StubServer.requests("student_getTraderCust").toString());
		assertTrue(texts(owner), texts(owner).contains("张三 | 220102199003071235 | 13800138000"));
	}

	/** The host's location and the address its geocoder gives for it. */
	static Location placeDevice() {
		// Sets the last known GPS fix, including a fixed time for the photo stamp, and the address
		// the geocoder from GeoCoder.getAndroidGeocoder returns.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.8301);
		fix.setLongitude(125.3201);
		fix.setTime(1463700000000L);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "吉林省长春市示例路1号");
		shadowOf(GeoCoder.getAndroidGeocoder(app())).setFromLocation(Collections.singletonList(address));
		return fix;
	}

	@Test
	public void shopDetailsSavedWithCategoryHoursAndPlace() {
		dashboard(null);
		placeDevice();
		MerchantShopActivity shop = start(new Intent(app(), MerchantShopActivity.class).putExtra("updateFlag", "0"));
		waitForAction("student_gettraderStore");
		assertEquals("[student_gettraderStore?tra.traderCustId=10001]", StubServer.requests("student_gettraderStore").toString());
		assertEquals("示例便利店", text(shop, R.id.merchantName));
		assertEquals("08:00", text(shop, R.id.merchantTime));

		click(shop, R.id.mer_type_view);
		// The category picker is started for a result with flag 0; the test starts it itself and
		// hands its result back to the shop screen by receiveResult.
		Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals(0, pick.getIntExtra("flag", -1));
		MapTypeActivity types = start(pick);
		waitForAction("student_getTraderType");
		clickText(types.getWindow().getDecorView(), "数码");
		assertTrue(types.isFinishing());
		shadowOf(shop).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		// Picking the category shown by name sends goodsType 3 on save.
		assertEquals("数码", text(shop, R.id.merchantType));

		click(shop, R.id.merchantTimeend);
		TimePickerDialog hours = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// A picked 21:40 is shown and sent as 21:30, so the minutes are not kept as picked.
		hours.updateTime(21, 40);
		hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("21:30", text(shop, R.id.merchantTimeend));

		// get_remark fills the address from the geocoder; the save sends the fix as
		// latitude,longitude, and success closes the screen.
		click(shop, R.id.get_remark);
		assertEquals("吉林省长春市示例路1号", text(shop, R.id.merchantCity));
		type(shop, R.id.merchantName, "示例便利店二店");
		click(shop, R.id.commit);
		waitForAction("student_traderStoreUpdate");
		String sent = StubServer.requests("student_traderStoreUpdate").get(0);
		assertTrue(sent, sent.contains("tra.custId=10001&") && sent.contains("tra.goodsType=3&")
				&& sent.contains("tra.begTime=08:00&tra.endTime=21:30&")
				&& sent.contains("tra.gps=43.8301,125.3201&"));
		assertTrue(sent, sent.contains(enc("示例便利店二店")) && sent.contains(enc("吉林省长春市示例路1号")));
		assertEquals("操作成功", toast());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void approvedShopCannotBeEditedAndRefusedSaveStays() {
		dashboard(null);
		// updateFlag "1" locks the save button with its approved text.
		MerchantShopActivity approved = start(new Intent(app(), MerchantShopActivity.class).putExtra("updateFlag", "1"));
		assertEquals("申请已经通过无法修改", text(approved, R.id.commit));
		assertFalse(approved.findViewById(R.id.commit).isEnabled());

		// A refused save toasts and keeps the editable screen open.
		StubServer.answer("student_traderStoreUpdate", "0");
		MerchantShopActivity shop = start(new Intent(app(), MerchantShopActivity.class).putExtra("updateFlag", "0"));
		waitForAction("student_gettraderStore");
		click(shop, R.id.commit);
		waitForAction("student_traderStoreUpdate");
		assertEquals("连接服务器超时", toast());
		assertFalse(shop.isFinishing());
	}

	@Test
	public void shopPhotoTakenWithPlaceAndTimeIsUploaded() throws Exception {
		dashboard(null);
		Location fix = placeDevice();
		cameraHost();
		clearStarted();
		// Photos are reached through the dashboard's menu, quarter 4.
		tapMenu(start(new Intent(app(), MerchantIndexNewActivity.class)), 4);
		MerchantPhotoActivity photos = startNext(MerchantPhotoActivity.class);
		click(photos, R.id.shop_photo_view);
		PhotoMerShopActivity shop = startNext(PhotoMerShopActivity.class);
		waitForAction("student_getPic");

		// The second shot at the same place replaces the first; the shown bitmap is 16 pixels
		// wide.
		takePicture(shop, R.id.card_positive, true);
		takePicture(shop, R.id.card_positive, true);
		assertEquals(16, ((BitmapDrawable) ((ImageView) shop.findViewById(R.id.card_positive)).getDrawable())
				.getBitmap().getWidth());
		click(shop, R.id.upload_go);
		waitForAction("student_studentUploadPhoto");
		String sent = StubServer.requests("student_studentUploadPhoto").get(0);
		assertTrue(sent, sent.endsWith("&imgType=5&custId=10001&type=2"));
		// imgStr holds a JSON array between "imgStr=" (seven characters, hence + 7) and
		// "&imgType="; type 5 is the shop photo.
		JSONArray pics = new JSONArray(sent.substring(sent.indexOf("imgStr=") + 7, sent.indexOf("&imgType=")));
		assertEquals("a retake replaces the first shot", 1, pics.length());
		JSONObject pic = pics.getJSONObject(0);
		// Place 1 is the front; latitude, longitude, time and address come from placeDevice, and
		// the time is formatted from the fix's time, not from the clock.
		assertEquals(1, pic.getInt("place"));
		assertEquals("43.8301", pic.getString("latitude"));
		assertEquals("125.3201", pic.getString("lontitude"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime())),
				pic.getString("time"));
		assertEquals("吉林省长春市示例路1号", pic.getString("remark"));
		assertTrue(pic.getString("img").length() > 100);
		assertEquals("上传成功", toast());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void licencePhotosBothSidesAndIdCardScreen() throws Exception {
		loggedIn("1");
		placeDevice();
		cameraHost();
		MerchantPhotoActivity photos = start(new Intent(app(), MerchantPhotoActivity.class).putExtra("updateFlag", "0"));
		click(photos, R.id.id_card_photo);
		PhotoMerIdCardActivity idCard = startNext(PhotoMerIdCardActivity.class);
		// The ID card screen asks for image type 9 and the licence screen for type 7.
		waitForAction("student_getPic?stu.custId=10001&stu.imgType=9");
		click(photos, R.id.card_photo_view);
		PhotoMerLicenseActivity licence = startNext(PhotoMerLicenseActivity.class);
		waitForAction("student_getPic?stu.custId=10001&stu.imgType=7");

		takePicture(licence, R.id.card_back, true);
		// A cancelled shot leaves the front empty, so only the back, place 2, is uploaded; the "0"
		// answer toasts and keeps the screen.
		takePicture(licence, R.id.card_positive, false);
		assertNull("a cancelled shot adds nothing", ((ImageView) licence.findViewById(R.id.card_positive)).getDrawable());
		StubServer.answer("student_studentUploadPhoto", "0");
		click(licence, R.id.upload_go);
		waitForAction("student_studentUploadPhoto");
		String sent = StubServer.requests("student_studentUploadPhoto").get(0);
		JSONArray pics = new JSONArray(sent.substring(sent.indexOf("imgStr=") + 7, sent.indexOf("&imgType=")));
		assertEquals(1, pics.length());
		assertEquals("the back side", 2, pics.getJSONObject(0).getInt("place"));
		assertTrue(sent, sent.endsWith("&imgType=7&custId=10001&type=2"));
		assertEquals("服务器连接失败", toast());
		assertFalse(licence.isFinishing());
	}

	@Test
	public void approvedPhotosCannotBeUploadedAndNoPhotoJustCloses() {
		loggedIn("1");
		// updateFlag "1" disables uploading; with "0" and no photo taken, upload only closes the
		// screen and sends nothing.
		PhotoMerShopActivity approved = start(new Intent(app(), PhotoMerShopActivity.class).putExtra("updateFlag", "1"));
		assertEquals("审核通过无法上传", text(approved, R.id.upload_go));
		assertFalse(approved.findViewById(R.id.upload_go).isEnabled());

		PhotoMerShopActivity shop = start(new Intent(app(), PhotoMerShopActivity.class).putExtra("updateFlag", "0"));
		click(shop, R.id.upload_go);
		assertTrue(shop.isFinishing());
		settle();
		assertEquals(0, StubServer.requests("student_studentUploadPhoto").size());
	}

	// ------------------------------------------------------------------ collection QR code

	private static String qrContent(Activity screen) throws Exception {
		// Copies the shown bitmap's ARGB pixels into a luminance source and lets ZXing decode it;
		// decode throws if no QR code is found.
		Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_code_img)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
	}

	@Test
	public void collectionQrCodeCarriesTheAmountsSale() throws Exception {
		dashboard(null);
		QRcodeActivity plain = start(new Intent(app(), QRcodeActivity.class));
		assertEquals("示例便利店", text(plain, R.id.qr_code_comname));
		// Without an amount the code carries the encrypted pair of ids, and the shop's photo of
		// type 5 is loaded beside it.
		assertEquals(PublicClass.encrypt("10001,10001"), qrContent(plain));
		waitForAction("student_getPic?stu.custId=10001&stu.imgType=5");
		assertTrue("the shop's photo beside the code",
				waitFor(() -> ((ImageView) plain.findViewById(R.id.qr_shop_img)).getDrawable() != null));

		// Setting an amount closes this screen; committing 35.5 with a remark opens a new code
		// screen that first registers the sale.
		click(plain, R.id.qr_code_seting);
		assertTrue(plain.isFinishing());
		QRcodeSetingtActivity amount = startNext(QRcodeSetingtActivity.class);
		type(amount, R.id.qr_code_edit, "35.5");
		type(amount, R.id.qr_code_chuse, "水果 一箱");
		click(amount, R.id.qr_code_commit);
		QRcodeActivity withAmount = startNext(QRcodeActivity.class);
		waitForAction("student_salesAddReturn");
		String sent = StubServer.requests("student_salesAddReturn").get(0);
		assertTrue(sent, sent.startsWith("student_salesAddReturn?tra.traderCustId=10001&tra.money=35.5&tra.salRemarks=")
				&& sent.endsWith("&tra.assCustId=10001") && sent.contains(enc("水果 一箱")));
		assertTrue(texts(withAmount), texts(withAmount).contains("水果 一箱 | 35.50元 | 清除金额"));
		// The sale number from that answer is added to the code's payload as a third field.
		assertEquals(PublicClass.encrypt("10001,10001,SL20160520003"), qrContent(withAmount));

		// Tapping again clears the amount: the button reads as set-amount once more, the money
		// view hides and the code falls back to the two ids.
		click(withAmount, R.id.qr_code_seting);
		assertEquals("设置金额", text(withAmount, R.id.qr_code_seting));
		assertEquals(View.GONE, withAmount.findViewById(R.id.qr_code_money).getVisibility());
		assertEquals(PublicClass.encrypt("10001,10001"), qrContent(withAmount));
	}

	@Test
	public void refusedSaleGivesNoCode() throws Exception {
		dashboard(null);
		StubServer.answer("student_salesAddReturn", "0");
		// A code_money extra registers a sale on start; when it is refused the amount still shows
		// but no code is drawn.
		QRcodeActivity qr = start(new Intent(app(), QRcodeActivity.class).putExtra("code_money", "20"));
		waitForAction("student_salesAddReturn");
		assertTrue(texts(qr), texts(qr).contains("20.00元"));
		assertNull("no sale, no code to pay by", ((ImageView) qr.findViewById(R.id.qr_code_img)).getDrawable());
	}

	// ------------------------------------------------------------------ bills and categories

	@Test
	public void ownersBillsFilteredByPayer() {
		dashboard(null);
		BillActivity bills = start(new Intent(app(), BillActivity.class));
		waitForAction("student_getBill");
		// The owner's bills are page 1 of size 15 with custType 2.
		assertEquals("[student_getBill?p.pageNoMobile=1&p.pageSize=15&tra.custId=10001&tra.custType=2&tra.assCustId=10001&c.mobileType=android]",
				StubServer.requests("student_getBill").toString());
		String shown = texts(bills);
		assertTrue(shown, shown.contains("李四 | (张三) | 35.00 | 2016-05-18 | 已支付")
				&& shown.contains("王五 | (李四) | 18.50 | 2016-05-20 | 待支付"));

		// Choosing a payer in the name list filters the rows to that payer and shows the name in
		// the list header after a colon.
		click(bills, R.id.list_id);
		clickText(bills.findViewById(R.id.bill_list_name), "王五");
		assertEquals(":王五", text(bills, R.id.list_id));
		shown = texts(bills);
		assertTrue(shown, !shown.contains("35.00") && shown.contains("120.00") && shown.contains("18.50"));
	}

	@Test
	public void clerksBillsShowThePayersPhone() {
		// State "2" is a clerk; the second element's shop id 10002 replaces the owner's in shopId.
		MerchantIndexNewActivity home = dashboard("[[\"2\"],[[\"\",\"10002\",\"35.00\",\"35.00\",\"1\",\"0.00\",\"示例数码城\"],"
				+ "[\"100%\"],[\"05-20\",\"35\"]]]");
		assertEquals("the clerk's shop", "10002", pref("shopId"));
		clearStarted();
		tapMenu(home, 3);
		assertNull("only the owner manages staff", started(InvitationListActivity.class));
		// A clerk's bills use custType 3 with the shop's id, and each row shows the payer's phone
		// where the owner sees a name.
		StubServer.answer("student_getBill?tra.custType=3",
				"[[\"\",\"张三\",\"35.00\",\"2016-05-20\",\"已支付\",\"\",\"王五\",\"\",\"2\",\"10002\",\"SL1\",\"\",\"13800138002\"]]");
		click(home, R.id.merchant_bill_list);
		BillActivity bills = startNext(BillActivity.class);
		waitForAction("student_getBill");
		assertTrue(StubServer.requests("student_getBill").get(0).contains("tra.custId=10002&tra.custType=3&tra.assCustId=10001"));
		assertTrue(texts(bills), texts(bills).contains("王五 | (13800138002) | 35.00"));
	}

	@Test
	public void oldDashboardShowsTakingsAndOpensItsScreens() {
		loggedIn("1");
		MerchantIndexActivity home = start(new Intent(app(), MerchantIndexActivity.class));
		waitForAction("student_getTraderInfo");
		// The older dashboard fills the same figures after the same delay and shows the completion
		// ratio by itself.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(texts(home), texts(home).contains("今日收款 | 1500.00 | 30,000.00 | 25 | 0.00"));
		assertEquals("90%", text(home, R.id.integrity));
		clearStarted();
		// Its links open the licence and shop photo screens with upload enabled, then owner info
		// and the staff list.
		click(home, R.id.card_photo_text);
		PhotoMerLicenseActivity licence = startNext(PhotoMerLicenseActivity.class);
		assertTrue(licence.findViewById(R.id.upload_go).isEnabled());
		click(home, R.id.shop_photo_lin);
		assertTrue(startNext(PhotoMerShopActivity.class).findViewById(R.id.upload_go).isEnabled());
		click(home, R.id.boss_info_lin);
		assertNotNull(started(MerchantActivity.class));
		click(home, R.id.add_person_text);
		assertNotNull(started(InvitationListActivity.class));
	}

	@Test
	public void categoryAddedFromTheDashboard() {
		loggedIn("1");
		MerchantIndexActivity home = start(new Intent(app(), MerchantIndexActivity.class));
		waitForAction("student_getTraderInfo");
		click(home, R.id.brand_name_lin);
		ShopAddKindActivity kind = startNext(ShopAddKindActivity.class);
		type(kind, R.id.kind_name, "水果");
		type(kind, R.id.goods_name, "苹果");
		// The kind and goods names are sent URL-encoded; success closes the screen and the
		// dashboard reloads its info.
		click(kind, R.id.kind_save);
		waitForAction("student_traderKindSave");
		assertEquals("[student_traderKindSave?tra.traderCustId=10001&tra.kindName=" + enc("水果")
				+ "&tra.goodsName=" + enc("苹果") + "&c.mobileType=android]",
				StubServer.requests("student_traderKindSave").toString());
		assertEquals("保存成功", toast());
		assertTrue(kind.isFinishing());
		assertTrue("the dashboard reloads", waitFor(() -> StubServer.requests("student_getTraderInfo").size() == 2));
	}

	@Test
	public void categoryChecksAndRefusal() {
		loggedIn("1");
		ShopAddKindActivity kind = start(new Intent(app(), ShopAddKindActivity.class));
		// The kind is checked before the goods name; settle shows neither failed check sent a
		// request, and a "0" answer toasts and keeps the screen.
		click(kind, R.id.kind_save);
		assertEquals("请输入品牌或种类", toast());
		type(kind, R.id.kind_name, "水果");
		click(kind, R.id.kind_save);
		assertEquals("请输入商品名称", toast());
		settle();
		assertEquals(0, StubServer.requests("student_traderKindSave").size());
		StubServer.answer("student_traderKindSave", "0");
		type(kind, R.id.goods_name, "苹果");
		click(kind, R.id.kind_save);
		waitForAction("student_traderKindSave");
		assertEquals("保存失败", toast());
		assertFalse(kind.isFinishing());
	}
}
