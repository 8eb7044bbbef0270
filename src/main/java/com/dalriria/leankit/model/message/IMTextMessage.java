/*
 * Plain text message of type 1; it needs no upload before sending.
 */
package com.dalriria.leankit.model.message;

public class IMTextMessage extends IMCustomMessage {
    public static final int TYPE = 1;
    String text;

    public IMTextMessage() {
        super(TYPE);
    }

    public String getText() {
        return text;
    }
}
