/*
 * Static store for the timers, plus the rule that schedules them. Each public change opens the
 * database through DalmeRaSQL, writes, closes it, and then calls setNextAlert. setNextAlert
 * rereads every row, moves repeating timers whose time has passed on to their next day, and arms
 * one AlarmManager broadcast to AlarmReceiver for the soonest enabled time. That broadcast carries
 * the Alarm as marshalled Parcel bytes. Because the same request code and intent are reused with
 * FLAG_UPDATE_CURRENT, each call replaces the alert armed before it.
 */
package com.brarilix.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import cn.dalmera.function.DalmeRaSQL;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timers, kept in table TIMMING (ID, SN, DATE as HH:mm, T1 to T7 for Monday to Sunday as 1 or
 * 0, OTHER as {"enabled":…,"on":…,"time":…}), and the AlarmManager alert for the soonest one.
 */
public class Alarms {
    public static final String ALARM_ALERT_ACTION = "com.brarilix.alarm.ALARM_ALERT";
    public static final String ALARM_RAW_DATA = "intent.extra.alarm_raw";

    /**
     * Each call creates a new helper and database handle; callers must close the database.
     */
    private static SQLiteDatabase open(Context context) {
        return new DalmeRaSQL(context, "database", 2).getWritableDatabase();
    }

    public static List<Alarm> getAlarms(Context context) {
        List<Alarm> alarms = new ArrayList<Alarm>();
        SQLiteDatabase db = open(context);
        // DATE is zero-padded HH:mm, so text order is time-of-day order.
        Cursor c = db.rawQuery("select * from TIMMING order by DATE", null);
        while (c.moveToNext()) {
            alarms.add(read(c));
        }
        c.close();
        db.close();
        return alarms;
    }

    public static Alarm getAlarm(Context context, int id) {
        Alarm alarm = null;
        SQLiteDatabase db = open(context);
        Cursor c = db.rawQuery("select * from TIMMING where ID=?", new String[] { id + "" });
        if (c.moveToNext()) {
            alarm = read(c);
        }
        c.close();
        db.close();
        return alarm;
    }

    private static Alarm read(Cursor c) {
        Alarm alarm = new Alarm();
        alarm.id = c.getInt(c.getColumnIndex("ID"));
        alarm.sn = c.getString(c.getColumnIndex("SN"));
        // DATE must have the HH:mm form; "07:05" splits into 7 and 5, and any other form makes
        // this line throw.
        String[] date = c.getString(c.getColumnIndex("DATE")).split(":");
        alarm.hour = Integer.parseInt(date[0]);
        alarm.minutes = Integer.parseInt(date[1]);
        for (int i = 0; i < 7; i++) {
            // Only the text "1" counts as a set day.
            alarm.daysOfWeek.set(i, "1".equals(c.getString(c.getColumnIndex("T" + (i + 1)))));
        }
        try {
            JSONObject other = new JSONObject(c.getString(c.getColumnIndex("OTHER")));
            alarm.enabled = other.getBoolean("enabled");
            alarm.airplaneMode = other.getBoolean("on");
            alarm.time = other.getLong("time");
        } catch (JSONException e) {
            alarm.enabled = false;
        }
        return alarm;
    }

    private static ContentValues values(Alarm alarm) {
        ContentValues values = new ContentValues();
        // ID is not written, so insert lets the database assign it and update leaves it unchanged.
        values.put("SN", alarm.sn);
        values.put("DATE", String.format("%02d:%02d", alarm.hour, alarm.minutes));
        for (int i = 0; i < 7; i++) {
            values.put("T" + (i + 1), alarm.daysOfWeek.isSet(i) ? "1" : "0");
        }
        JSONObject other = new JSONObject();
        try {
            other.put("enabled", alarm.enabled);
            other.put("on", alarm.airplaneMode);
            other.put("time", alarm.time);
        } catch (JSONException e) {
        }
        values.put("OTHER", other.toString());
        return values;
    }

    private static void save(Context context, Alarm alarm) {
        SQLiteDatabase db = open(context);
        // Rows are matched by ID, so an Alarm whose id is not in the table updates nothing.
        db.update("TIMMING", values(alarm), "ID=?", new String[] { alarm.id + "" });
        db.close();
    }

    /**
     * Stores a new timer, enabled, and arms the soonest one.
     */
    public static void addAlarm(Context context, Alarm alarm) {
        // New timers are always stored enabled, whatever the caller set.
        alarm.enabled = true;
        alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
        SQLiteDatabase db = open(context);
        // insert returns the new row ID, or -1 on failure.
        alarm.id = (int) db.insert("TIMMING", null, values(alarm));
        db.close();
        setNextAlert(context);
    }

    public static void deleteAlarm(Context context, int id) {
        SQLiteDatabase db = open(context);
        db.delete("TIMMING", "ID=?", new String[] { id + "" });
        db.close();
        setNextAlert(context);
    }

    /**
     * Switches a timer on, from now, or off, and arms the soonest one.
     */
    public static void enableAlarm(Context context, int id, boolean enabled) {
        Alarm alarm = getAlarm(context, id);
        if (alarm != null) {
            alarm.enabled = enabled;
            if (enabled) {
                alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
            }
            save(context, alarm);
        }
        // Re-arms the alert even when no row had this id.
        setNextAlert(context);
    }

    /**
     * Switches off one-shot timers whose time has passed.
     */
    public static void disableExpiredAlarms(Context context) {
        long now = System.currentTimeMillis();
        for (Alarm alarm : getAlarms(context)) {
            // Repeating timers are left alone here; setNextAlert moves them on instead.
            if (alarm.enabled && !alarm.daysOfWeek.isRepeatSet() && alarm.time < now) {
                alarm.enabled = false;
                save(context, alarm);
            }
        }
    }

    /**
     * Arms AlarmManager for the soonest enabled timer, or disarms it when none is enabled.
     * Repeating timers are moved on to their next day first.
     */
    public static void setNextAlert(Context context) {
        long now = System.currentTimeMillis();
        Alarm next = null;
        for (Alarm alarm : getAlarms(context)) {
            if (!alarm.enabled) {
                continue;
            }
            // Only repeating timers are advanced. A one-shot timer whose time has passed keeps
            // that time and is skipped below.
            if (alarm.daysOfWeek.isRepeatSet() && alarm.time <= now) {
                alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
                save(context, alarm);
            }
            // The time must be strictly after now. When two times are equal, the timer that comes
            // first in DATE order is kept.
            if (alarm.time > now && (next == null || alarm.time < next.time)) {
                next = alarm;
            }
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        intent.setClass(context, AlarmReceiver.class);
        if (next == null) {
            // This PendingIntent matches the armed one because extras take no part in intent
            // matching.
            am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            Log.v("Alarms.setNextAlert: none enabled");
            return;
        }
        // The Alarm travels as raw parcel bytes, read back by AlarmReceiver.
        Parcel out = Parcel.obtain();
        next.writeToParcel(out, 0);
        out.setDataPosition(0);
        // The receiver must unmarshall these bytes using Alarm's field order.
        intent.putExtra(ALARM_RAW_DATA, out.marshall());
        out.recycle();
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
        am.set(AlarmManager.RTC_WAKEUP, next.time, sender);
        Log.v("Alarms.setNextAlert: " + Log.formatTime(next.time));
    }

    /**
     * The next time after now at hour:minute on one of the days, or on any day when none is set.
     */
    public static long calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
        Calendar c = Calendar.getInstance();
        long now = System.currentTimeMillis();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Uses today at that time if it is still ahead, otherwise tomorrow. At 08:30, asking for
        // 08:00 gives 08:00 tomorrow.
        if (c.getTimeInMillis() <= now) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Counts from the day chosen above. If that day is a Saturday and only Monday is set, the
        // result is 2, which moves the date to Monday. With no days set the result is -1, so no
        // shift is applied.
        int addDays = daysOfWeek.getNextAlarm(c);
        if (addDays > 0) {
            // Adds whole days and rolls over month and year ends.
            c.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return c.getTimeInMillis();
    }
}
