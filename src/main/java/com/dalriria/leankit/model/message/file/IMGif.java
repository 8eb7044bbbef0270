/*
 * Holds the storage key of a gif, with one getter and setter.
 */
package com.dalriria.leankit.model.message.file;

public class IMGif {
    String gifKey;

    public String getGifKey() {
        return gifKey;
    }

    public void setGifKey(String gifKey) {
        this.gifKey = gifKey;
    }
}
