/*
 * Drives the add-a-plug flow end to end. A PlugAccessPoint listens on loopback, and the phone
 * starts on a saved HomeWiFi network. The test then types a password, presses set_select and
 * reports joining the plug's EPOWER network. It checks that the plug received the home SSID and
 * password, that the app stored one row for it, and that the phone went back to HomeWiFi.
 * configure and joined must run in that order, because the app adds the plug's network before the
 * join broadcast arrives.
 */
package cn.torritix.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmera.adapter.ButtonList;
import cn.torritix.stubs.PlugAccessPoint;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/** A new plug is configured over its own Wi-Fi and joins the home network. */
@RunWith(RobolectricTestRunner.class)
public class AddPlugTest extends AppTest {
	/**
	 * Opened fresh before each test and closed after it, so no socket outlives its test.
	 */
	private PlugAccessPoint plug;
	private WifiManager wm;
	/**
	 * Network id that addNetwork returned for HomeWiFi, compared later with the network the app
	 * re-enables.
	 */
	private int homeId;

	@Before
	public void homeNetworkAndPlug() throws Exception {
		plug = new PlugAccessPoint(0, "aa:bb:cc:dd:ee:ff");
		// The plug's port is read back from the running plug and handed to the app, so the app
		// connects wherever the plug actually listens.
		MainActivity.SERVER_PORT = plug.getPort();
		wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration home = new WifiConfiguration();
		// WifiConfiguration SSIDs carry their own double quotes, so the saved name is "HomeWiFi"
		// with the quotes included.
		home.SSID = "\"HomeWiFi\"";
		homeId = wm.addNetwork(home);
		// Reports the phone as connected to HomeWiFi, so the setup page has a home SSID to send to
		// the plug.
		onWifi("HomeWiFi");
	}

	@After
	public void stopPlug() {
		plug.close();
	}

	private static String message(MainActivity a) {
		return ((TextView) a.findViewById(R.id.set_message)).getText().toString();
	}

	/** Enters the password, presses set_select and lets the phone join the plug's network. */
	private void configure(MainActivity a, String password) {
		((TextView) a.findViewById(R.id.set_wifipassword)).setText(password);
		// After idle() runs the click's posted work, the newest configured network must be the
		// plug's, with its SSID quoted as WifiConfiguration requires.
		a.findViewById(R.id.set_select).performClick();
		idle();
		assertEquals("\"EPOWER-A1B2\"", wm.getConfiguredNetworks().get(wm.getConfiguredNetworks().size() - 1).SSID);
		// The app only moves on once it hears that it joined the plug's network, so the test sends
		// that broadcast itself and then waits for the list screen.
		joined("EPOWER-A1B2");
		waitFor(() -> "设备列表".equals(MainScreenTest.title(a)));
	}

	/** The phone reports that it joined the network ssid. */
	private void joined(String ssid) {
		// Connection info and the broadcast must agree: the app can read the current SSID from
		// WifiManager while handling the intent.
		onWifi(ssid);
		Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		app.sendBroadcast(joined);
		// Runs the receiver's work on the main looper before the caller checks anything.
		idle();
	}

	private int storedPlugs() {
		// Counts BUTTON rows for the plug's SN, so a duplicate insert would show up as 2.
		Cursor c = MainActivity.mDalmeRaSQL.getReadableDatabase()
				.rawQuery("select * from BUTTON where SN=?", new String[] { "A8BBCCDDEEFF" });
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void addsPlugOverItsOwnWifiAndRejoinsHome() {
		// Both networks must be in the scan: the app picks the plug's EPOWER network out of it,
		// and the test expects that network's name as the SSID.
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeWiFi", "00:00:00:00:00:01", "[WPA2-PSK]", -40, 2412),
				ShadowScanResult.newInstance("EPOWER-A1B2", "00:00:00:00:00:02", "[WPA2-PSK]", -50, 2437)));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		configure(a, "secret");

		// The plug hears from the app on another thread, so the test waits in real time until an
		// SSID arrives.
		waitFor(() -> plug.getSsid() != null);
		assertEquals("HomeWiFi", plug.getSsid());
		assertEquals("secret", plug.getPassword());
		ListView list = (ListView) a.findViewById(R.id.Main_ListView);
		ButtonList added = (ButtonList) list.getAdapter().getItem(0);
		assertEquals("新设备", added.getName());
		assertEquals("A8BBCCDDEEFF", added.getSN());
		assertEquals(1, storedPlugs());
		// The last network the app enabled must be the saved home network, which shows that the
		// phone was sent back to HomeWiFi.
		assertEquals(homeId, (int) shadowOf(wm).getLastEnabledNetwork().first);

		// the page opens with the saved password on the same network
		joined("HomeWiFi");
		tap(a.findViewById(R.id.main_set));
		assertEquals("secret", ((TextView) a.findViewById(R.id.set_wifipassword)).getText().toString());

		// the same plug again adds no second row; a quote or backslash reaches the plug as typed
		configure(a, "se\"cr\\et");
		waitFor(() -> "se\"cr\\et".equals(plug.getPassword()));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, storedPlugs());
	}

	@Test
	public void refusesWithoutPasswordOrPlug() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first click has no password and no scan result, so only the password message may
		// appear.
		a.findViewById(R.id.set_select).performClick();
		assertEquals("请先填写WIFI账号密码", message(a));

		// With a password but only HomeWiFi in the scan, there is no EPOWER network to join, so
		// the second message shows instead.
		shadowOf(wm).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeWiFi", "00:00:00:00:00:01", "[WPA2-PSK]", -40, 2412)));
		((TextView) a.findViewById(R.id.set_wifipassword)).setText("secret");
		a.findViewById(R.id.set_select).performClick();
		assertEquals("未发现可用设备，请重试", message(a));
	}
}
