package com.dalriria.leankit.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.util.MessageUtils;

/**
 * Base of the chat message types. The stored row (conversation, ids, sender, time, state) travels
 * with the message; the subclass's own fields are its content, kept as JSON in the row.
 */
public abstract class IMCustomMessage implements Parcelable {
    transient Message row;

    protected IMCustomMessage(int messageType) {
        row = new Message();
        row.setMessageType(messageType);
    }

    /** The stored row behind this message (not a copy). */
    public Message getRow() {
        return row;
    }

    public void setRow(Message row) {
        this.row = row;
    }

    public String getConversationId() {
        return row.getConversationId();
    }

    public String getMessageId() {
        return row.getMessageId();
    }

    public String getNativeMessageId() {
        return row.getNativeMessageId();
    }

    public int getMessageType() {
        return row.getMessageType();
    }

    public String getFrom() {
        return row.getFrom();
    }

    public long getTimestamp() {
        return row.getTimestamp() == null ? 0 : row.getTimestamp();
    }

    public Integer getMessageFlag() {
        return row.getMessageFlag();
    }

    /** The content as stored; providers compare it to skip rebinding an unchanged row. */
    public String getExtraStr() {
        return MessageUtils.contentOf(this);
    }

    /** Whether the message may go out now; file messages wait for their upload. */
    public boolean checkCanSend() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + row.getNativeMessageId() + "," + row.getMessageId() + "," + getExtraStr() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(MessageUtils.toMessage(this), flags);
    }

    public static final Creator<IMCustomMessage> CREATOR = new Creator<IMCustomMessage>() {
        @Override
        public IMCustomMessage createFromParcel(Parcel in) {
            return MessageUtils.messageToCustomMessage((Message) in.readParcelable(Message.class.getClassLoader()));
        }

        @Override
        public IMCustomMessage[] newArray(int size) {
            return new IMCustomMessage[size];
        }
    };
}
