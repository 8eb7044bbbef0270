/*
 * Holds one GROUP_CHAT row that links a chatId to a groupId for a uid, together with an Integer
 * status. It passes through a Parcel in a fixed field order that the Parcel constructor and
 * writeToParcel share. GroupChatDao loads rows through the five-argument constructor, which skips
 * Init.initGroupChat, unlike the no-argument and id-only constructors.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "GROUP_CHAT".
 */
public class GroupChat extends BaseBean {

    private Long id;
    private String uid;
    private String chatId;
    private String groupId;
    private Integer status;

    /**
     * Reads id, uid, chatId, groupId and status in the order writeToParcel writes them. A null
     * written by writeValue comes back as null.
     */
    protected GroupChat(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        chatId = in.readString();
        groupId = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public GroupChat() {
        Init.initGroupChat(this);
    }

    /**
     * id is set before Init.initGroupChat runs, so that call sees it.
     */
    public GroupChat(Long id) {
        this.id = id;
        Init.initGroupChat(this);
    }

    /**
     * Does not call Init.initGroupChat, so GroupChatDao gets exactly the column values.
     */
    public GroupChat(Long id, String uid, String chatId, String groupId, Integer status) {
        this.id = id;
        this.uid = uid;
        this.chatId = chatId;
        this.groupId = groupId;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(chatId);
        dest.writeString(groupId);
        dest.writeValue(status);
    }

    public static final Parcelable.Creator<GroupChat> CREATOR = new Parcelable.Creator<GroupChat>() {
        @Override
        public GroupChat createFromParcel(Parcel in) {
            return new GroupChat(in);
        }

        @Override
        public GroupChat[] newArray(int size) {
            return new GroupChat[size];
        }
    };
}
