/*
 * Wraps android.util.Log under the tag AlarmClock and prefixes each message with the current
 * thread id. Because LOGV is false, every logging method returns without output; only formatTime
 * does work, turning epoch milliseconds into a string.
 */
package com.brarilix.alarm;

import java.text.SimpleDateFormat;
import java.util.Date;

class Log {
    public final static String LOGTAG = "AlarmClock";
    
    final static boolean LOGV = false;
    
    static void v(String logMe) {
        if (LOGV) android.util.Log.v(LOGTAG, Thread.currentThread().getId() + " " + logMe);
    }
    
    static void i(String logMe) {
        if (LOGV) android.util.Log.i(LOGTAG, Thread.currentThread().getId() + " " + logMe);
    }
    
    static void e(String logMe) {
        if (LOGV) android.util.Log.e(LOGTAG, Thread.currentThread().getId() + " " + logMe);
    }
    
    static void e(String logMe, Exception ex) {
        if (LOGV) android.util.Log.e(LOGTAG, Thread.currentThread().getId() + " " + logMe, ex);
    }
    
    static void wtf(String logMe) {
        if (LOGV) android.util.Log.wtf(LOGTAG, Thread.currentThread().getId() + " " + logMe);
    }

    /**
     * Formats the given time in milliseconds as a String.
     */
    public static String formatTime(long time) {
        // HH gives a 24-hour hour and aaa appends the AM/PM marker, as in 14:05:09.250 PM; each
        // call builds a new formatter with the default locale and time zone.
        return new SimpleDateFormat("HH:mm:ss.SSS aaa").format(new Date(time));
    }
}
