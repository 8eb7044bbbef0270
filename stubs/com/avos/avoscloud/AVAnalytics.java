// Stand-in for the LeanCloud SDK's analytics (com.avos.avoscloud.AVAnalytics), which no registry
// serves: analytics calls do nothing.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;

public class AVAnalytics {
    public static void enableCrashReport(Context context, boolean enable) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void trackAppOpened(Intent intent) {
    }
}
