/*
 * Schedules one daily-time broadcast alarm for the action "alarm_receiver" in this app's package,
 * set for 20:45:20 local time. schedule cancels any earlier alarm with the same request code and
 * intent, computes the next trigger time, and chooses an AlarmManager call by API level. Only the
 * pre-21 branch repeats every day; the others fire once per schedule call.
 */
package com.norvilia.loveyou.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class AlarmScheduler {

    /**
     * Static state overwritten on every schedule call.
     */
    private static Context appContext;
    private static AlarmManager alarmManager;

    private static long computeTriggerTime() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY,20);
        calendar.set(Calendar.MINUTE,45);
        calendar.set(Calendar.SECOND,20);

        // 如果当前时间已经晚于指定时间, 则指派到第二天
        if(calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // Calendar is lenient by default, so the day after the last day of a month rolls into
            // the first of the next.
            calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
        }
        Log.i("test","getTriggerAtMillis: tick=" + calendar.getTimeInMillis());
        return calendar.getTimeInMillis();
    }

    public static void schedule(Context context){

        appContext = context;
        alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
        final int REQUEST_CODE = 2016;
        Intent intent = new Intent();
        intent.setAction("alarm_receiver");
        intent.setPackage(appContext.getPackageName());
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent. The same request code
        // 2016 and intent let the cancel below remove an earlier alarm.
        final PendingIntent pendingIntent =PendingIntent.getBroadcast(appContext, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        final long triggerAtMillis = computeTriggerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(triggerAtMillis);
        Log.i("test","alarm init~"
                +" year="+calendar.get(Calendar.YEAR)
                +",month="+calendar.get(Calendar.MONTH)
                +",day="+calendar.get(Calendar.DAY_OF_MONTH)
                +",hour="+calendar.get(Calendar.HOUR_OF_DAY)
                +",minute="+calendar.get(Calendar.MINUTE)
                +",second="+calendar.get(Calendar.SECOND));

        if (Build.VERSION.SDK_INT >= 23) {//6.0系统
            // API 23 and later: fires at the exact time even while the device is idle.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }else if (Build.VERSION.SDK_INT >= 21) {//5.0系统
            // API 21 to 22: an alarm-clock alarm, with the same intent also passed as the show
            // intent.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, pendingIntent), pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
        }

    }

}
