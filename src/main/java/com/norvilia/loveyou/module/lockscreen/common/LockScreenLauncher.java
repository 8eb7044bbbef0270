/*
 * Maps the stored lock type to a screen and a label. launch does nothing without a lock password.
 * It opens LockScreen for type 1 and GestureLockScreen for type 2, and ignores any other type.
 * getLockName returns the none label for every value other than 1 or 2.
 */
package com.norvilia.loveyou.module.lockscreen.common;

import android.content.Intent;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.lockscreen.gesture.GestureLockScreen;
import com.norvilia.loveyou.module.lockscreen.number.LockScreen;
import com.norvilia.loveyou.utils.StringUtils;

/**
 * Opens the lock screen of the user's lock type over an activity, once a lock is set.
 */
public class LockScreenLauncher {

    public static final int LOCK_NONE = 0;
    public static final int LOCK_NUMBER = 1;
    public static final int LOCK_GESTURE = 2;

    public static void launch(BaseActivity activity) {
        // An empty or null password counts as no lock, whatever type is stored.
        if (StringUtils.isEmptyOrNull(UserSession.getLockPassword())) {
            return;
        }
        // Type 0 or any unknown type falls through both branches and opens nothing.
        if (UserSession.getLockType() == LOCK_NUMBER) {
            activity.startActivity(new Intent(activity, LockScreen.class));
        } else if (UserSession.getLockType() == LOCK_GESTURE) {
            activity.startActivity(new Intent(activity, GestureLockScreen.class));
        }
    }

    public static String getLockName(int lockType) {
        switch (lockType) {
            case LOCK_NUMBER:
                return AppConfig.appContext.getString(R.string.lock_number);
            case LOCK_GESTURE:
                return AppConfig.appContext.getString(R.string.lock_gesture);
            default:
                return AppConfig.appContext.getString(R.string.lock_none);
        }
    }
}
