/*
 * Receives an upload's response code, messages, and error, success or warning outcomes as separate
 * calls.
 */
package com.norvilia.loveyou.module.publish.upload.callback;

public interface UploadCallback{
    void onCode(int responseCode);
    void onMessage(String message);

    void onError(String error);
    void onSuccess(String json);
    void onWarning(String warning);
}
