/*
 * Two-half picture message of type 10. Each half is kept as a JSON string and parsed only when
 * asked for. The completion flag, the joined picture's source and the task message id can be set
 * after building, as the halves arrive.
 */
package com.dalriria.leankit.model.message;

import com.dalriria.leankit.model.message.file.IMHalfPiTu;
import com.google.gson.Gson;

/**
 * Two-half picture: each half (JSON of IMHalfPiTu) is shot by one partner; once both are there
 * the message is complete and carries the joined picture.
 */
public class IMPiTuMessage extends IMCustomMessage {
    public static final int TYPE = 10;
    int piTuType;
    String template;
    String text;
    String left;
    String right;
    int isComplete;
    String completeSource;
    String completeImg;
    String taskMsgId;

    public IMPiTuMessage() {
        super(TYPE);
    }

    public IMHalfPiTu leftPiTu() {
        // Each call parses afresh, so the returned half is a new object, and changing it leaves
        // the message unchanged until new JSON is passed to setLeft or setRight.
        return left == null ? null : new Gson().fromJson(left, IMHalfPiTu.class);
    }

    public IMHalfPiTu rightPiTu() {
        return right == null ? null : new Gson().fromJson(right, IMHalfPiTu.class);
    }

    /**
     * Takes the half already as JSON, in the form that leftPiTu parses.
     */
    public void setLeft(String left) {
        this.left = left;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }

    public String getCompleteSource() {
        return completeSource;
    }

    public void setCompleteSource(String completeSource) {
        this.completeSource = completeSource;
    }

    public String getCompleteImg() {
        return completeImg;
    }

    public void setTaskMsgId(String taskMsgId) {
        this.taskMsgId = taskMsgId;
    }
}
