/*
 * Adds timers through the timers screen's dialog, switches and deletes them with the row controls,
 * then checks the list rows, the TIMMING table and what the shadow AlarmManager holds. The @Before
 * method selects the plug on the main screen before it builds AlarmClock. fire() delivers an alarm
 * by moving the clock to its trigger time and sending its PendingIntent. Effects that land later,
 * on the relay's plug state, on notifications or on stored alarms, are polled with the inherited
 * waitFor.
 */
package com.brarilix.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.torritix.wifi.AppTest;
import cn.torritix.wifi.MainActivity;
import cn.torritix.wifi.R;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

/**
 * Timers that switch the selected plug, armed in the host's AlarmManager. The timer classes
 * run on Robolectric's clock, so that a test can move the time on to when a timer is due.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brarilix.alarm")
public class TimerTest extends AppTest {
	private AlarmClock clock;
	private ListView timers;
	private AlarmManager am;
	private NotificationManager nm;

	@Before
	public void plugSelectedAndTimersOpen() throws Exception {
		MainActivity main = openWithPlug();
		tap(row((ListView) main.findViewById(R.id.Main_ListView), 0)); // selects the plug
		// Built after the tap above, so timers added here belong to the selected plug; the first
		// test reads that plug's SN back from TIMMING.
		clock = Robolectric.buildActivity(AlarmClock.class).setup().get();
		timers = (ListView) clock.findViewById(R.id.alarms_list);
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** 添加 on the timers screen, the time, the weekdays (1 Monday … 7 Sunday) and 开 or 关. */
	private void addTimer(int hour, int minute, boolean on, int... days) {
		clock.findViewById(R.id.add_alarm).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timming_add_time);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		// Ids in weekday order, so day d checks boxes[d - 1]: 1 is Monday's c1 and 7 is Sunday's
		// c7. A day outside 1..7 throws ArrayIndexOutOfBoundsException, and passing no days leaves
		// a one-shot timer.
		int[] boxes = { R.id.timming_add_c1, R.id.timming_add_c2, R.id.timming_add_c3,
				R.id.timming_add_c4, R.id.timming_add_c5, R.id.timming_add_c6, R.id.timming_add_c7 };
		for (int day : days) {
			((CheckBox) dialog.findViewById(boxes[day - 1])).setChecked(true);
		}
		// r1 is the 开 choice and r2 the 关 one, picked before confirm so that the saved timer
		// carries it.
		dialog.findViewById(on ? R.id.timming_add_r1 : R.id.timming_add_r2).performClick();
		dialog.findViewById(R.id.customdialog_confirm_btn).performClick();
		// Runs main-looper work due within 20 ms, which also moves the clock, so that what the
		// confirm click posted is done before the caller reads the list or AlarmManager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private ShadowAlarmManager.ScheduledAlarm armed() {
		return shadowOf(am).peekNextScheduledAlarm();
	}

	/** The next hour:minute after now on one of the days, or on any day. */
	private static long expected(int hour, int minute, Set<DayOfWeek> days) {
		// Reads Robolectric's clock, the one fire() and SystemClock.setCurrentTimeMillis move, not
		// the machine's.
		LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochMilli(ShadowSystem.currentTimeMillis()), ZoneId.systemDefault());
		LocalDateTime t = now.withHour(hour).withMinute(minute).withSecond(0).withNano(0);
		// A time equal to now also rolls to tomorrow. For example, now Wednesday 10:00 and 07:30
		// on {MONDAY, FRIDAY}: Wednesday 07:30 is past, Thursday is not listed, so the result is
		// Friday 07:30.
		if (!t.isAfter(now)) {
			t = t.plusDays(1);
		}
		// An empty set stops at the first candidate, so the result is the next such time on any
		// day.
		while (!days.isEmpty() && !days.contains(t.getDayOfWeek())) {
			t = t.plusDays(1);
		}
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private boolean enabled(int id) {
		// Re-read from the store on every call, so a waitFor condition sees a later change.
		return Alarms.getAlarm(app, id).enabled;
	}

	/** The host fires the armed alarm at its time. */
	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		// The clock moves to the trigger time before the send, so the code handling the intent
		// sees the moment it was due; idle() then runs what that posts.
		SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
		alarm.operation.send();
		idle();
	}

	@Test
	public void addsRepeatingTimerArmedForItsNextWeekday() {
		addTimer(7, 30, true, 1, 5);
		View row = timers.getChildAt(0);
		assertEquals("07:30", text(row, R.id.timeDisplay));
		assertEquals("周一 周五", text(row, R.id.daysOfWeek));
		assertEquals("开", text(row, R.id.am_pm));

		Cursor c = MainActivity.mDalmeRaSQL.getReadableDatabase().rawQuery("select * from TIMMING", null);
		assertTrue(c.moveToNext());
		assertEquals(SN, c.getString(c.getColumnIndex("SN")));
		assertEquals("07:30", c.getString(c.getColumnIndex("DATE")));
		StringBuilder days = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			days.append(c.getString(c.getColumnIndex("T" + i)));
		}
		// T1 to T7 hold one digit per weekday, Monday first: days 1 and 5 give 1000100.
		assertEquals("1000100", days.toString());
		c.close();

		ShadowAlarmManager.ScheduledAlarm alarm = armed();
		assertEquals(expected(7, 30, Set.of(DayOfWeek.MONDAY, DayOfWeek.FRIDAY)), alarm.triggerAtTime);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(Alarms.ALARM_ALERT_ACTION, intent.getAction());
		byte[] raw = intent.getByteArrayExtra(Alarms.ALARM_RAW_DATA);
		// The Alarm travels marshalled into a byte array. After unmarshall the Parcel must be
		// rewound to 0, or CREATOR would start reading at its end.
		Parcel in = Parcel.obtain();
		in.unmarshall(raw, 0, raw.length);
		in.setDataPosition(0);
		Alarm parcelled = Alarm.CREATOR.createFromParcel(in);
		assertEquals(7, parcelled.hour);
		assertTrue(parcelled.airplaneMode);
	}

	@Test
	public void firingSwitchesPlugNotifiesAndRearmsOrEnds() throws Exception {
		addTimer(8, 0, true, 1, 2, 3, 4, 5, 6, 7);
		ShadowAlarmManager.ScheduledAlarm daily = armed();
		fire(daily);
		// Polled because the switch and the re-arm finish after fire() returns. The re-arm must
		// move past the fired time before the next line compares it.
		waitFor(() -> relay.isOn(SN) && armed() != null && armed().triggerAtTime > daily.triggerAtTime);
		// A daily timer comes back exactly one day on: fired at 08:00, next at 08:00 tomorrow, 86
		// 400 000 ms later.
		assertEquals(daily.triggerAtTime + 24 * 3600 * 1000L, armed().triggerAtTime);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		int id = Alarms.getAlarms(app).get(0).id;
		assertEquals(clock.getString(R.string.alarm_notify_text_on),
				shadowOf(shadowOf(nm).getNotification(id)).getContentText());

		// the host kills the alarm: its notification goes
		Intent killed = new Intent("com.brarilix.alarm.ALARM_KILLED");
		// Addressed explicitly to AlarmReceiver, with the stored alarm itself as the
		// intent.extra.alarm extra.
		killed.setClass(app, AlarmReceiver.class);
		killed.putExtra("intent.extra.alarm", Alarms.getAlarm(app, id));
		app.sendBroadcast(killed);
		waitFor(() -> shadowOf(nm).getAllNotifications().isEmpty());

		timers.getChildAt(0).findViewById(R.id.clock_onoff).performClick(); // the daily one off
		// No weekdays: a one-shot 09:00 timer that switches the plug off. With the daily one off,
		// it is the only alarm left to arm.
		addTimer(9, 0, false);
		ShadowAlarmManager.ScheduledAlarm once = armed();
		assertEquals(expected(9, 0, Set.of()), once.triggerAtTime);
		fire(once);
		int onceId = Alarms.getAlarms(app).get(1).id;
		// After firing, the one-shot turns the plug off and disables itself, leaving nothing
		// armed.
		waitFor(() -> !relay.isOn(SN) && !enabled(onceId));
		assertNull(armed());
	}

	@Test
	public void switchingOffDisarmsAndDeletingAsksFirst() {
		addTimer(7, 30, true, 1);
		CheckBox onoff = (CheckBox) timers.getChildAt(0).findViewById(R.id.clock_onoff);
		assertTrue(onoff.isChecked());
		// Unchecking disarms at once and stores enabled false; the checks below need no looper
		// idling.
		onoff.performClick();
		assertNull(armed());
		assertFalse(Alarms.getAlarms(app).get(0).enabled);

		// A long click opens a confirm dialog; confirming removes both the row and the stored
		// alarm.
		timers.getChildAt(0).performLongClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该定时吗?", ((TextView) ask.findViewById(R.id.customdialog_message)).getText().toString());
		ask.findViewById(R.id.customdialog_confirm_btn).performClick();
		assertEquals(0, timers.getAdapter().getCount());
		assertTrue(Alarms.getAlarms(app).isEmpty());
	}

	@Test
	public void afterRebootPastOneShotIsOffAndNextIsArmed() {
		addTimer(6, 0, false);
		addTimer(7, 0, true, 1, 2, 3, 4, 5, 6, 7);
		int onceId = Alarms.getAlarms(app).get(0).id;
		long once = Alarms.getAlarm(app, onceId).time;
		assertEquals(once, armed().triggerAtTime);

		// the phone was off when the one-shot timer was due
		SystemClock.setCurrentTimeMillis(once + 60000);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> !enabled(onceId));
		// After boot, the daily timer is armed for its next 07:00, counted from the moved clock.
		waitFor(() -> armed() != null && armed().triggerAtTime == expected(7, 0, Set.of()));
	}
}
