/*
 * Holds one group message as a bean of nullable boxed fields and passes it between Android
 * components as a Parcelable. The no-arg and id constructors hand the new object to
 * Init.initGroupMsg; the all-fields and Parcel constructors set fields directly without that call.
 * isUnRead compares local_read_status with Init.UNREAD. The Parcel constructor and writeToParcel
 * must visit the fields in one order with matching read and write calls, because a parcel holds
 * values by position only.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "GROUP_MSG".
 */
public class GroupMsg extends BaseBean {

    /**
     * Row key. It is boxed so that null can mean the message has no stored key yet.
     */
    private Long id;
    private String uid;
    private String groupId;
    private String groupMsgId;
    private Integer effectTime;
    private String senderUid;
    private String groupName;
    private Integer status;
    private Integer type;
    private Long showTimestamp;
    private String message;
    private Integer source;
    /**
     * The field isUnRead reads; the getter and setter keep this name exactly.
     */
    private Integer local_read_status;
    /**
     * A Boolean, so three states exist: true, false and null. writeValue and readValue carry all
     * three across a parcel.
     */
    private Boolean updateRead;
    private Long nodeTimestamp;

    /**
     * Reads in exactly the order writeToParcel wrote. A mismatch shifts values into the wrong
     * fields and can throw ClassCastException on a cast. It never calls Init.initGroupMsg.
     */
    protected GroupMsg(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        groupId = in.readString();
        groupMsgId = in.readString();
        effectTime = (Integer) in.readValue(Integer.class.getClassLoader());
        senderUid = in.readString();
        groupName = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        showTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        message = in.readString();
        source = (Integer) in.readValue(Integer.class.getClassLoader());
        local_read_status = (Integer) in.readValue(Integer.class.getClassLoader());
        updateRead = (Boolean) in.readValue(Boolean.class.getClassLoader());
        nodeTimestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    public GroupMsg() {
        // The effect of Init.initGroupMsg lies outside this class. It runs after the field
        // defaults, so its values are the ones the caller sees.
        Init.initGroupMsg(this);
    }

    public GroupMsg(Long id) {
        // The id is set before Init.initGroupMsg runs, so that call can see it.
        this.id = id;
        Init.initGroupMsg(this);
    }

    /**
     * Sets every field as given and skips Init.initGroupMsg, so nulls passed in stay null.
     */
    public GroupMsg(Long id, String uid, String groupId, String groupMsgId, Integer effectTime, String senderUid, String groupName, Integer status, Integer type, Long showTimestamp, String message, Integer source, Integer local_read_status, Boolean updateRead, Long nodeTimestamp) {
        this.id = id;
        this.uid = uid;
        this.groupId = groupId;
        this.groupMsgId = groupMsgId;
        this.effectTime = effectTime;
        this.senderUid = senderUid;
        this.groupName = groupName;
        this.status = status;
        this.type = type;
        this.showTimestamp = showTimestamp;
        this.message = message;
        this.source = source;
        this.local_read_status = local_read_status;
        this.updateRead = updateRead;
        this.nodeTimestamp = nodeTimestamp;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupMsgId() {
        return groupMsgId;
    }

    public void setGroupMsgId(String groupMsgId) {
        this.groupMsgId = groupMsgId;
    }

    public Integer getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Integer effectTime) {
        this.effectTime = effectTime;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(Long showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getLocal_read_status() {
        return local_read_status;
    }

    public void setLocal_read_status(Integer local_read_status) {
        this.local_read_status = local_read_status;
    }

    public Boolean getUpdateRead() {
        return updateRead;
    }

    public void setUpdateRead(Boolean updateRead) {
        this.updateRead = updateRead;
    }

    public Long getNodeTimestamp() {
        return nodeTimestamp;
    }

    public void setNodeTimestamp(Long nodeTimestamp) {
        this.nodeTimestamp = nodeTimestamp;
    }

    public boolean isUnRead() {
        // A null status counts as not unread, and the null check keeps that case out of the
        // comparison. Only a status equal to Init.UNREAD gives true.
        return local_read_status != null && local_read_status == Init.UNREAD;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor. writeValue tags each
        // boxed value, so nulls survive. A new field must go in at the same position on both
        // sides.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(groupId);
        dest.writeString(groupMsgId);
        dest.writeValue(effectTime);
        dest.writeString(senderUid);
        dest.writeString(groupName);
        dest.writeValue(status);
        dest.writeValue(type);
        dest.writeValue(showTimestamp);
        dest.writeString(message);
        dest.writeValue(source);
        dest.writeValue(local_read_status);
        dest.writeValue(updateRead);
        dest.writeValue(nodeTimestamp);
    }

    /**
     * The platform looks up this public static field by name to rebuild GroupMsg objects from a
     * parcel.
     */
    public static final Parcelable.Creator<GroupMsg> CREATOR = new Parcelable.Creator<GroupMsg>() {
        @Override
        public GroupMsg createFromParcel(Parcel in) {
            return new GroupMsg(in);
        }

        @Override
        public GroupMsg[] newArray(int size) {
            // The returned array holds only nulls; the caller fills it.
            return new GroupMsg[size];
        }
    };
}
