/*
 * Holds one row of the USER table, keyed by uid, and passes it between Android components as a
 * Parcelable. Its six string fields go through the Parcel in a fixed order that the Parcel
 * constructor and writeToParcel must share. getShowName picks the name to display from the stored
 * fields and falls back to a default taken from the DbConfig options.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalriria.dblib.config.DbConfig;
import com.dalriria.dblib.util.Utils;

/**
 * Entity mapped to table "USER".
 */
public class User extends BaseBean {

    private String uid;
    private String nick;
    private String real_name;
    private String mobile;
    private String photo;
    private String remark;

    /**
     * Reads the six strings in the order writeToParcel writes them. A null written with
     * writeString comes back as null from readString, so absent fields survive the round trip.
     */
    protected User(Parcel in) {
        uid = in.readString();
        nick = in.readString();
        real_name = in.readString();
        mobile = in.readString();
        photo = in.readString();
        remark = in.readString();
    }

    public User() {
    }

    public User(String uid) {
        this.uid = uid;
    }

    public User(String uid, String nick, String real_name, String mobile, String photo, String remark) {
        this.uid = uid;
        this.nick = nick;
        this.real_name = real_name;
        this.mobile = mobile;
        this.photo = photo;
        this.remark = remark;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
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

    /** Remark first, then nick, then the masked mobile, then the library's default name. */
    public String getShowName() {
        // Example: remark is empty, nick is null and mobile is set. The first two checks fall
        // through and the masked mobile is returned. A user with none of the three gets the
        // configured default name.
        if (!Utils.isEmpty(remark)) {
            return remark;
        }
        if (!Utils.isEmpty(nick)) {
            return nick;
        }
        if (!Utils.isEmpty(mobile)) {
            return Utils.hidePhone(mobile);
        }
        return DbConfig.getOptions().getDefaultName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are read back by position, not by name, so any change here must be mirrored in
        // the Parcel constructor.
        dest.writeString(uid);
        dest.writeString(nick);
        dest.writeString(real_name);
        dest.writeString(mobile);
        dest.writeString(photo);
        dest.writeString(remark);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
