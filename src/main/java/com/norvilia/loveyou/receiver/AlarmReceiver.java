/*
 * Posts the daily reminder notification, whose tap opens the splash screen, then hands the
 * application context to AlarmScheduler to arm the next alarm.
 */
package com.norvilia.loveyou.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.welcome.SplashActivity;
import com.norvilia.loveyou.utils.AlarmScheduler;

/**
 * The daily reminder: shows the default title and body, opening the app on tap, and arms the
 * alarm for the next day.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Serves as both the PendingIntent request code and the notification id, so each reminder
     * replaces the previous one instead of stacking.
     */
    private static int requestCode = 10000;
    private static String defaultTitle = "黑凤梨";
    private static String defaultBody = "宝宝乖，宝宝快来写心情...  ≧ω≦";


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, SplashActivity.class);
        // Needed because the activity is started from a receiver context rather than from an
        // activity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, open, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the reminder once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(defaultTitle).setContentText(defaultBody).setTicker(defaultBody)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(requestCode, builder.build());
        // Re-arming on every delivery keeps the daily chain going; the application context
        // outlives this short-lived receiver.
        AlarmScheduler.schedule(context.getApplicationContext());
    }

}
