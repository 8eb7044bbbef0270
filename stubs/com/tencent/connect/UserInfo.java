/*
 * Stand-in for the QQ Connect SDK's user-info call (Tencent's server can't be reached): plain stand-in. It
 * answers the info a test set with Tencent.answerLogin, else onError.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject info = token.getOpenId() == null ? null : Tencent.takeUserInfo();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (info != null) listener.onComplete(info);
                else listener.onError(new UiError(100030, "unauthorised", null));
            }
        });
    }
}
