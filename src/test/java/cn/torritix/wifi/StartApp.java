/*
 * Starts the app once for a person to look at, not to assert anything. It reports the phone on
 * HomeWiFi and opens a plug, a relay and an update server on loopback at the ports the app uses.
 * Then it builds MainActivity, prints the text of every shown view, and draws the whole window
 * into target/start.png. @GraphicsMode NATIVE makes draw() render real pixels rather than a blank
 * bitmap.
 */
package cn.torritix.wifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.torritix.stubs.PlugAccessPoint;
import cn.torritix.stubs.RelayServer;
import cn.torritix.stubs.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test (surefire leaves it out unless asked for by name): Robolectric, the app's
 * host, opens MainActivity on the home Wi-Fi "HomeWiFi" with the stand-ins of stubs/ on loopback,
 * prints what the screen shows and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	private static void print(View v) {
		// A hidden view and everything under it are skipped, so only what is on screen gets
		// printed.
		if (!v.isShown()) {
			return;
		}
		// Only views with text are printed, each indented under the heading.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	@Test
	public void start() throws Exception {
		onWifi("HomeWiFi");
		// The plug listens on the app's fixed SERVER_PORT here, unlike in the tests.
		// try-with-resources closes all three servers even if the activity fails to start.
		try (PlugAccessPoint plug = new PlugAccessPoint(MainActivity.SERVER_PORT, "aa:bb:cc:dd:ee:ff");
				RelayServer relay = new RelayServer(MainActivity.MYHOME_PORT);
				UpdateServer update = new UpdateServer(1, new byte[0])) {
			UpdateManager.UPDATE_URL = update.getVersionUrl();
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			idle();
			View screen = a.getWindow().getDecorView();
			System.out.println("智慧家园 shows:");
			print(screen);
			// Prints whatever toast the start left, such as the update check's result. It prints
			// null if there was none.
			System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
			// The bitmap has the decor view's laid-out size, so the picture covers the whole
			// window.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to " + png.getAbsolutePath());
		}
	}
}
