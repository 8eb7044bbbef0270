/*
 * Holds one friend record of the FRIEND table as boxed fields, so any column value can be null,
 * and carries it between components as a Parcel. FriendDao builds new instances through the
 * fifteen-argument constructor when it reads a row, and reads the getters back when it binds an
 * insert or update. A Parcel carries no field names, so the Parcel constructor and writeToParcel
 * must handle the fields in the same order. The no-argument and id-only constructors run
 * Init.initFriend on the new object; the other two constructors do not.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "FRIEND".
 */
public class Friend extends BaseBean {

    /**
     * Row key stored in column _id. If a new Friend is inserted with this null, SQLite assigns the
     * key and FriendDao.updateKeyAfterInsert writes it back here.
     */
    private Long id;
    private String uid;
    private String friendUid;
    private String mobile;
    private String photo;
    private String realName;
    private String nickName;
    private String remark;
    private String idCode;
    private String birthday;
    /**
     * The five Integer fields map to SQLite INTEGER columns, are read back with getInt, and use
     * null for a NULL column.
     */
    private Integer role;
    private Integer status;
    private Integer friendType;
    private Integer installStatus;
    private Integer sex;

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, then the nine strings, then
     * the five Integers. readValue gives back null for a value written as null, so missing fields
     * survive the round trip. Init.initFriend is not run here.
     */
    protected Friend(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        friendUid = in.readString();
        mobile = in.readString();
        photo = in.readString();
        realName = in.readString();
        nickName = in.readString();
        remark = in.readString();
        idCode = in.readString();
        birthday = in.readString();
        role = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        friendType = (Integer) in.readValue(Integer.class.getClassLoader());
        installStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        sex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Runs Init.initFriend on a Friend whose fields are all still null.
     */
    public Friend() {
        Init.initFriend(this);
    }

    /**
     * id is assigned before Init.initFriend runs, so that call already sees the key on this
     * object.
     */
    public Friend(Long id) {
        this.id = id;
        Init.initFriend(this);
    }

    /**
     * Copies every value as given and does not call Init.initFriend, so a Friend loaded by
     * FriendDao.readEntity holds exactly the column values, nulls included.
     */
    public Friend(Long id, String uid, String friendUid, String mobile, String photo, String realName, String nickName, String remark, String idCode, String birthday, Integer role, Integer status, Integer friendType, Integer installStatus, Integer sex) {
        this.id = id;
        this.uid = uid;
        this.friendUid = friendUid;
        this.mobile = mobile;
        this.photo = photo;
        this.realName = realName;
        this.nickName = nickName;
        this.remark = remark;
        this.idCode = idCode;
        this.birthday = birthday;
        this.role = role;
        this.status = status;
        this.friendType = friendType;
        this.installStatus = installStatus;
        this.sex = sex;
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

    public String getFriendUid() {
        return friendUid;
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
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

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getFriendType() {
        return friendType;
    }

    public void setFriendType(Integer friendType) {
        this.friendType = friendType;
    }

    public Integer getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(Integer installStatus) {
        this.installStatus = installStatus;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed numbers so that a null survives. A new field must be
        // added at the same position here and in the Parcel constructor.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(friendUid);
        dest.writeString(mobile);
        dest.writeString(photo);
        dest.writeString(realName);
        dest.writeString(nickName);
        dest.writeString(remark);
        dest.writeString(idCode);
        dest.writeString(birthday);
        dest.writeValue(role);
        dest.writeValue(status);
        dest.writeValue(friendType);
        dest.writeValue(installStatus);
        dest.writeValue(sex);
    }

    /**
     * Android calls this to recreate a Friend, or an array of them, from a Parcel. The field
     * reading itself happens in the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
