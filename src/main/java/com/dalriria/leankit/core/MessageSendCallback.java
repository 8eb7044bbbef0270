package com.dalriria.leankit.core;

import com.avos.avoscloud.im.v2.AVIMException;
import com.dalriria.dblib.android.Message;

public interface MessageSendCallback {
    /** The stored row: sent, or (for a file still uploading) queued. */
    void onSuccess(Message message);

    void onFailure(AVIMException e);
}
