/*
 * Starts and stops a repeating alarm that launches a given Service class. The repeat period is a
 * millisecond string stored in Prefs under getPeriodKey(). The other getters return the preference
 * key names, so callers share one spelling for each key.
 */
package com.dorlelor.adsdk.c;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class RefreshScheduler {
    public RefreshScheduler() {
    }

    public static void schedule(Context context,
                                Class<?> serviceClass) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with an Intent for serviceClass identifies the alarm. cancel builds the
        // same pair so that its PendingIntent matches, and scheduling again replaces the earlier
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context, serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake a sleeping device. The first run is 500 ms from now, and
        // a non-numeric stored period throws NumberFormatException here.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 500L,
                Long.parseLong(Prefs.getString(context,
                        getPeriodKey(),
                        getDefaultPeriod())),
                pendingIntent);
    }

    public static void cancel(Context context,
                               Class<?> serviceClass) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .cancel(PendingIntent.getService(context, 0, new Intent(
                        context, serviceClass),
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }

    // ps_service_period
    public static String getPeriodKey() {
        return "ps_service_period";
    }

    // 10800000
    public static String getDefaultPeriod() {
        // Default repeat interval, in milliseconds, used when no period is stored.
        return "10800000";
    }

    // delayTime
    public static String getDelayKey() {
        return "delayTime";
    }

    //ps_service_lasttiem
    public static String getLastTimeKey() {
        return "ps_service_lasttiem";
    }
}
