// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which no registry serves: keeps the app
// context and keys given at start-up; no LeanCloud server is reached.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    static Context applicationContext;
    static String applicationId;

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext();
        applicationId = appId;
    }
}
