package cn.torritix.wifi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.dalmera.adapter.ButtonList;
import cn.torritix.stubs.RelayServer;

import java.io.IOException;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * What the app's tests share: the host settings pointed at loopback, the phone's Wi-Fi, touches,
 * and waiting for work that other threads post to the main looper.
 */
public abstract class AppTest {
	/**
	 * The serial number stored for the plug, which the tests also expect to see in relay messages
	 * and queries.
	 */
	protected static final String SN = "A8BBCCDDEEFF";
	protected Context app;
	protected RelayServer relay;

	@Before
	public void pointAtLoopback() {
		app = RuntimeEnvironment.getApplication();
		MainActivity.SERVER_HOST = "127.0.0.1";
		MainActivity.MYHOME_HOST = "127.0.0.1";
		// nothing listens there: the update check fails quietly unless a test serves it
		UpdateManager.UPDATE_URL = "http://127.0.0.1:9/version.json";
		// mButtonList is static and would outlive a test in the same JVM, so it is cleared for
		// each test.
		MainActivity.mButtonList = null;
	}

	/** The phone on the Wi-Fi network ssid, as the host reports it. */
	protected void onWifi(String ssid) {
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// The network id is taken from the SSID's hash and masked to 16 bits, so it is never
		// negative. Any hash ends up in 0 to 65535, and the same SSID always gets the same id.
		shadowOf(info).setNetworkId(ssid.hashCode() & 0xffff);
		shadowOf(wm).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both WifiManager and ConnectivityManager are set, because the app may ask either one
		// whether Wi-Fi is up.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds of real time. */
	protected static void waitFor(BooleanSupplier condition) {
		waitFor(10000, condition);
	}

	protected static void waitFor(long millis, BooleanSupplier condition) {
		// A deadline in wall-clock time, not looper time, because the awaited work runs on real
		// threads.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Posted work is run before each check, so a result a thread has already posted counts
			// on this pass.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that turns true just at the deadline
			// still passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// The 20 ms sleep gives socket threads time to post their results between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Remembers whether this test turned on real draw traversals. The setting is global to
	 * ShadowView, so only the test that set it resets it.
	 */
	private boolean drawing;

	/**
	 * Has the screens drawn on every frame, as a phone does (GraphicsMode NATIVE), so that view
	 * animations such as the waiting dialog's spinner run as the clock goes on.
	 */
	protected void drawScreens() {
		ShadowView.setUseRealDrawTraversals(true);
		drawing = true;
	}

	protected void stopDrawing() {
		if (drawing) {
			ShadowView.setUseRealDrawTraversals(false);
		}
		drawing = false;
	}

	@After
	public void stopDrawingAndRelay() {
		stopDrawing();
		if (relay != null) {
			relay.close();
		}
	}

	/**
	 * The relay stand-in on UDP 1329, the plug SN (and remotes of it, by name) stored, and the app
	 * opened on 设备列表.
	 */
	protected MainActivity openWithPlug(String... remotes) throws IOException {
		// The relay must listen before the activity is built, because the app may query the plug
		// while it starts.
		relay = new RelayServer(MainActivity.MYHOME_PORT);
		// Each ButtonList built here is stored, so the activity finds a plug (and, after it, one
		// row per remote name) when it opens.
		new ButtonList(app, "客厅插座", SN, "123456", 0, 1);
		for (String remote : remotes) {
			new ButtonList(app, remote, SN, "123456", 1, 2);
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Row i of the list, once the list is laid out. */
	protected static View row(ListView list, int i) {
		// Advancing the looper 20 ms lets the list lay out its rows. Before that, getChildAt could
		// return null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return list.getChildAt(i);
	}

	protected static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. The metaState of 0 means no modifier keys are
		// held.
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** A finger put down and lifted in the middle of v, in screen coordinates. */
	protected static void tap(View v) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		// Centre of the view on screen. For a view at (100, 200) that is 80 wide and 40 high, the
		// tap lands at (140, 220).
		float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f;
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
		idle();
	}

	/** A leftward swipe across a list row, which opens its menu. */
	protected static void swipeLeft(View row) {
		// Starts 10 px from the right edge and moves left by one row height. For a row 720 wide
		// and 100 high, the finger goes from x 710 to 610.
		swipe(row, row.getWidth() - 10, -row.getHeight());
	}

	/** A rightward swipe across a list row, which closes its menu. */
	protected static void swipeRight(View row) {
		// Starts 10 px from the left edge and moves right by one row height.
		swipe(row, 10, row.getHeight());
	}

	/** A swipe by dx across a row, from fromX within it. */
	private static void swipe(View row, float fromX, float dx) {
		int[] loc = new int[2];
		row.getLocationOnScreen(loc);
		float x = loc[0] + fromX, y = loc[1] + row.getHeight() / 2f;
		row.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
		// A single MOVE to the end point is enough for the row to see the horizontal travel before
		// the finger lifts.
		row.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + dx, y));
		row.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + dx, y));
		idle();
	}
}
