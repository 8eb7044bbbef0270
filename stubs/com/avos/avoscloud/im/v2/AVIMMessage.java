// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), which no registry serves: a message with a text content; the server gives it its id and time.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    String content;
    String conversationId;
    String from;
    String messageId;
    long timestamp;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    AVIMMessage copy() {
        AVIMMessage m = new AVIMMessage();
        m.content = content;
        m.conversationId = conversationId;
        m.from = from;
        m.messageId = messageId;
        m.timestamp = timestamp;
        return m;
    }

    @Override
    public String toString() {
        return "AVIMMessage{id=" + messageId + ", conv=" + conversationId + ", from=" + from + ", content=" + content + "}";
    }
}
