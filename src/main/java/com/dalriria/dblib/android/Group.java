/*
 * Holds one row of the GROUPS table as boxed fields, any of which may be null, and carries it
 * between components as a Parcel. GroupDao creates instances through the thirteen-argument
 * constructor when it loads rows, and reads the getters when it binds inserts and updates. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. The STATUS_
 * constants give the int codes that their comments assign to member and user status. The status
 * and member_status fields are plain Integers, and this class does not check them against those
 * codes.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "GROUPS".
 */
public class Group extends BaseBean {

    /** Member (and user) status: invited, not yet accepted. */
    public static final int STATUS_UNCONFIMR = 0;
    /** Joined. */
    public static final int STATUS_OK = 1;
    /** Joined, and the space is hidden in the safebox. */
    public static final int STATUS_HIDE = 2;
    /** Refused. 90 and above means gone. */
    public static final int STATUS_CANCEL = 20;

    /**
     * Row key in column _id. When a Group is inserted with this null, GroupDao fills it from the
     * generated rowid.
     */
    private Long id;
    private String uid;
    private String groupId;
    private String groupName;
    private String groupBackground;
    private Integer status;
    private Integer member_status;
    private Integer groupMsgSize;
    private Integer maxGroupPersonNum;
    private Integer im_unread;
    private Integer node_unread;
    /**
     * timestamp and createTime are Long and are stored and read as 64-bit integers. The other
     * numeric fields are Integer and are read back with getInt.
     */
    private Long timestamp;
    private Long createTime;

    /**
     * Reads fields in the order writeToParcel writes them: id, four strings, six Integers, then
     * two Longs. readValue gives back null for anything written as null.
     */
    protected Group(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        groupBackground = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        member_status = (Integer) in.readValue(Integer.class.getClassLoader());
        groupMsgSize = (Integer) in.readValue(Integer.class.getClassLoader());
        maxGroupPersonNum = (Integer) in.readValue(Integer.class.getClassLoader());
        im_unread = (Integer) in.readValue(Integer.class.getClassLoader());
        node_unread = (Integer) in.readValue(Integer.class.getClassLoader());
        timestamp = (Long) in.readValue(Long.class.getClassLoader());
        createTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Runs Init.initGroup on a Group whose fields are all still null.
     */
    public Group() {
        Init.initGroup(this);
    }

    /**
     * id is assigned before Init.initGroup runs, so that call already sees it.
     */
    public Group(Long id) {
        this.id = id;
        Init.initGroup(this);
    }

    /**
     * Copies all thirteen values as given and does not call Init.initGroup. Rows loaded by
     * GroupDao.readEntity therefore keep exactly their column values.
     */
    public Group(Long id, String uid, String groupId, String groupName, String groupBackground, Integer status, Integer member_status, Integer groupMsgSize, Integer maxGroupPersonNum, Integer im_unread, Integer node_unread, Long timestamp, Long createTime) {
        this.id = id;
        this.uid = uid;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupBackground = groupBackground;
        this.status = status;
        this.member_status = member_status;
        this.groupMsgSize = groupMsgSize;
        this.maxGroupPersonNum = maxGroupPersonNum;
        this.im_unread = im_unread;
        this.node_unread = node_unread;
        this.timestamp = timestamp;
        this.createTime = createTime;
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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupBackground() {
        return groupBackground;
    }

    public void setGroupBackground(String groupBackground) {
        this.groupBackground = groupBackground;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getMember_status() {
        return member_status;
    }

    public void setMember_status(Integer member_status) {
        this.member_status = member_status;
    }

    public Integer getGroupMsgSize() {
        return groupMsgSize;
    }

    public void setGroupMsgSize(Integer groupMsgSize) {
        this.groupMsgSize = groupMsgSize;
    }

    public Integer getMaxGroupPersonNum() {
        return maxGroupPersonNum;
    }

    public void setMaxGroupPersonNum(Integer maxGroupPersonNum) {
        this.maxGroupPersonNum = maxGroupPersonNum;
    }

    public Integer getIm_unread() {
        return im_unread;
    }

    public void setIm_unread(Integer im_unread) {
        this.im_unread = im_unread;
    }

    public Integer getNode_unread() {
        return node_unread;
    }

    public void setNode_unread(Integer node_unread) {
        this.node_unread = node_unread;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps nulls for the boxed numbers. A new field must be added at the same
        // position here and in the Parcel constructor.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(groupBackground);
        dest.writeValue(status);
        dest.writeValue(member_status);
        dest.writeValue(groupMsgSize);
        dest.writeValue(maxGroupPersonNum);
        dest.writeValue(im_unread);
        dest.writeValue(node_unread);
        dest.writeValue(timestamp);
        dest.writeValue(createTime);
    }

    /**
     * Android calls this to rebuild Groups from a Parcel. It hands the work to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
