package com.brarilix.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmInitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        Log.v("AlarmInitReceiver" + action);
		try {
			// goAsync lets the work continue after onReceive returns. The broadcast stays pending
			// until result.finish().
			final PendingResult result = goAsync();
	        //Start the async handler.
	        AsyncHandler.post(new Runnable() {
	            public void run()
	            {
	                // Remove all the expired alarms from the database.
	                Alarms.disableExpiredAlarms(context);
	                
	                // Set the next alert for the audible alarm.
	                Alarms.setNextAlert(context);
	                
	                // Must stay after both database steps, because finishing earlier lets the
	                // process be reclaimed mid-update.
	                result.finish();
	                Log.v("AlarmInitReceiver finished");
	            }
	        });
		} catch (Exception e) {
			android.util.Log.e("error", "AsyncHandler");
		}
    }
}
