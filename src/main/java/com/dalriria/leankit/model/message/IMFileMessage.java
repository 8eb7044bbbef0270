package com.dalriria.leankit.model.message;

import android.text.TextUtils;

/**
 * A message carrying a local file that is uploaded before sending; the upload sets its key.
 */
public abstract class IMFileMessage extends IMCustomMessage {
    String source;
    String key;

    protected IMFileMessage(int messageType) {
        super(messageType);
    }

    public String getSource() {
        return source;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean checkCanSend() {
        return !TextUtils.isEmpty(key);
    }
}
