/*
 * Decides whether a device needs a workaround by checking the Android API level and the
 * space-stripped device model against fixed values, and falls back to a stored configuration flag
 * otherwise.
 */
package com.norvilia.loveyou.module.publish.compat;

import android.os.Build;
import android.util.Log;

import com.norvilia.loveyou.app.config.PublicConfig;

public class BugFixHelper {

    /**
     * True on API 17 and on the listed device models; otherwise the configured flag decides.
     */
    public static boolean shouldApplyBugFix() {
        Log.i("BugFix", Build.MODEL.replace(" ", ""));
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Spaces are removed before matching, so a model reported as "SM 703" still hits the
            // "SM703" case.
            switch (Build.MODEL.replace(" ", "")) {
                case "YQ601":
                case "SM703":
                case "M353":
                case "锤子T1":
                case "锤子T2":
                    return true;
                default:
                    return PublicConfig.isHasEditedBug();
            }
        }
        return true;
    }
}
