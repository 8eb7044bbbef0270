package com.dalriria.leankit.model.message;

/**
 * Read receipt: tells the sender that its message {@code msgId} was read. Stored hidden.
 */
public class IMReadCallBackMessage extends IMCustomMessage {
    public static final int TYPE = 7;
    String msgId;
    Integer msgType;

    public IMReadCallBackMessage() {
        super(TYPE);
    }

    public String getMsgId() {
        return msgId;
    }
}
