package com.norvilia.loveyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive has no body, so any broadcast delivered here has no effect.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static int requestCode = 10000;
    private static String defaultTitle = "黑凤梨";
    private static String defaultBody = "宝宝乖，宝宝快来写心情...  ≧ω≦";


    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
