package com.norvilia.loveyou.http;

import org.json.JSONObject;

/**
 * A callback that does nothing unless its hooks are overridden.
 */
public class EmptyResponseCallback extends ResponseCallback {

    @Override
    public void onSuccess() {
    }

    @Override
    public void onSuccessData(JSONObject data) {
    }
}
