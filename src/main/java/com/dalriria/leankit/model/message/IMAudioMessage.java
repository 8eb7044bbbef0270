/*
 * Voice message of type 3: an uploadable file with its length in seconds and a read flag, which,
 * unlike the duration, can still be changed after building.
 */
package com.dalriria.leankit.model.message;

public class IMAudioMessage extends IMFileMessage {
    public static final int TYPE = 3;
    /** seconds */
    int duration;
    /** 1 once the receiver has played it */
    int read;

    public IMAudioMessage() {
        super(TYPE);
    }

    public int getDuration() {
        return duration;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
