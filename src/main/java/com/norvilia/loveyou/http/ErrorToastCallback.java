package com.norvilia.loveyou.http;

import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Shows the server's message when a call fails. Also carries the older hooks: onComplete() runs as the
 * finish hook, onSuccess(JSONObject) receives the reply.
 */
public class ErrorToastCallback extends ResponseCallback {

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

    public void onComplete() {
    }

    @Override
    public void onError(int code, String message) {
        if (!StringUtils.isEmptyOrNull(message)) {
            ToastUtils.showToast(message);
        }
    }
}
