package com.norvilia.loveyou.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;

/**
 * Intent and activity-state checks, plus which activity is in the foreground.
 */
public class IntentUtils {

    private static WeakReference<Activity> resumed;

    public static void onResume(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void onPause() {
        resumed = null;
    }

    /**
     * The activity last passed to onResume, while no onPause has followed.
     */
    public static Activity getResumedActivity() {
        return resumed == null ? null : resumed.get();
    }

    public static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityAlive(Activity activity) {
        return isActive(activity);
    }

    public static boolean canResolve(Intent intent, PackageManager packageManager) {
        return intent != null && packageManager != null && intent.resolveActivity(packageManager) != null;
    }

    public static boolean isIntentAvailable(Intent intent, PackageManager packageManager) {
        return canResolve(intent, packageManager);
    }
}
