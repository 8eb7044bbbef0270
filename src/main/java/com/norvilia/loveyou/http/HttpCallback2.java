package com.norvilia.loveyou.http;

import org.json.JSONObject;

/**
 * onFinish() when the call is over, then onSuccess(reply) when it succeeded.
 */
public class HttpCallback2 extends ResponseCallback {

    @Override
    public void onSuccess() {
        onFinish();
    }

    @Override
    public void onSuccessData(JSONObject data) {
        onSuccess(data);
    }

    public void onSuccess(JSONObject data) {
    }

    public void onFinish() {
    }
}
