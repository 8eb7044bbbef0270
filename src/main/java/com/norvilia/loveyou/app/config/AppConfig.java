package com.norvilia.loveyou.app.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;

/**
 * Process-wide configuration, set up first thing when the app starts.
 */
public class AppConfig {

    public static Application app;
    public static Context appContext;
    public static String versionName = "";
    public static int versionCode;

    public static void init(Application application) {
        app = application;
        appContext = application.getApplicationContext();
        AppResources.init(appContext);
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
    }

    /**
     * Whether the app talks to a test environment instead of the production one.
     */
    public static boolean isOffline() {
        return false;
    }

    /**
     * The app's folder name on external storage.
     */
    public static String getAppName() {
        return appContext.getString(R.string.app_name);
    }

    public static void setUniqueCode(String uniqueCode) {
        UserSession.prefs().edit().putString("unique_code", uniqueCode).apply();
    }
}
