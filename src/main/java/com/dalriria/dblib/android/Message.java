/*
 * Holds one chat message in nullable boxed fields with getters and setters, and lets it travel
 * through an Android Parcel. writeToParcel and the Parcel constructor handle all seventeen fields
 * in one fixed order, and CREATOR connects them for the framework, so a new field must sit at the
 * same position in both. The no-argument and id-only constructors fill defaults through
 * Init.initMessage. The full constructor and the Parcel constructor keep every value exactly as
 * given.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

public class Message extends BaseBean {

    /**
     * Stays null after the no-argument constructor, because Init.initMessage never sets it.
     */
    private Long id;
    /**
     * uid
     */
    private String uid;
    /**
     * 消息类型
     */
    private Integer messageType;
    /**
     * 会话ID
     */
    private String conversationId;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息的uid
     */
    private String from;
    /**
     * 消息发送或接收 显示的时间
     */
    private Long timestamp;
    /**
     * 消息回执的时间
     */
    private Long receiptTimestamp;
    /**
     * 消息唯一ID
     */
    private String messageId;
    /**
     * 消息本地ID
     */
    private String nativeMessageId;
    /**
     * 消息TOKEN
     */
    private String uniqueToken;
    /**
     * 消息当前状态
     */
    private Integer status;
    /**
     * 消息为收件还是发件
     */
    private Integer ioType;
    /**
     * 是否已读
     */
    private Integer readStatus;
    /**
     * 消息标记状态
     */
    private Integer messageFlag;
    /**
     * 是否隐藏
     */
    private Integer hide;
    /**
     * 收到的消息的状态
     */
    private Integer receiveStatus;
    /**
     * Reads the fields in the same order writeToParcel wrote them; reading out of order would
     * shift every later value into the wrong field. readValue restores a null boxed number as
     * null, and readString does the same for strings.
     */
    protected Message(Parcel in) {
        // readValue needs a class loader to rebuild the value, and the boxed Long and Integer
        // values come back as those same types.
        id=(Long)in.readValue(Long.class.getClassLoader());
        uid=in.readString();
        messageType=(Integer)in.readValue(Integer.class.getClassLoader());
        conversationId=in.readString();
        content=in.readString();
        from=in.readString();
        timestamp=(Long)in.readValue(Long.class.getClassLoader());
        receiptTimestamp=(Long)in.readValue(Long.class.getClassLoader());
        messageId=in.readString();
        nativeMessageId=in.readString();
        uniqueToken=in.readString();
        status=(Integer)in.readValue(Integer.class.getClassLoader());
        ioType=(Integer)in.readValue(Integer.class.getClassLoader());
        readStatus=(Integer)in.readValue(Integer.class.getClassLoader());
        messageFlag=(Integer)in.readValue(Integer.class.getClassLoader());
        hide=(Integer)in.readValue(Integer.class.getClassLoader());
        receiveStatus=(Integer)in.readValue(Integer.class.getClassLoader());

    }



    /**
     * Init.initMessage sets uid, status, nativeMessageId, timestamp and readStatus, plus zero for
     * messageType, receiptTimestamp, ioType, hide and receiveStatus; content, conversationId,
     * from, messageId, uniqueToken and messageFlag stay null.
     */
    public Message() {
        Init.initMessage(this);
    }

    /**
     * The id is set before initMessage, which does not touch id, so the given id survives the
     * defaults.
     */
    public Message(Long id) {
        this.id = id;
        Init.initMessage(this);

    }

    /**
     * No Init call here, so every argument, null included, is kept as passed; no fresh
     * nativeMessageId or timestamp is generated.
     */
    public Message(Long id, String uid, Integer messageType, String conversationId, String content, String from, Long timestamp, Long receiptTimestamp, String messageId, String nativeMessageId, String uniqueToken, Integer status, Integer ioType, Integer readStatus, Integer messageFlag, Integer hide, Integer receiveStatus) {
        this.id = id;
        this.uid = uid;
        this.messageType = messageType;
        this.conversationId = conversationId;
        this.content = content;
        this.from = from;
        this.timestamp = timestamp;
        this.receiptTimestamp = receiptTimestamp;
        this.messageId = messageId;
        this.nativeMessageId = nativeMessageId;
        this.uniqueToken = uniqueToken;
        this.status = status;
        this.ioType = ioType;
        this.readStatus = readStatus;
        this.messageFlag = messageFlag;
        this.hide = hide;
        this.receiveStatus = receiveStatus;
    }

    public String getContent() {
        return content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public Integer getHide() {
        return hide;
    }

    public Long getId() {
        return id;
    }

    public Integer getIoType() {
        return ioType;
    }

    public Integer getMessageFlag() {
        return messageFlag;
    }

    public String getMessageId() {
        return messageId;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public String getNativeMessageId() {
        return nativeMessageId;
    }

    public Integer getReadStatus() {
        return readStatus;
    }

    public Long getReceiptTimestamp() {
        return receiptTimestamp;
    }

    public Integer getReceiveStatus() {
        return receiveStatus;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getUid() {
        return uid;
    }

    public String getUniqueToken() {
        return uniqueToken;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setHide(Integer hide) {
        this.hide = hide;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIoType(Integer ioType) {
        this.ioType = ioType;
    }

    public void setMessageFlag(Integer messageFlag) {
        this.messageFlag = messageFlag;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public void setNativeMessageId(String nativeMessageId) {
        this.nativeMessageId = nativeMessageId;
    }

    public void setReadStatus(Integer readStatus) {
        this.readStatus = readStatus;
    }

    public void setReceiptTimestamp(Long receiptTimestamp) {
        this.receiptTimestamp = receiptTimestamp;
    }

    public void setReceiveStatus(Integer receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUniqueToken(String uniqueToken) {
        this.uniqueToken = uniqueToken;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed number with its type, so a null id or status is written and
        // later read back as null.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeValue(messageType);
        dest.writeString( conversationId);
        dest.writeString(content);
        dest.writeString( from);
        dest.writeValue(timestamp);
        dest.writeValue(receiptTimestamp);
        dest.writeString(messageId);
        dest.writeString( nativeMessageId);
        dest.writeString( uniqueToken);
        dest.writeValue(status);
        dest.writeValue( ioType);
        dest.writeValue(readStatus);
        dest.writeValue( messageFlag);
        dest.writeValue(hide);
        dest.writeValue(receiveStatus);
    }
    /**
     * Android finds this public static field by the name CREATOR and uses it to rebuild Message
     * objects from a Parcel.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new Message[size];
        }
    };
}
