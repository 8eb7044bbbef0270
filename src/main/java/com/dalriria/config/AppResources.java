package com.dalriria.config;

import android.content.Context;

/**
 * Resource lookup without a Context at hand: reads from the application context handed over at
 * start.
 */
public class AppResources {

    private static Context context;

    public static void init(Context context) {
        AppResources.context = context.getApplicationContext();
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static int getColor(int resId) {
        return context.getResources().getColor(resId);
    }
}
