// Stand-in for the LeanCloud SDK's push service (com.avos.avoscloud.PushService), which no registry
// serves: remembers the activity a push notification opens; no push server is reached.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    static Class<? extends Activity> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
