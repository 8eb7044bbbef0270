/*
 * Reads and writes the "app_config" preferences file through AppConfig.appContext, so
 * AppConfig.init must come first. getMobile does not use that file and reads the number from
 * UserSession instead.
 */
package com.norvilia.loveyou.app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Older settings API, kept for the screens that still call it.
 */
public class AppConfig2 {

    private static SharedPreferences prefs() {
        return AppConfig.appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static String getMobile() {
        return UserSession.getMobile();
    }

    public static boolean shouldShowPinTuGuide() {
        // Defaults to true, so the guide shows until setShowPinTuGuide(false) has been stored.
        return prefs().getBoolean("show_pintu_guide", true);
    }

    public static void setShowPinTuGuide(boolean show) {
        prefs().edit().putBoolean("show_pintu_guide", show).apply();
    }
}
