// Stand-in for com.daemon.compat.DaemonScheduler (keep-alive helper): restarts a service on a repeating alarm.
package com.daemon.compat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class DaemonScheduler {

    /**
     * Starts the service every intervalSeconds, first after one interval.
     */
    public static void schedule(Context context, Class<?> serviceClass, int intervalSeconds) {
        PendingIntent restart = PendingIntent.getService(context, 0, new Intent(context, serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long interval = intervalSeconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval,
                interval, restart);
    }
}
