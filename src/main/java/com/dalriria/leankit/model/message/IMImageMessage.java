/*
 * Picture message of type 2: an uploadable file plus its format, width and height, sendable once
 * its key is set.
 */
package com.dalriria.leankit.model.message;

public class IMImageMessage extends IMFileMessage {
    public static final int TYPE = 2;
    String format;
    int width;
    int height;

    public IMImageMessage() {
        super(TYPE);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
