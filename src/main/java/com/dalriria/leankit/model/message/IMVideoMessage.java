/*
 * Video message of type 6: an uploadable video plus a thumbnail with its own local source and
 * upload key, along with the video's width, height and length in seconds.
 */
package com.dalriria.leankit.model.message;

import android.text.TextUtils;

public class IMVideoMessage extends IMFileMessage {
    public static final int TYPE = 6;
    String thumb_source;
    String thumb_key;
    int width;
    int height;
    /** seconds */
    int duration;

    public IMVideoMessage() {
        super(TYPE);
    }

    public String getThumb_source() {
        return thumb_source;
    }

    public String getThumb_key() {
        return thumb_key;
    }

    public void setThumb_key(String thumb_key) {
        this.thumb_key = thumb_key;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    /** Both the video and its thumbnail must be uploaded. */
    @Override
    public boolean checkCanSend() {
        // With the video key set but thumb_key still empty, the message waits; it becomes sendable
        // once setThumb_key stores a non-empty key.
        return super.checkCanSend() && !TextUtils.isEmpty(thumb_key);
    }
}
