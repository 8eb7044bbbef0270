// Stand-in for the LeanCloud SDK's logger (com.avos.avoscloud.LogUtil), which no registry serves.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
    public static class log {
        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
