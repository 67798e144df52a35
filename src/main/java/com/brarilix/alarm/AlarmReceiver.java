/*
 * Handles alarm broadcasts off the main thread: onReceive calls goAsync and posts the work to
 * AsyncHandler, which runs handleIntent and then finishes the pending result. A killed-alarm
 * broadcast cancels that alarm's notification. An alert broadcast rebuilds the Alarm from parcel
 * bytes, disables it or schedules the next alert, drops it if stale, sends a UDP command through
 * MainActivity's static objects when they exist, and posts a notification keyed by the alarm id.
 */
package com.brarilix.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import cn.torritix.wifi.MainActivity;
import cn.torritix.wifi.R;
import cn.dalmera.function.SendMessageInfo;

public class AlarmReceiver extends BroadcastReceiver
{
 	// Alarms that fired longer ago than this are ignored.
    private static final int STALE_WINDOW = 30 * 60 * 1000;

    @SuppressLint("NewApi")
	@Override public void onReceive(final Context context, final Intent intent)
    {
        // Keep the broadcast alive until the async task finishes.
        final PendingResult result = goAsync();

        // Kick off an async operation to handle the intent.
        AsyncHandler.post(new Runnable()
        {
            @SuppressLint("NewApi")
			@Override public void run() {
            	handleIntent(context, intent);
            	// finish comes after handleIntent because the system treats the broadcast as done
            	// once it is called.
            	result.finish();
            }
        });
    }

    private void handleIntent(Context context, Intent intent) {
		Log.i("AlarmReceiver-->handleIntent()");
        if ("com.brarilix.alarm.ALARM_KILLED".equals(intent.getAction())) {
        	Log.e("______Alarms.ALARM_KILLED");
            // The alarm has been killed, update the notification.
            updateNotification(context, (Alarm)intent.getParcelableExtra("intent.extra.alarm"), 3);
        } 
        else if ("com.brarilix.alarm.ALARM_ALERT".equals(intent.getAction())) {
        	Alarm alarm = null;
            // The alarm arrives as raw parcel bytes; unmarshal it here.
            final byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
            if (data != null) {
                Parcel in = Parcel.obtain();
                in.unmarshall(data, 0, data.length);
                // Rewinds to the start after unmarshalling; otherwise createFromParcel would begin
                // reading at the end of the data.
                in.setDataPosition(0);
                alarm = Alarm.CREATOR.createFromParcel(in);
                in.recycle();
            }
            if (alarm == null) {
                Log.wtf("Failed to parse the alarm from the intent");
                // Make sure we set the next alert if needed.
                Alarms.setNextAlert(context);
                return;
            }
            // Disable this alarm if it does not repeat.
            if (!alarm.daysOfWeek.isRepeatSet())
                Alarms.enableAlarm(context, alarm.id, false);
            else
                Alarms.setNextAlert(context);
            // Filter out stale alarms.
            long now = System.currentTimeMillis();
            Log.e("onReceive()-->alarm.time = " + alarm.time);
            // formatTime runs on every alert even though Log.v prints nothing, because the
            // argument is built before the call.
            Log.v("Recevied alarm set for " + Log.formatTime(alarm.time));
            // The disable or next-alert step above runs before this check, so a stale alarm still
            // updates the schedule. Example: an alarm for 10:00 that arrives at 10:31 is ignored,
            // while one arriving at 10:29 goes on.
            if (now > alarm.time + STALE_WINDOW) {
                Log.v("Ignoring stale alarm");
                return;
            }
            // When either static field is null, no message is sent, but the notification is still
            // posted.
            if (MainActivity.mDalmeRaUDP != null && MainActivity.mButtonList != null) {
            	if (alarm.airplaneMode) {
            		// The two branches differ only in the fixed command string, which is picked by
            		// the alarm's airplaneMode flag.
            		MainActivity.mDalmeRaUDP.sendMessage(new SendMessageInfo(MainActivity.mButtonList.getSN(), "00008000020000", MainActivity.MYHOME_HOST, MainActivity.MYHOME_PORT));
            	} else {
            		MainActivity.mDalmeRaUDP.sendMessage(new SendMessageInfo(MainActivity.mButtonList.getSN(), "00008000020001", MainActivity.MYHOME_HOST, MainActivity.MYHOME_PORT));
            	}
			}
            
            Intent main = new Intent();
            // Using alarm.id as the request code keeps a separate PendingIntent for each alarm.
            PendingIntent newPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), alarm.id,
            		main, 0);
     
            String notificationTitle = context.getString(R.string.alarm_list_title);
            int notificationIcon = alarm.airplaneMode? R.drawable.ic_stat_airplane_mode_on : R.drawable.ic_stat_airplane_mode_off;
            Notification n = new Notification(notificationIcon, notificationTitle, alarm.time);
            String notification_content_text = context.getString(alarm.airplaneMode ? R.string.alarm_notify_text_on : R.string.alarm_notify_text_off);
            n.setLatestEventInfo(context,
            		notificationTitle,
            		notification_content_text,
                    newPendingIntent);
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager nm = getNotificationManager(context);
            // Posting under alarm.id replaces any earlier notification for the same alarm, and
            // updateNotification cancels it by that same id.
            nm.notify(alarm.id, n);
        } else {
            Log.e("______Unknown intent, bail.");
        }
	}
    
	private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    private void updateNotification(Context context, Alarm alarm, int timeout)
    {
        NotificationManager nm = getNotificationManager(context);
        // If the alarm is null, there is nothing to cancel.
        if (alarm == null) {
            Log.v("Cannot update notification for killer callback");
            return;
        }
        // Remove the notification.
        nm.cancel(alarm.id);
    }
}
