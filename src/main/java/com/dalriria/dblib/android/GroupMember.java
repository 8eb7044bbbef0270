/*
 * Holds one group member record as a bean of nullable boxed fields and passes it between Android
 * components as a Parcelable. There are three ways to build one. The no-arg and id constructors
 * hand the new object to Init.initGroupMember. The all-fields constructor sets every field exactly
 * as given. The Parcel constructor rebuilds an object that writeToParcel wrote. A parcel holds
 * values by position only, so those two methods must visit the same fields in the same order, with
 * a matching read call for each write call.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "GROUP_MEMBER".
 */
public class GroupMember extends BaseBean {

    /**
     * Row key. It is boxed so that null can mean "not stored yet"; GroupMemberDao then leaves it
     * unbound, and the database assigns a key on insert.
     */
    private Long id;
    private String uid;
    private String groupId;
    private String memberUid;
    private String nickName;
    private String realName;
    private String mobile;
    private String photo;
    private String remark;
    private String requestMessage;
    /**
     * The only field the class itself interprets, through isAdministor. A null role, or any value
     * other than the one checked there, means the member is not an administrator.
     */
    private Integer role;
    private Integer userStatus;
    private Integer commentShowStatus;
    private Integer disturbStatus;
    private Integer mobileHideStatus;
    private Integer screenLockStatus;
    private Integer installStatus;
    /**
     * The three time fields are Longs. GroupMemberDao stores them in INTEGER columns.
     */
    private Long enterGroupTime;
    private Long firstEnterGroupTime;
    private Long refreshEnterTime;
    private Integer topType;

    /**
     * Reads fields in exactly the order writeToParcel wrote them. If the order differs, values
     * land in the wrong fields, and a cast can throw ClassCastException when the types don't
     * match. Unlike the public constructors, it never calls Init.initGroupMember, so every field
     * comes only from the parcel.
     */
    protected GroupMember(Parcel in) {
        // readValue returns Object, hence the cast. The class loader lets the parcel resolve the
        // type tag that writeValue stored, and a null written there reads back as null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        // readString gives back null when writeString was given null, so string fields also
        // survive a round trip unchanged.
        uid = in.readString();
        groupId = in.readString();
        memberUid = in.readString();
        nickName = in.readString();
        realName = in.readString();
        mobile = in.readString();
        photo = in.readString();
        remark = in.readString();
        requestMessage = in.readString();
        role = (Integer) in.readValue(Integer.class.getClassLoader());
        userStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        commentShowStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        disturbStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        mobileHideStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        screenLockStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        installStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        enterGroupTime = (Long) in.readValue(Long.class.getClassLoader());
        firstEnterGroupTime = (Long) in.readValue(Long.class.getClassLoader());
        refreshEnterTime = (Long) in.readValue(Long.class.getClassLoader());
        topType = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The effect of Init.initGroupMember lies outside this class. It runs after the field
     * defaults, so whatever it sets is what the caller gets.
     */
    public GroupMember() {
        Init.initGroupMember(this);
    }

    /**
     * The id is assigned before Init.initGroupMember runs, so that call sees the id and can still
     * change it.
     */
    public GroupMember(Long id) {
        this.id = id;
        Init.initGroupMember(this);
    }

    /**
     * Sets every field and skips Init.initGroupMember. GroupMemberDao.readEntity builds rows
     * through this constructor, so each row keeps exactly its stored values, nulls included.
     */
    public GroupMember(Long id, String uid, String groupId, String memberUid, String nickName, String realName, String mobile, String photo, String remark, String requestMessage, Integer role, Integer userStatus, Integer commentShowStatus, Integer disturbStatus, Integer mobileHideStatus, Integer screenLockStatus, Integer installStatus, Long enterGroupTime, Long firstEnterGroupTime, Long refreshEnterTime, Integer topType) {
        this.id = id;
        this.uid = uid;
        this.groupId = groupId;
        this.memberUid = memberUid;
        this.nickName = nickName;
        this.realName = realName;
        this.mobile = mobile;
        this.photo = photo;
        this.remark = remark;
        this.requestMessage = requestMessage;
        this.role = role;
        this.userStatus = userStatus;
        this.commentShowStatus = commentShowStatus;
        this.disturbStatus = disturbStatus;
        this.mobileHideStatus = mobileHideStatus;
        this.screenLockStatus = screenLockStatus;
        this.installStatus = installStatus;
        this.enterGroupTime = enterGroupTime;
        this.firstEnterGroupTime = firstEnterGroupTime;
        this.refreshEnterTime = refreshEnterTime;
        this.topType = topType;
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

    public String getMemberUid() {
        return memberUid;
    }

    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRequestMessage() {
        return requestMessage;
    }

    public void setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public Integer getCommentShowStatus() {
        return commentShowStatus;
    }

    public void setCommentShowStatus(Integer commentShowStatus) {
        this.commentShowStatus = commentShowStatus;
    }

    public Integer getDisturbStatus() {
        return disturbStatus;
    }

    public void setDisturbStatus(Integer disturbStatus) {
        this.disturbStatus = disturbStatus;
    }

    public Integer getMobileHideStatus() {
        return mobileHideStatus;
    }

    public void setMobileHideStatus(Integer mobileHideStatus) {
        this.mobileHideStatus = mobileHideStatus;
    }

    public Integer getScreenLockStatus() {
        return screenLockStatus;
    }

    public void setScreenLockStatus(Integer screenLockStatus) {
        this.screenLockStatus = screenLockStatus;
    }

    public Integer getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(Integer installStatus) {
        this.installStatus = installStatus;
    }

    public Long getEnterGroupTime() {
        return enterGroupTime;
    }

    public void setEnterGroupTime(Long enterGroupTime) {
        this.enterGroupTime = enterGroupTime;
    }

    public Long getFirstEnterGroupTime() {
        return firstEnterGroupTime;
    }

    public void setFirstEnterGroupTime(Long firstEnterGroupTime) {
        this.firstEnterGroupTime = firstEnterGroupTime;
    }

    public Long getRefreshEnterTime() {
        return refreshEnterTime;
    }

    public void setRefreshEnterTime(Long refreshEnterTime) {
        this.refreshEnterTime = refreshEnterTime;
    }

    public Integer getTopType() {
        return topType;
    }

    public void setTopType(Integer topType) {
        this.topType = topType;
    }

    /** 10 is the role of the group's administrator. */
    public boolean isAdministor() {
        // The null check must come first because role == 10 unboxes role, and a null role would
        // throw NullPointerException. For example, role 10 gives true, role 1 gives false, and
        // null gives false.
        return role != null && role == 10;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. writeValue stores a type tag before each boxed number,
        // which lets null survive; writeString handles the strings. A new field must go in at the
        // same position in the Parcel constructor.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(groupId);
        dest.writeString(memberUid);
        dest.writeString(nickName);
        dest.writeString(realName);
        dest.writeString(mobile);
        dest.writeString(photo);
        dest.writeString(remark);
        dest.writeString(requestMessage);
        dest.writeValue(role);
        dest.writeValue(userStatus);
        dest.writeValue(commentShowStatus);
        dest.writeValue(disturbStatus);
        dest.writeValue(mobileHideStatus);
        dest.writeValue(screenLockStatus);
        dest.writeValue(installStatus);
        dest.writeValue(enterGroupTime);
        dest.writeValue(firstEnterGroupTime);
        dest.writeValue(refreshEnterTime);
        dest.writeValue(topType);
    }

    /**
     * The platform looks up this public static field by name to rebuild GroupMember objects from a
     * parcel.
     */
    public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel in) {
            return new GroupMember(in);
        }

        @Override
        public GroupMember[] newArray(int size) {
            // The returned array holds only nulls; the caller fills it.
            return new GroupMember[size];
        }
    };
}
