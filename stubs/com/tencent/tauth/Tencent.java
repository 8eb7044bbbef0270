/*
 * Stand-in for the QQ Connect SDK's entry point (sign-in through the QQ app, share to QQ), which no registry
 * serves and which needs the QQ app and Tencent's servers: plain stand-in, called members only. There is no
 * QQ app here, so every sign-in and share answers onCancel(), unless a test first calls answerLogin / answerShare.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

    private static JSONObject nextLogin;
    private static JSONObject nextUserInfo;
    private static boolean nextShareDone;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** For tests: the next login answers with this result (openid, access_token, expires_in) and user info. */
    public static void answerLogin(JSONObject loginResult, JSONObject userInfo) {
        nextLogin = loginResult;
        nextUserInfo = userInfo;
    }

    /** For tests: the next share answers as done. */
    public static void answerShare() {
        nextShareDone = true;
    }

    /** The user info set by answerLogin, read once by com.tencent.connect.UserInfo. */
    public static JSONObject takeUserInfo() {
        JSONObject info = nextUserInfo;
        nextUserInfo = null;
        return info;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject result = nextLogin;
        nextLogin = null;
        if (result != null) {
            token.setOpenId(result.optString("openid"));
            token.setAccessToken(result.optString("access_token"), result.optString("expires_in"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) listener.onComplete(result);
                else listener.onCancel();
            }
        });
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final boolean done = nextShareDone;
        nextShareDone = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (done) listener.onComplete(new JSONObject());
                else listener.onCancel();
            }
        });
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, null);
    }

    public QQToken getQQToken() {
        return token;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
