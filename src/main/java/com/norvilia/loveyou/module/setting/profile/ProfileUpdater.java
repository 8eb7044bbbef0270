/*
 * Sends profile changes to the server through the USER_UPDATE request and passes each outcome to
 * an optional caller callback. updateProfileField wraps one key/value pair in Params and delegates
 * to updateProfile. Both entry points therefore share the same wrapper callback, which logs an
 * analytics event before it forwards the returned data.
 */
package com.norvilia.loveyou.module.setting.profile;

import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;

import org.json.JSONObject;

public class ProfileUpdater {

    /**
     * The callback may be null. Every forwarding branch checks it, so the request still runs and
     * the event is still logged when nobody listens.
     */
    public static void updateProfile(Params params, final ErrorToastCallback callback) {
        HTTP_REQUEST.USER_UPDATE.execute(params, new ErrorToastCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onSuccessData(JSONObject data) {
                // The analytics event fires only on the data-success path, not in onSuccess or
                // onError.
                EventAgent.logEvent("SETTING_CHANGE_PERSON_MESSAGE2");
                if (callback != null) {
                    callback.onSuccessData(data);
                }
            }
        });
    }

    public static void updateProfileField(String key, String value, final ErrorToastCallback callback) {
        Params params = new Params();
        params.put(key, value);
        updateProfile(params, callback);
    }

}
