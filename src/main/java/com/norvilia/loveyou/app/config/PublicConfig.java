package com.norvilia.loveyou.app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the device, shared by every user who logs in on it.
 */
public class PublicConfig {

    private static SharedPreferences prefs() {
        return AppConfig.appContext.getSharedPreferences("public_config", Context.MODE_PRIVATE);
    }

    /**
     * True after a database upgrade, until the history has been loaded again.
     */
    public static boolean isDbUpdate() {
        return prefs().getBoolean("db_update", false);
    }

    public static void setDbUpdate(boolean dbUpdate) {
        prefs().edit().putBoolean("db_update", dbUpdate).apply();
    }

    /**
     * The time of the last incremental sync, sent as the start of the next one.
     */
    public static String getLastDate() {
        return prefs().getString("last_date", "");
    }

    public static void setLastDate(String lastDate) {
        prefs().edit().putString("last_date", lastDate).apply();
    }

    public static String getCountryCode() {
        return prefs().getString("country_code", "");
    }

    public static void setCountryCode(String countryCode) {
        prefs().edit().putString("country_code", countryCode).apply();
    }

    public static boolean isInputRemind() {
        return prefs().getBoolean("input_remind", true);
    }

    public static void setInputRemind(boolean inputRemind) {
        prefs().edit().putBoolean("input_remind", inputRemind).apply();
    }

    public static boolean isHasEditedBug() {
        return prefs().getBoolean("has_edited_bug", false);
    }
}
