/*
 * Tests the student-credit screens, each started directly with the extras its host passes, after a
 * login and camera setup that run before every test. The helpers build intents from name and value
 * pairs, fake a GPS fix and geocoder address, find bill rows by shop name, and read parameters out
 * of the request strings that StubServer records. Parameters are checked raw with param, or
 * decoded once more with typed where the app encoded them twice. The flows covered are photo
 * upload with a JSON image list, education info, contacts, and bills that lead to quick pay or a
 * gateway page.
 */
package com.android.hsyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hsyApp.stub.StubServer;
import com.android.hsyApp.student.BillStuActivity;
import com.android.hsyApp.student.EduInfoActivity;
import com.android.hsyApp.student.LinkmanActivity;
import com.android.hsyApp.student.PayQuickActivity;
import com.android.hsyApp.student.StudentPhotoActivity;
import com.android.hsyApp.uploadPic.PhotoIdCardActivity;
import com.android.hsyApp.uploadPic.PhotoMyActivity;
import com.android.hsyApp.uploadPic.PhotoSchoolActivity;
import com.android.hsyApp.uploadPic.PhotoStudentActivity;
import com.android.hsyApp.uploadPic.PhotoStudentWebActivity;
import com.android.hsyApp.util.wheel.WheelView;
import com.android.hsyApp.web.HftxInvestActivity;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.Locale;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Student credit: photos, education info, contacts, bills and quick pay (screens nothing opens: started as the host does). */
public class StudentJobsTest extends AppTestBase {

	@Before
	public void student() {
		loggedIn("1");
		cameraHost();
	}

	/**
	 * Extras come in alternating name and value order. An odd count makes the last name read past
	 * the end of the array and throw.
	 */
	private static Intent intent(Class<?> cls, String... extras) {
		Intent intent = new Intent(app(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** A parameter the app encoded twice, as typed. */
	private static String typed(String request, String name) throws Exception {
		// param returns the value still encoded once as sent, and one decode gives the text as
		// typed. A missing parameter gives null here, which makes the decode throw.
		return URLDecoder.decode(param(request, name), "UTF-8");
	}

	private static void address(String line) {
		// The fix (43.83, 125.32) is what the photo JSON and stu.gps report. The single address
		// line is what the geocoder returns for remark and city.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.83);
		fix.setLongitude(125.32);
		LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, line);
		shadowOf(GeoCoder.getAndroidGeocoder(app())).setFromLocation(Collections.singletonList(a));
	}

	/** The row a list shows with the given text in it. */
	private static View row(ListView list, String text) {
		// Only rows currently laid out in the ListView are searched, and the shop name must match
		// exactly. If no row matches, an AssertionError is thrown.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.billnamestu) != null
					&& ((TextView) child.findViewById(R.id.billnamestu)).getText().toString().equals(text)) {
				return child;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static String param(String request, String name) throws Exception {
		// Everything after the first '?' is split on '&'. Matching on name plus '=' keeps
		// "stu.linkName1" from also matching "stu.linkName12". For example, "a?x=1&y=2" with name
		// "y" gives "2". Values come back undecoded, and null means the parameter is absent.
		for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	@Test
	public void idCardPhotosAreTakenAndUploadedAsForm() throws Exception {
		address("长春市示例路2号");
		StudentPhotoActivity menu = start(intent(StudentPhotoActivity.class, "updateFlag", "0"));
		click(menu, R.id.id_card_photo);
		PhotoIdCardActivity photo = startNext(PhotoIdCardActivity.class);
		waitForAction("student_getPic");
		// Each photo screen first asks for its stored images by type, and the ID card uses
		// imgType=1.
		assertTrue(StubServer.requests("student_getPic").get(0).contains("stu.imgType=1"));

		takePicture(photo, R.id.card_positive, true);
		takePicture(photo, R.id.card_back, false); // cancelled: nothing kept for the back
		click(photo, R.id.upload_go);
		waitForAction("student_studentUploadPhoto");

		String sent = StubServer.requests("student_studentUploadPhoto").get(0);
		assertEquals("1", param(sent, "imgType"));
		assertEquals(CUST_ID, param(sent, "custId"));
		assertEquals("1", param(sent, "type"));
		// Because the back picture was cancelled, the imgStr array holds only the front. That
		// entry records place 1, the latitude of the fix and the geocoded address as remark.
		JSONArray photos = new JSONArray(param(sent, "imgStr"));
		assertEquals(1, photos.length());
		JSONObject front = photos.getJSONObject(0);
		assertEquals(1, front.getInt("place"));
		assertEquals("43.83", front.getString("latitude"));
		assertEquals("长春市示例路2号", front.getString("remark"));
		assertTrue(front.getString("img").length() > 0);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(photo.isFinishing());
	}

	@Test
	public void photoScreensAskForTheirOwnTypeAndKeepTheirRules() throws Exception {
		// approved photos (updateFlag 1): each screen shows what is stored for its type and refuses uploads
		StubServer.answer("student_getPic?stu.imgType=2", "[\"http://www.photo-service.example/img/10001_2_1.jpg\","
				+ "\"http://www.photo-service.example/img/10001_2_2.jpg\"]");
		StudentPhotoActivity approved = start(intent(StudentPhotoActivity.class, "updateFlag", "1"));
		int[] buttons = { R.id.id_card_student, R.id.id_card_my, R.id.id_card_school, R.id.id_stu_web };
		Class<?>[] screens = { PhotoStudentActivity.class, PhotoMyActivity.class, PhotoSchoolActivity.class,
				PhotoStudentWebActivity.class };
		String[] types = { "2", "3", "4", "8" };
		// Each screen asks for its own imgType: 2, 3, 4 and 8 in button order. In the approved
		// state (updateFlag 1) its upload button is disabled and shows the approved text.
		for (int i = 0; i < buttons.length; i++) {
			click(approved, buttons[i]);
			// The array holds Class<?>, so it is cast to Class<Activity> for startNext. The
			// annotation silences the resulting unchecked warning.
			@SuppressWarnings("unchecked")
			Activity screen = startNext((Class<Activity>) screens[i]);
			final String type = types[i];
			assertTrue(waitFor(() -> StubServer.requests("student_getPic").stream()
					.anyMatch(r -> r.contains("stu.imgType=" + type))));
			if (i == 0) { // the stored front and back, each in its place
				ImageView front = (ImageView) screen.findViewById(R.id.card_positive);
				ImageView back = (ImageView) screen.findViewById(R.id.card_back);
				assertTrue(waitFor(() -> front.getDrawable() != null && back.getDrawable() != null));
			}
			TextView upload = (TextView) screen.findViewById(R.id.upload_go);
			assertEquals("审核通过无法上传", upload.getText().toString());
			assertFalse(upload.isEnabled());
		}

		// under review: nothing taken closes the page without a request; a refused upload keeps it open
		StudentPhotoActivity menu = start(intent(StudentPhotoActivity.class, "updateFlag", "0"));
		click(menu, R.id.id_card_my);
		PhotoMyActivity my = startNext(PhotoMyActivity.class);
		click(my, R.id.upload_go);
		// With nothing taken, upload closes the page and no upload request is made.
		assertTrue(my.isFinishing());
		// The reply "0" refuses the upload, so a toast is shown and the school-photo page stays
		// open.
		StubServer.answer("student_studentUploadPhoto", "0");
		click(menu, R.id.id_card_school);
		PhotoSchoolActivity school = startNext(PhotoSchoolActivity.class);
		takePicture(school, R.id.card_positive, true);
		click(school, R.id.upload_go);
		waitForAction("student_studentUploadPhoto");
		assertTrue(StubServer.requests("student_studentUploadPhoto").get(0).contains("imgType=4"));
		assertEquals("服务器连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(school.isFinishing());
	}

	@Test
	public void educationInfoLoadsAndSavesWithTheFoundAddress() throws Exception {
		address("长春市示例路9号");
		EduInfoActivity edu = start(intent(EduInfoActivity.class, "updateFlag", "0"));
		waitForAction("student_getStudentEducInfo");
		assertEquals("示例大学", ((TextView) edu.findViewById(R.id.edustuedit)).getText().toString());
		assertEquals("20140001", ((TextView) edu.findViewById(R.id.edunoedit)).getText().toString());
		assertEquals("4", ((TextView) edu.findViewById(R.id.edu_year)).getText().toString());
		type(edu, R.id.edudormnoedit, "5-302");
		// get_remark fills merchantCity from the geocoder address set by address().
		click(edu, R.id.get_remark);
		assertEquals("长春市示例路9号", ((TextView) edu.findViewById(R.id.merchantCity)).getText().toString());
		click(edu, R.id.eduCommit);
		waitForAction("student_studentUpdate");
		String sent = StubServer.requests("student_studentUpdate").get(0);
		// Education info is saved with stu.stuType=2, while contacts are saved with 1 through the
		// same student_studentUpdate action.
		assertEquals("2", param(sent, "stu.stuType"));
		assertEquals(CUST_ID, param(sent, "stu.custId"));
		assertEquals("示例大学", typed(sent, "stu.school"));
		assertEquals("5-302", typed(sent, "stu.dorm"));
		assertEquals("长春市示例路9号", typed(sent, "stu.city"));
		// The stored GPS value begins with the latitude of the fix.
		assertTrue(param(sent, "stu.gps").startsWith("43.83"));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edu.isFinishing());
	}

	@Test
	public void educationInfoFlags() throws Exception {
		// never filled in (-1): nothing is fetched; a refused save keeps the page
		EduInfoActivity blank = start(intent(EduInfoActivity.class, "updateFlag", "-1"));
		StubServer.answer("student_studentUpdate", "0");
		type(blank, R.id.edustuedit, "示例大学");
		click(blank, R.id.pickDate); // entry date from the date picker
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 8 is September and is sent as "2015-09-01".
		picker.updateDate(2015, 8, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(blank, R.id.edu_year_edit); // years of study from the wheel
		((WheelView) blank.findViewById(R.id.study_time)).setCurrentItem(3);
		click(blank, R.id.lin_s);
		click(blank, R.id.eduCommit);
		waitForAction("student_studentUpdate");
		String sent = StubServer.requests("student_studentUpdate").get(0);
		assertEquals("2015-09-01", typed(sent, "stu.inDate"));
		assertEquals("5", param(sent, "stu.limit"));
		// With updateFlag "-1", no stored education info is fetched.
		assertTrue(StubServer.requests("student_getStudentEducInfo").isEmpty());
		assertEquals("连接服务器超时", ShadowToast.getTextOfLatestToast());
		assertFalse(blank.isFinishing());
		// approved (1): shown but no longer editable
		EduInfoActivity approved = start(intent(EduInfoActivity.class, "updateFlag", "1"));
		waitForAction("student_getStudentEducInfo");
		// An approved record is still loaded and shown, but its commit button is disabled.
		assertFalse(approved.findViewById(R.id.eduCommit).isEnabled());
	}

	@Test
	public void contactsArePickedAndSaved() throws Exception {
		LinkmanActivity link = start(intent(LinkmanActivity.class, "updateFlag", "0"));
		waitForAction("student_getStudentLink");
		// The relation choices are loaded through student_getSelect with typeName set to the
		// relation type. The first contact's relation defaults to the first choice, which is sent
		// as 1.
		assertTrue(StubServer.requests("student_getSelect").get(0).contains("typeName=关系"));
		assertEquals("父母", ((TextView) link.findViewById(R.id.relationtext)).getText().toString());
		type(link, R.id.nameOne, "张父");
		type(link, R.id.one, "13800138021");
		type(link, R.id.nameTwo, "李同");
		type(link, R.id.two, "13800138022");
		click(link, R.id.relation2);
		WheelView wheel = (WheelView) link.findViewById(R.id.country);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		// Wheel item 1 becomes the second relation, sent as relations2=2.
		wheel.setCurrentItem(1);
		click(link, R.id.lin_s);
		assertEquals("同学", ((TextView) link.findViewById(R.id.relationtext2)).getText().toString());
		click(link, R.id.linkCommit);
		waitForAction("student_studentUpdate");
		String sent = StubServer.requests("student_studentUpdate").get(0);
		assertEquals("1", param(sent, "stu.stuType"));
		assertEquals("张父", typed(sent, "stu.linkName1"));
		assertEquals("1", param(sent, "stu.relations1"));
		assertEquals("13800138021", param(sent, "stu.linkPhone1"));
		assertEquals("李同", typed(sent, "stu.linkName2"));
		assertEquals("2", param(sent, "stu.relations2"));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(link.isFinishing());
	}

	@Test
	public void savedContactsAreShownAndLockedOnceApproved() {
		// The six values are name, relation id and phone for each of the two contacts. Relation id
		// 3 is shown with its label and is also kept in the hidden relationtext2id view.
		StubServer.answer("student_getStudentLink", "[\"张父\",\"1\",\"13800138021\",\"王友\",\"3\",\"13800138023\"]");
		LinkmanActivity link = start(intent(LinkmanActivity.class, "updateFlag", "1"));
		waitForAction("student_getStudentLink");
		assertEquals("王友", ((TextView) link.findViewById(R.id.nameTwo)).getText().toString());
		assertEquals("朋友", ((TextView) link.findViewById(R.id.relationtext2)).getText().toString());
		assertEquals("3", ((TextView) link.findViewById(R.id.relationtext2id)).getText().toString());
		assertFalse(link.findViewById(R.id.linkCommit).isEnabled());
	}

	@Test
	public void billsOpenQuickPayOrTheGateway() {
		BillStuActivity bills = start(intent(BillStuActivity.class, "limit", "500"));
		waitForAction("student_getBill");
		// Rows are read from the ListView inside the pull-to-refresh wrapper.
		ListView list = ((PullToRefreshListView) bills.findViewById(R.id.bill_my_list_stu)).getRefreshableView();
		assertTrue(texts(bills).contains("(13800138009) | 35.00 | 2016-05-18 | 待支付"));
		clearStarted();
		row(list, "示例数码城").performClick(); // paid through the gateway page
		Intent web = nextStarted();
		assertEquals(HftxInvestActivity.class.getName(), web.getComponent().getClassName());
		// The url extra is encoded, so it is decoded before being compared.
		assertEquals("http://www.campus-pay.example/pay/bill.action?no=SL20160510002",
				Uri.decode(web.getStringExtra("url")));

		row(list, "示例便利店").performClick(); // quick loan: the sale is checked, then quick pay opens
		waitForAction("student_getSalesSelect");
		String asked = StubServer.requests("student_getSalesSelect").get(0);
		// Before quick pay opens, the sale is checked with the trader id, sale number and customer
		// id.
		assertTrue(asked.contains("tra.traderCustId=20001&tra.salesNo=SL20160518001&tra.salCustId=10001"));
		PayQuickActivity pay = startNext(PayQuickActivity.class);
		assertTrue(texts(pay).contains("示例便利店 | 日用百货 | 消费金额:35.00元"));
		click(pay, R.id.quick_go);
		waitForAction("student_salesUpdate");
		// Paying posts the sale amount, then opens the gateway page and closes the quick-pay
		// screen.
		assertTrue(StubServer.requests("student_salesUpdate").get(0).contains("tra.money=35.00"));
		Intent gateway = nextStarted();
		assertEquals(HftxInvestActivity.class.getName(), gateway.getComponent().getClassName());
		assertEquals("http://www.campus-pay.example/pay/sale_confirm.action?order=SL20160518001",
				Uri.decode(gateway.getStringExtra("url")));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void quickPayRefusals() {
		// a sale no longer valid
		StubServer.answer("student_getSalesSelect", "[\"35.00\",\"日用百货\",\"示例便利店\",\"0\"]");
		BillStuActivity bills = start(intent(BillStuActivity.class, "limit", "30"));
		waitForAction("student_getBill");
		ListView list = ((PullToRefreshListView) bills.findViewById(R.id.bill_my_list_stu)).getRefreshableView();
		row(list, "示例便利店").performClick();
		waitForAction("student_getSalesSelect");
		assertEquals("该交易已失效", ShadowToast.getTextOfLatestToast());
		// over the credit limit: refused before any request; a refused sale shows the timeout text
		PayQuickActivity pay = start(intent(PayQuickActivity.class, "goodsAmount", "35.00", "goodsType", "日用百货",
				"shopName", "示例便利店", "traderCustId", "20001", "salesNo", "SL20160518001", "limit", "30"));
		// 35.00 is above the limit of 30, so it is refused with a balance toast before any
		// request.
		click(pay, R.id.quick_go);
		settle();
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.requests("student_salesUpdate").isEmpty());
		// A reply of "-1" gives the timeout toast and keeps the page open.
		StubServer.answer("student_salesUpdate", "-1");
		PayQuickActivity enough = start(intent(PayQuickActivity.class, "goodsAmount", "35.00", "goodsType", "日用百货",
				"shopName", "示例便利店", "traderCustId", "20001", "salesNo", "SL20160518001", "limit", "500"));
		click(enough, R.id.quick_go);
		waitForAction("student_salesUpdate");
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
		assertFalse(enough.isFinishing());
	}

	@Test
	public void unreachableServerIsReported() {
		StubServer.unreachable("student_getStudentEducInfo");
		StubServer.unreachable("student_getSelect");
		StubServer.unreachable("student_getBill");
		start(intent(EduInfoActivity.class, "updateFlag", "0"));
		waitForAction("student_getStudentEducInfo");
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
		// Toasts are reset between screens so that each assertion reads the toast of the screen
		// just started.
		ShadowToast.reset();
		LinkmanActivity link = start(intent(LinkmanActivity.class, "updateFlag", "0"));
		waitForAction("student_getSelect");
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
		click(link, R.id.relation);
		// With no relation choices loaded, clicking the relation field leaves the page open.
		assertFalse("no relations to choose from", link.isFinishing());
		ShadowToast.reset();
		start(intent(BillStuActivity.class, "limit", "500"));
		waitForAction("student_getBill");
		assertEquals("服务器连接超时", ShadowToast.getTextOfLatestToast());
	}
}
