/*
 * Animated emoji message of type 9, carrying the emoji name and its gif object; it needs no
 * upload, so it can be sent at once.
 */
package com.dalriria.leankit.model.message;

import com.dalriria.leankit.model.message.file.IMGif;

public class IMGifEmojiMessage extends IMCustomMessage {
    public static final int TYPE = 9;
    String gif_name;
    IMGif gif;

    public IMGifEmojiMessage() {
        super(TYPE);
    }

    public String getGif_name() {
        return gif_name;
    }

    public IMGif getGif() {
        return gif;
    }
}
