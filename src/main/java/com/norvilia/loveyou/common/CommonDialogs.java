/*
 * Forwards to LoadingDialog, which needs an Activity, so a caller that only has a Context can use
 * the same popup.
 */
package com.norvilia.loveyou.common;

import android.app.Activity;
import android.content.Context;

/**
 * Loading popup for callers holding a Context; shown by LoadingDialog.
 */
public class CommonDialogs {

    public static void showLoading(Context context, String message) {
        // The short form always passes focusable as false.
        showLoading(context, message, false);
    }

    public static void showLoading(Context context, String message, boolean focusable) {
        // A context that is not an Activity, such as the application context, shows nothing and
        // raises no error.
        if (context instanceof Activity) {
            LoadingDialog.showLoading((Activity) context, message, focusable);
        }
    }

    public static void dismissLoading() {
        LoadingDialog.dismissLoading();
    }
}
