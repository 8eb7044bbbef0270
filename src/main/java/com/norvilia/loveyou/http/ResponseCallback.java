package com.norvilia.loveyou.http;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Callback of every server call. When a request finishes, error or not, onSuccess() runs first (callers
 * close their loading dialogs there); then onSuccessData(reply) when the reply's status is 1 (or the
 * reply has no status: outside services), else onError(status, msg) followed by onStatusData(status, reply).
 * A failed connection or an unreadable reply gives onError(-1, ...).
 */
public abstract class ResponseCallback implements Callback {

    public static final int STATUS_OK = 1;
    public static final int NETWORK_ERROR = -1;

    private boolean callbackOnMain;

    public void setCallbackOnMain(boolean callbackOnMain) {
        this.callbackOnMain = callbackOnMain;
    }

    /** Runs when the request is handed to the network. */
    public void onStart() {
    }

    public abstract void onSuccess();

    public abstract void onSuccessData(JSONObject data);

    public void onError(int code, String message) {
    }

    public void onStatusData(int status, JSONObject data) {
    }

    /** The finish hook: runs onSuccess() once the request is over, before any result is delivered. */
    public void onRequestFinished() {
        deliver(new Runnable() {
            @Override
            public void run() {
                onSuccess();
            }
        });
    }

    @Override
    public void onFailure(Request request, final IOException e) {
        onRequestFinished();
        deliver(new Runnable() {
            @Override
            public void run() {
                onError(NETWORK_ERROR, "网络连接失败");
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException {
        onRequestFinished();
        final boolean ok = response.isSuccessful();
        String read;
        try {
            read = response.body().string();
        } catch (IOException e) {
            // A reply cut off while read is an unreadable reply: dispatch gives onError.
            read = "";
        }
        final String body = read;
        deliver(new Runnable() {
            @Override
            public void run() {
                dispatch(ok, body);
            }
        });
    }

    private void dispatch(boolean ok, String body) {
        JSONObject json = null;
        try {
            if (ok) json = new JSONObject(body);
        } catch (JSONException e) {
            json = null;
        }
        if (json == null) {
            onError(NETWORK_ERROR, "服务器响应异常");
            return;
        }
        if (!json.has("status")) {
            onSuccessData(json);
            return;
        }
        int status = json.optInt("status");
        if (status == STATUS_OK) {
            onSuccessData(json);
        } else {
            onError(status, json.optString("msg"));
            onStatusData(status, json);
        }
    }

    private void deliver(Runnable r) {
        if (callbackOnMain && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }
}
