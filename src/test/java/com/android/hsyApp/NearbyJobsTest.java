/*
 * Exercises the nearby-shop screens against StubServer: the category screen, the shop list filled
 * from student_getTraderMap, and the Baidu map with one marker per shop. The list helper passes
 * the search word as the "name" extra and waits for the first page request. The map test finds
 * markers as ImageView children of MapView and tells the tapped one apart by the colour of its
 * icon.
 */
package com.android.hsyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hsyApp.map.MapTypeActivity;
import com.android.hsyApp.map.NearbyMapActivity;
import com.android.hsyApp.map.ShopListActivity;
import com.android.hsyApp.stub.StubServer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Nearby shops (gaps/jobs.md (c): nothing in the code opens them; started as the host does, with the intent
 * their code reads): the categories, the list of shops around the device's location, and the map with
 * numbered markers and the tapped shop's panel.
 */
public class NearbyJobsTest extends AppTestBase {

	/**
	 * An empty name lists every shop; any other text is sent as the search condition.
	 */
	private static ShopListActivity shops(String name) {
		ShopListActivity list = start(new Intent(app(), ShopListActivity.class).putExtra("name", name));
		waitForAction("student_getTraderMap");
		return list;
	}

	@Test
	public void categoriesAndSearchOpenTheShopList() {
		MapTypeActivity types = start(new Intent(app(), MapTypeActivity.class).putExtra("flag", 1));
		waitForAction("student_getTraderType");
		String shown = texts(types);
		assertTrue(shown, shown.startsWith("附近商户") && shown.contains("餐饮 | 超市") && shown.contains("数码 | 服饰"));
		// The row is the parent of the text view holding the category name, so the click goes to
		// the row; its intent carries that name and the category id "2".
		View item = MerchantJobsTest.findText(types.getWindow().getDecorView(), "超市");
		((View) item.getParent()).performClick();
		Intent list = nextStarted();
		assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("超市", list.getStringExtra("name"));
		assertEquals("2", list.getStringExtra("id"));

		type(types, R.id.go_searcg_text, "便利店");
		click(types, R.id.go_searcg_btn);
		assertEquals("便利店", nextStarted().getStringExtra("name"));
	}

	@Test
	public void shopListAroundTheShopsPlace() {
		ShopListActivity list = shops("");
		// Compared as a whole string, so any added, missing or reordered parameter fails. The
		// request asks for page 1 of 5 with an empty condition and the shops' coordinates.
		assertEquals("[student_getTraderMap?p.pageNoMobile=1&p.pageSize=5&tra.condition=&tra.latitudes=43.830894"
				+ "&tra.longitudes=125.319358&c.mobileType=android]", StubServer.requests("student_getTraderMap").toString());
		String shown = texts(list);
		assertTrue(shown, shown.contains("示例便利店 | 示例路1号 | 300米 | 13800138009")
				&& shown.contains("示例数码城") && shown.contains("示例餐厅 | 示例街3号 | 1.2公里"));

		// The call button is looked up inside the row that holds that phone number, so it belongs
		// to that shop.
		View call = ((View) MerchantJobsTest.findText(list.getWindow().getDecorView(), "13800138010").getParent())
				.findViewById(R.id.shop_go_phone);
		call.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要拨打电话13800138010吗", shadowOf(confirm).getMessage().toString());
		// Confirming the dialog starts ACTION_CALL with a tel: URI for the same number.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800138010", dial.getDataString());
	}

	@Test
	public void searchedShopsOnly() {
		ShopListActivity list = shops(" 便利店 ");
		// The encoded condition has no %20 at either end, so the spaces around the search word are
		// not sent.
		assertTrue(StubServer.requests("student_getTraderMap").get(0).contains("&tra.condition=%E4%BE%BF%E5%88%A9%E5%BA%97&"));
		String shown = texts(list);
		assertTrue(shown, shown.contains("示例便利店") && !shown.contains("示例数码城"));
	}

	/**
	 * Keeps every child whose content description starts with "marker", in child order; that order
	 * is what markers.get(i) indexes.
	 */
	private static List<ImageView> markers(MapView map) {
		List<ImageView> markers = new ArrayList<ImageView>();
		for (int i = 0; i < map.getChildCount(); i++) {
			CharSequence what = map.getChildAt(i).getContentDescription();
			if (what != null && what.toString().startsWith("marker")) {
				markers.add((ImageView) map.getChildAt(i));
			}
		}
		return markers;
	}

	/** The marker icon's colour: its most frequent opaque pixel. */
	private static int colour(ImageView marker) {
		Bitmap icon = ((BitmapDrawable) marker.getDrawable()).getBitmap();
		java.util.Map<Integer, Integer> counts = new java.util.HashMap<Integer, Integer>();
		int best = 0;
		for (int x = 0; x < icon.getWidth(); x++) {
			for (int y = 0; y < icon.getHeight(); y++) {
				int p = icon.getPixel(x, y);
				if (Color.alpha(p) == 255 && counts.merge(p, 1, Integer::sum) > counts.getOrDefault(best, 0)) {
					best = p;
				}
			}
		}
		return best;
	}

	@Test
	public void mapShowsNumberedShopsAndTheTappedShopsPanel() {
		ShopListActivity list = shops("");
		// The device place is set before the map opens; the map's own location then reads 43.8301.
		MerchantJobsTest.placeDevice();
		click(list, R.id.near_map);
		NearbyMapActivity map = startNext(NearbyMapActivity.class);
		settle();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		BaiduMap baiduMap = mapView.getMap();
		assertEquals("my place", 43.8301, baiduMap.getLocationData().latitude, 1e-6);
		List<ImageView> markers = markers(mapView);
		assertEquals(3, markers.size());
		// The marker at index 1 is the second shop, at 43.8340, 125.3250.
		assertEquals(43.8340, baiduMap.getMarkers().get(1).getPosition().latitude, 1e-6);
		assertEquals(125.3250, baiduMap.getMarkers().get(1).getPosition().longitude, 1e-6);
		assertEquals(View.GONE, map.findViewById(R.id.data_lin).getVisibility());
		// The plain colour is taken before any tap, as the reference for the highlighted marker.
		int plain = colour(markers.get(0));

		markers.get(1).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.data_lin).getVisibility());
		assertTrue(texts(map), texts(map).contains("示例数码城 | 13800138010 | 示例路8号 | 850米"));
		assertNotEquals("the tapped shop's marker stands out", plain, colour(markers.get(1)));
		assertEquals(plain, colour(markers.get(0)));
		assertEquals(plain, colour(markers.get(2)));

		String[] labels = { "跟随", "罗盘", "普通" };
		LocationMode[] modes = { LocationMode.FOLLOWING, LocationMode.COMPASS, LocationMode.NORMAL };
		// Each click of button1 moves to the next location mode, in the order following, compass,
		// normal. The button's label names the mode just set.
		for (int i = 0; i < 3; i++) {
			click(map, R.id.button1);
			assertEquals(labels[i], ((TextView) map.findViewById(R.id.button1)).getText().toString());
			assertEquals(modes[i], baiduMap.getLocationConfigeration().locationMode);
		}
	}
}
