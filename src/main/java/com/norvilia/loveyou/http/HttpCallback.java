package com.norvilia.loveyou.http;

import org.json.JSONObject;

/**
 * Older callback style: onComplete() when the call is over, onSuccess(reply), onFailure(code, msg).
 */
public class HttpCallback extends ResponseCallback {

    @Override
    public void onSuccess() {
        onComplete();
    }

    @Override
    public void onSuccessData(JSONObject data) {
        onSuccess(data);
    }

    public void onSuccess(JSONObject data) {
    }

    @Override
    public void onError(int code, String message) {
        onFailure(code, message);
    }

    public void onFailure(int code, String message) {
    }

    public void onComplete() {
    }
}
