package com.dalriria.leankit.ui.model;

/**
 * What a row provider is made for: the message type of the rows it draws.
 */
public class UIMessage {
    private final int messageType;

    public UIMessage(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }
}
