package com.android.hsyApp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.hsyApp.index.HsyIndexNewActivity;
import com.android.hsyApp.index.IndexActivity;

import org.junit.Test;

/**
 * The start (README's start command): the app opens from its launcher with the backend stand-in up,
 * shows the guide on a first start, and "browse" brings the main screen with the home dashboard.
 */
public class AppStartTest extends AppTestBase {

	@Test
	public void firstStartShowsGuideThenHomeDashboard() {
		// The launcher is IndexActivity itself. With nothing stored it finishes at once and only
		// records the guide's start, so the guide is built from that recorded intent.
		Activity launcher = launch();
		assertTrue(launcher instanceof IndexActivity);
		assertTrue("nothing stored: the launcher hands over to the guide", launcher.isFinishing());
		MainActivity guide = startNext(MainActivity.class);
		print(guide);

		click(guide, R.id.goIndex);
		IndexActivity main = startNext(IndexActivity.class);
		waitForAction("fnc_reqBannerList");
		// The tabs exist only once the banner reply has been handled. Without the wait above,
		// "tag4" would still be missing.
		assertNotNull("the four tabs are built", shadowOf(main.getTabHost()).getSpecByTag("tag4"));
		HsyIndexNewActivity home = openTab(main);
		waitForAction("project_mobileIndex");
		print(home);
		assertTrue(texts(home).length() > 0);
	}

	private static void print(Activity activity) {
		System.out.println("[screen] " + activity.getClass().getName() + ": " + texts(activity));
	}
}
