package com.dalriria.leankit.model.message;

/**
 * A couple task card: the task type, its text and its media (JSON of IMCardMedia).
 */
public class IMCardMessage extends IMCustomMessage {
    public static final int TYPE = 8;
    int cardType;
    int taskType;
    String content;
    String card_media;
    String taskMsgId;

    public IMCardMessage() {
        super(TYPE);
    }

    public String getCard_media() {
        return card_media;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getContent() {
        return content;
    }

    public String getTaskMsgId() {
        return taskMsgId;
    }

    public void setTaskMsgId(String taskMsgId) {
        this.taskMsgId = taskMsgId;
    }
}
