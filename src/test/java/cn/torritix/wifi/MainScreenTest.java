/*
 * Checks the main screen's tabs, the menu behind btn_function, and the back key on MainActivity.
 * Which tab opens first depends on the store: with no stored device the activity opens on 设备配置,
 * and with one it opens on 设备列表. The static title and text helpers read a TextView's string and
 * are also used by the other test classes. openMenu, entries and choose work as a group: open the
 * menu dialog, read its list of entries, then click one entry by its text.
 */
package cn.torritix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmera.adapter.ButtonList;

import com.brarilix.alarm.AlarmClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its tabs, its menu and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

	static String title(MainActivity a) {
		// Reads the header text, which changes with the selected tab.
		return ((TextView) a.findViewById(R.id.main_title)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The entries of the menu that the menu button opens. */
	private static ListView openMenu(MainActivity a) {
		tap(a.findViewById(R.id.btn_function));
		// The entry list is the second child of the dialog's content view, and the latest dialog
		// is the one the tap just opened.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		return (ListView) content.getChildAt(1);
	}

	private static List<String> entries(ListView menu) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Entries are compared through toString, so the adapter's items must print as their
			// label.
			list.add(menu.getAdapter().getItem(i).toString());
		}
		return list;
	}

	private static void choose(ListView menu, String entry) {
		ListAdapter adapter = menu.getAdapter();
		// If the entry is missing, indexOf gives -1 and the getView call below fails, so a missing
		// entry stops the test there.
		int i = entries(menu).indexOf(entry);
		// The row view comes from the adapter itself, so the menu's click listener receives the
		// same view it would get from a real tap.
		menu.performItemClick(adapter.getView(i, null, menu), i, i);
		idle();
	}

	@Test
	public void freshInstallOpensOnSetupAndTabsSwitchTitle() {
		// The phone is on HomeWiFi and nothing is stored, so the app opens on 设备配置 with the SSID
		// filled in.
		onWifi("HomeWiFi");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals("设备配置", title(a));
		assertEquals("HomeWiFi", ((TextView) a.findViewById(R.id.set_wifiname)).getText().toString());

		tap(a.findViewById(R.id.main_control));
		assertEquals("设备控制", title(a));
		assertTrue(a.findViewById(R.id.Main_Control_Btn).isShown());
		tap(a.findViewById(R.id.main_list));
		assertEquals("设备列表", title(a));
		assertTrue(a.findViewById(R.id.Main_ListView).isShown());
		tap(a.findViewById(R.id.main_set));
		assertEquals("设备配置", title(a));
		assertTrue(a.findViewById(R.id.set_select).isShown());
	}

	@Test
	public void setupTabOffWifiAsksForItAndJoinsNothing() {
		// One plug is stored, so the app opens on the list. The test then moves to the setup tab
		// without ever reporting Wi-Fi.
		new ButtonList(app, "客厅插座", "A8BBCCDDEEFF", "123456", 0, 1);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(a.findViewById(R.id.main_set));
		assertTrue(a.findViewById(R.id.set_select).isShown());
		assertEquals("请先连接至您的WIFI", ((TextView) a.findViewById(R.id.set_message)).getText().toString());
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Without Wi-Fi, opening the setup tab must add no network.
		assertTrue(wm.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void storedDeviceOpensOnList() {
		new ButtonList(app, "客厅插座", "A8BBCCDDEEFF", "123456", 0, 1);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("设备列表", title(a));
		ListView list = (ListView) a.findViewById(R.id.Main_ListView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("客厅插座", ((ButtonList) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void menuOffersAboutEverywhereAndSceneAndTimersOnControl() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = openMenu(a);
		// On the list tab the menu holds only 关于.
		assertEquals(List.of("关于"), entries(menu));
		choose(menu, "关于");
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("关于我们", text(about, R.id.customdialog_title));
		// Confirming the about dialog copies its text to the clipboard and shows a toast.
		about.findViewById(R.id.customdialog_confirm_btn).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().startsWith("示例智能家居科技"));
		assertEquals("已复制至剪辑版!", ShadowToast.getTextOfLatestToast());

		// On the control tab the menu grows to three entries, with 关于 last.
		tap(a.findViewById(R.id.main_control));
		menu = openMenu(a);
		assertEquals(List.of("情景", "定时管理", "关于"), entries(menu));
		choose(menu, "情景");
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
		// The menu is reopened, because choosing 情景 closed the earlier one.
		choose(openMenu(a), "定时管理");
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(AlarmClock.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The key is passed straight to onKeyDown, so only the activity's own handling is checked:
		// it asks first instead of finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("是否继续退出本应用?", text(ask, R.id.customdialog_message));
	}
}
