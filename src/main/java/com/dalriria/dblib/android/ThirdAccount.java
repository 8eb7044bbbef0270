/*
 * Holds one row of THIRD_ACCOUNT and passes it between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel must keep the same field order: id, uid, openId, unionId,
 * loginType, status. CREATOR rebuilds instances through that constructor. The no-argument and id
 * constructors hand the new object to Init.initThirdAccount, while the all-fields constructor used
 * by ThirdAccountDao.readEntity does not.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "THIRD_ACCOUNT".
 */
public class ThirdAccount extends BaseBean {

    private Long id;
    private String uid;
    private String openId;
    private String unionId;
    private Integer loginType;
    private Integer status;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. readValue restores the boxed
     * numbers with null included, so a missing id or status stays null rather than becoming 0.
     */
    protected ThirdAccount(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        openId = in.readString();
        unionId = in.readString();
        loginType = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public ThirdAccount() {
        Init.initThirdAccount(this);
    }

    public ThirdAccount(Long id) {
        this.id = id;
        Init.initThirdAccount(this);
    }

    /**
     * Assigns every field and skips Init.initThirdAccount, so an object built from a database row
     * holds only the values stored in that row.
     */
    public ThirdAccount(Long id, String uid, String openId, String unionId, Integer loginType, Integer status) {
        this.id = id;
        this.uid = uid;
        this.openId = openId;
        this.unionId = unionId;
        this.loginType = loginType;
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

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Integer getLoginType() {
        return loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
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
        // writeValue is used for the nullable Long and Integer fields because it writes a type tag
        // and accepts null. The constructor must read these fields back with readValue to match.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(openId);
        dest.writeString(unionId);
        dest.writeValue(loginType);
        dest.writeValue(status);
    }

    public static final Parcelable.Creator<ThirdAccount> CREATOR = new Parcelable.Creator<ThirdAccount>() {
        @Override
        public ThirdAccount createFromParcel(Parcel in) {
            return new ThirdAccount(in);
        }

        @Override
        public ThirdAccount[] newArray(int size) {
            return new ThirdAccount[size];
        }
    };
}
