/*
 * Checks the update check that runs when MainActivity opens. An UpdateServer offers a version
 * number and a package, and UPDATE_URL is pointed at it before the activity is built. A newer
 * version shows a notice, downloads after the positive button, and opens the installer on the
 * file. A version that is not newer shows a toast. On a public Wi-Fi the check is skipped.
 */
package cn.torritix.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import cn.torritix.stubs.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check when the app opens on a home Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

	private MainActivity open(int servedVersion, byte[] apk) throws Exception {
		// The server is closed when this returns, so the check has to finish during setup and
		// idle().
		try (UpdateServer server = new UpdateServer(servedVersion, apk)) {
			UpdateManager.UPDATE_URL = server.getVersionUrl();
			// Reported Wi-Fi is left to the caller, which sets it first because it decides whether
			// the check runs.
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle();
			return a;
		}
	}

	private static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	@Test
	public void newerVersionDownloadsAndOpensTheInstaller() throws Exception {
		onWifi("HomeWiFi");
		byte[] apk = new byte[20000];
		// The seed 1 makes the bytes the same on every run, and 20000 of them give a download with
		// many progress steps.
		new Random(1).nextBytes(apk);
		try (UpdateServer server = new UpdateServer(2, apk)) {
			UpdateManager.UPDATE_URL = server.getVersionUrl();
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.soft_update_title), title(notice));
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();

			AlertDialog downloading = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.soft_updating), title(downloading));
			ProgressBar progress = (ProgressBar) downloading.findViewById(R.id.update_progress);
			// The progress dialog closes once the download ends. The download runs on another
			// thread, so the test waits in real time.
			waitFor(() -> !downloading.isShowing());
			assertEquals(100, progress.getProgress());
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installer intent must point at a file holding exactly the served bytes.
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		}
	}

	@Test
	public void laterClosesAndSameVersionSaysSo() throws Exception {
		onWifi("HomeWiFi");
		open(2, new byte[10]);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the notice.
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(notice.isShowing());

		// Clearing the shadow's record of dialogs means a dialog from the second open cannot be
		// confused with the first.
		ShadowAlertDialog.reset();
		MainActivity a = open(1, new byte[10]);
		// Served version 1 counts as not newer: no dialog opens and the soft_update_no toast
		// shows.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(a.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publicWifiIsNotChecked() throws Exception {
		// The SSID CMCC counts as public Wi-Fi. The app warns about it and offers no update, even
		// though version 2 is served.
		onWifi("CMCC");
		open(2, new byte[10]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowToast.showedToast("当前网络为公共wifi，建议连接常用wifi来进行配置"));
	}
}
