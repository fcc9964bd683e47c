package com.android.hsyApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.hsyApp.stub.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared test base: starts the backend stand-in once per run, waits on the main looper for the app's
 * background requests, and plays the host's part for the tabs (Robolectric records a tab's content
 * Activity instead of launching it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The made-up customer of stubs/server/answers.json. */
	protected static final String PHONE = "13800138000", PASSWORD = "abc12345", CUST_ID = "10001";

	@BeforeClass
	public static void startStub() {
		// Runs once per test class. Per-test state is dropped in resetStub, so tests do not share
		// recorded requests.
		StubServer.start();
	}

	@Before
	public void resetStub() {
		// Clears the recorded requests and any action marked unreachable. A test therefore starts
		// with a working backend and an empty request log.
		StubServer.reset();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (the app's worker threads answer meanwhile). */
	protected static boolean waitFor(BooleanSupplier condition) {
		// The deadline is 15 s. The condition is checked right after each idle, so one that
		// already holds returns without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Robolectric runs work posted to the main looper only when told to. The app's worker
			// threads post their answers there, so without this the condition would never change.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				// Returns false rather than failing, so each caller decides whether a timeout is
				// an error.
				return false;
			}
			try {
				// A 20 ms pause gives the worker threads time to answer between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Waits until the stand-in has answered the action, then for the main looper to take the answer. */
	protected static void waitForAction(String action) {
		if (!waitFor(() -> !StubServer.requests(action).isEmpty())) {
			throw new AssertionError("no request for " + action);
		}
		settle();
	}

	/** Lets the app's threads finish their current requests and the main looper run what they post. */
	protected static void settle() {
		// Ten rounds of 30 ms, about 300 ms in all. There is no condition, so it always takes the
		// full time.
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the app as Android does, from its launcher intent. */
	protected static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Null means the manifest declares no launcher activity.
		assertNotNull("no launcher activity", intent);
		return start(intent);
	}

	/** Starts the Activity the intent names, as the host does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			// Needs an explicit intent. With no component, getComponent() is null and this throws
			// a NullPointerException.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
			// setup() runs create, start, postCreate, resume and visible, as the host would.
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next Activity the app asked to start, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the next Activity the app asked for, checking its class. */
	protected static <T extends Activity> T startNext(Class<T> expected) {
		Intent intent;
		// Each call removes one recorded start. Intents before the match are dropped, so a later
		// call cannot find them.
		while ((intent = nextStarted()) != null) {
			// Implicit intents, such as the camera or a phone call, have no component and are
			// skipped.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName())) {
				return start(intent);
			}
		}
		throw new AssertionError("not started: " + expected.getSimpleName());
	}

	/** Drops the start requests recorded so far. */
	protected static void clearStarted() {
		// The empty body is intended: every call removes one recorded start.
		while (nextStarted() != null) {
		}
	}

	/** Builds the Activity of a TabActivity's current tab, with the tab host as its parent. */
	protected static <T extends Activity> T openTab(TabActivity host) {
		TabHost tabHost = host.getTabHost();
		// Robolectric keeps the tab spec's content intent but never starts it.
		Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(content.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, content);
			// The parent is set before setup() so that the child sees the tab host from its first
			// lifecycle call.
			shadowOf(controller.get()).setParent(host);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The host's camera side: a mounted SD card and the media store Android asks about a file:// camera output. */
	protected static void cameraHost() {
		// The camera path checks that external storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under the MediaStore authority, so the app's calls to the media store reach
		// MediaStoreHost.
		Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
	}

	/** Plays the camera: taps the shutter, writes a small JPEG to the file the app gave the camera, and answers. */
	protected static void takePicture(Activity screen, int shutter, boolean ok) throws IOException {
		click(screen, shutter);
		// The shutter must have started ACTION_IMAGE_CAPTURE for a result. If nothing was started,
		// asked is null and the next line fails.
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		if (ok) {
			File file = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// The directory the app chose may not exist yet in the test file system.
			file.getParentFile().mkdirs();
			// A 64×48 RGB picture with one red pixel at (10,10) is enough for a decodable JPEG.
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			img.setRGB(10, 10, 0xff0000);
			ImageIO.write(img, "jpg", file);
		}
		// Answers with no data intent, since the picture lives in the file. A cancel writes no
		// file.
		shadowOf(screen).receiveResult(asked.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		settle();
	}

	/** The host's media store (Robolectric has none): it hands the camera the file it was asked about. */
	public static class MediaStoreHost extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The argument is taken as a file path and returned as a file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Stores the session the login screens write for the made-up customer. */
	protected static void loggedIn(String status) {
		// "hsy_parm" is the preferences file that pref() reads too.
		SharedPreferences.Editor editor = app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).edit();
		editor.putString("userName", PHONE);
		editor.putString("psw", PASSWORD);
		editor.putString("custId", CUST_ID);
		editor.putString("name", "张三");
		editor.putString("phone", PHONE);
		editor.putString("status", status);
		// "0" means no gesture is set, so a logged-in start is sent to set one.
		editor.putString("gsetuerFlag", "0");
		// commit() writes synchronously, so the Activity started next already reads the session.
		editor.commit();
	}

	protected static String pref(String key) {
		// A missing key reads as "", which the tests take to mean cleared or logged out.
		return app().getSharedPreferences("hsy_parm", Context.MODE_PRIVATE).getString(key, "");
	}

	/** The texts an Activity shows, joined by " | ". */
	protected static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Blank texts are left out, and " | " goes only between entries. For example, "A",
				// "" and "B" give "A | B".
				out.append(out.length() == 0 ? "" : " | ").append(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Fails with the resource name instead of a NullPointerException on performClick.
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		// Runs what the click posted to the main looper before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
