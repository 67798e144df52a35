/*
 * Works a stored plug from the control tab and the list. openWithPlug starts a RelayServer and
 * opens the list, and openControl taps row 0 and waits for 设备控制. The tests switch power through
 * the relay and read the button's drawable to see the state the app shows. They also rename a
 * plug, arm a countdown alarm, and add and delete a remote from a row's swipe menu. The last test
 * closes the relay to force the timeout, then opens a new relay on the same port to show the next
 * send still works.
 */
package cn.torritix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmera.adapter.ButtonList;
import cn.torritix.stubs.RelayServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A plug switched through the relay server, renamed, counted down, given a remote, deleted. */
@RunWith(RobolectricTestRunner.class)
public class SwitchPlugTest extends AppTest {
	private MainActivity a;
	private ListView list;

	@Before
	public void plugOnList() throws Exception {
		a = openWithPlug();
		list = (ListView) a.findViewById(R.id.Main_ListView);
	}

	static int background(View v) {
		// Compares by the drawable's resource id, because two drawables cannot be compared for the
		// image they show.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private View row(int i) {
		return row(list, i);
	}

	private Cursor button(String where, String arg) {
		return MainActivity.mDalmeRaSQL.getReadableDatabase()
				.rawQuery("select * from BUTTON where " + where + "=?", new String[] { arg });
	}

	private void openControl() {
		tap(row(0));
		waitFor(() -> "设备控制".equals(MainScreenTest.title(a)));
	}

	@Test
	public void queriesAndSwitchesThePlug() {
		openControl();
		View power = a.findViewById(R.id.Main_Control_Btn);
		assertTrue(power.isShown());
		// The power button starts on btn_power_on_normal.
		assertEquals(R.drawable.btn_power_on_normal, background(power));

		tap(power);
		// The answer comes from the relay on another thread, so the test waits for the drawable to
		// flip. Then it checks the relay's state for SN.
		waitFor(() -> background(power) == R.drawable.btn_power_off_normal);
		assertTrue(relay.isOn(SN));
		tap(power);
		waitFor(() -> background(power) == R.drawable.btn_power_on_normal);
		assertFalse(relay.isOn(SN));
	}

	@Test
	public void renamesInTableAndList() {
		openControl();
		View edit = a.findViewById(R.id.control_edit);
		TextView name = (TextView) a.findViewById(R.id.control_name);
		tap(edit);
		// The first tap on edit makes the name editable, and the second saves it and locks it
		// again.
		assertTrue(name.isEnabled());
		name.setText("卧室插座");
		tap(edit);
		assertFalse(name.isEnabled());
		// The new name must reach both the list's item and the BUTTON table.
		assertEquals("卧室插座", ((ButtonList) list.getAdapter().getItem(0)).getName());
		Cursor c = button("NAME", "卧室插座");
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void countdownArmsAlarmThatSwitchesThePlug() throws Exception {
		openControl();
		a.findViewById(R.id.control_Lock).performClick();
		assertEquals("请设置倒计时时间", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((TextView) a.findViewById(R.id.control_countdownminute)).setText(""); // blank counts as 0
		a.findViewById(R.id.control_Lock).performClick();
		assertEquals("请设置倒计时时间", ShadowToast.getTextOfLatestToast());

		((TextView) a.findViewById(R.id.control_countdown)).setText("30");
		a.findViewById(R.id.control_Lock).performClick();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		long expected = System.currentTimeMillis() + 30000;
		// Setting 30 in control_countdown must schedule the alarm about 30000 ms ahead, within
		// 2000 ms either way.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 2000);

		// the host's alarm fires: the switch is on, so the plug is turned on
		alarm.operation.send();
		waitFor(() -> relay.isOn(SN));
		// Firing the alarm's PendingIntent sends this exact message, which the relay records as
		// its newest.
		assertEquals("00008000020000", relay.received().get(relay.received().size() - 1));
	}

	@Test
	public void addsARemoteFromTheSwipeMenuAndDeletesIt() {
		swipeLeft(row(0));
		// button_list_btn1 is under the swipe menu, so the row has to be swiped open first.
		row(0).findViewById(R.id.button_list_btn1).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		assertEquals("添加遥控器", MainScreenTest.text(add, R.id.customdialog_title));
		add.findViewById(R.id.customdialog_confirm_btn).performClick();
		assertEquals(2, list.getAdapter().getCount());
		ButtonList remote = (ButtonList) list.getAdapter().getItem(1);
		assertEquals("新遥控", remote.getName());
		// The new remote is named 新遥控, has type 2, and is tied to the plug's SN. The BUTTON row
		// with its ID stores the same name.
		assertEquals(2, remote.getType());
		assertEquals(SN, remote.getSN());
		Cursor c = button("ID", remote.getID() + "");
		assertTrue(c.moveToNext());
		assertEquals("新遥控", c.getString(c.getColumnIndex("NAME")));
		c.close();

		swipeLeft(row(1));
		// A swipe on another row must not close the menu that is open on row 1.
		swipeRight(row(0)); // another row's menu is not open: row 1's stays
		row(1).findViewById(R.id.button_list_btn2).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否确定删除?", MainScreenTest.text(ask, R.id.customdialog_message));
		ask.findViewById(R.id.customdialog_confirm_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		c = button("ID", remote.getID() + "");
		// Deleting removes both the list item and its BUTTON row.
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void silentRelayTimesOutAndCancelsTheSend() throws Exception {
		openControl();
		// With the relay closed, nothing answers the next switch.
		relay.close();
		// The waiting dialog's spinner only runs while real draws happen, so drawing is turned on
		// for the timeout.
		drawScreens();
		View power = a.findViewById(R.id.Main_Control_Btn);
		tap(power);
		// Moves the looper clock 7 s ahead, in looper time rather than real time, which is enough
		// for the app's timeout to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals("操作超时,请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(MainActivity.mCustomDialog.isShowing());

		// the cancelled send holds nothing up: with the relay back, the next switch answers at once
		stopDrawing();
		relay = new RelayServer(MainActivity.MYHOME_PORT);
		tap(power);
		waitFor(3000, () -> background(power) == R.drawable.btn_power_off_normal);
	}
}
