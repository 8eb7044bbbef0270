package com.norvilia.loveyou.utils;

import android.app.Activity;
import android.content.Intent;

import com.norvilia.loveyou.module.login.LoginActivity;

public class LogoutUtils {

    /**
     * Opens the login screen for a user who is logged out; back there asks before leaving the app.
     */
    public static void openLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isOut", true);
        activity.startActivity(intent);
    }
}
