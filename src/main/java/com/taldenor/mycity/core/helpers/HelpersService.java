/*
 * Schedules a service to be started repeatedly by AlarmManager, with the first run about 30
 * seconds from now by default.
 */
package com.taldenor.mycity.core.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.joda.time.DateTime;

public final class HelpersService {

//__________________________________________________________________________________________________
// Variable definition
//__________________________________________________________________________________________________

    // DEFAULT_TRIGGER_DELAY = 30s
    final private static int DEFAULT_TRIGGER_DELAY = 30_000;

//==================================================================================================
// Scheduled task
//==================================================================================================

    public static void addScheduledTask(Context context, Class<?> service, long interval) {
        // Uses the 30-second first delay; interval is in milliseconds.
        addScheduledTask(context, service, DEFAULT_TRIGGER_DELAY, interval);
    }

    public static void addScheduledTask(Context context, Class<?> service, long triggerRtcDelay, long interval){
        // Request code 0 and no flags mean every call for the same service class builds an equal
        // PendingIntent, so AlarmManager replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent sender = PendingIntent.getService(context, 0, new Intent(context, service), 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        DateTime trigger = DateTime.now();
        trigger = trigger.plus(triggerRtcDelay);
        // RTC_WAKEUP measures time by the wall clock and wakes the device. Inexact repeating lets
        // the system shift each firing to batch it with others.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, trigger.getMillis(), interval, sender);
    }

//__________________________________________________________________________________________________
// Utility class
//__________________________________________________________________________________________________

    private HelpersService(){}

}
