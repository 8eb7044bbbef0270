/*
 * App-supplied uploader for file messages, called with a non-null message.
 */
package com.dalriria.leankit.engine.upload;

import android.support.annotation.NonNull;

import com.dalriria.leankit.model.message.IMFileMessage;

public interface IMUploadEngine {
    void upload(@NonNull IMFileMessage message);
}
