package com.dalriria.config;

import android.util.Log;

/**
 * Log helper of the library. Debug output is written only while {@link #setDebug(boolean)} is on;
 * logAlways writes in any case.
 */
public class Logger {

    private static final String DEFAULT_TAG = "dalriria";
    private static boolean debug = true;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void logDebugTagged(String tag, String msg) {
        d(tag, msg);
    }

    public static void debugLog(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void logAlways(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
