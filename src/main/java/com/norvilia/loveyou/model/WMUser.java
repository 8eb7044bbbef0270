/*
 * Holds one user's display and contact fields and converts them between the library User type, a
 * UserInfo, the current session and an Android Parcel. Instances are built from any of these
 * sources, edited through setters and turned back into a User by toUser. There are two derived
 * reads. getShowName picks a label from remark, nickname and mobile. isSelf compares uid with the
 * session's user id.
 */
package com.norvilia.loveyou.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;

public class WMUser extends GsonBean implements Parcelable {

    /**
     * nickName : 昵称
     * realName : 姓名
     * remark : 别名
     * photo : 照片
     * uid : 用户id
     * mobile : 手机
     */

    private String nickName;
    private String realName;
    private String remark;
    private String photo;
    private String uid;
    private String mobile;

    public WMUser() {

    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; changing one order
     * without the other swaps fields on unparcelling.
     */
    protected WMUser(Parcel in) {
        nickName = in.readString();
        photo = in.readString();
        realName = in.readString();
        uid = in.readString();
        mobile = in.readString();
        remark = in.readString();
    }

    /**
     * A null user leaves every field null.
     */
    public WMUser(User user) {

        if (user != null) {
            nickName = user.getNick();
            photo = user.getPhoto();
            realName = user.getReal_name();
            uid = user.getUid();
            mobile = user.getMobile();
            remark = user.getRemark();
        }

    }

    /**
     * UserInfo supplies no remark, so remark stays null and getShowName falls through to the
     * nickname.
     */
    public WMUser(UserInfo userInfo) {

        if (userInfo != null) {
            nickName = userInfo.nickName;
            photo = userInfo.photo;
            realName = userInfo.realName;
            uid = userInfo.getUid();
            mobile = userInfo.mobile;
        }

    }


    /**
     * Snapshot of the logged-in user from UserSession. remark is also filled with the session
     * nickname, so getShowName on the result returns that nickname whenever it is non-empty.
     */
    public static WMUser getSelf() {
        WMUser self = new WMUser();
       self.nickName=UserSession.getNickName();
        self.photo=UserSession.getAvatar();
        self.realName=UserSession.getRealName();
        self.uid=UserSession.getUserId();
        self.mobile=UserSession.getMobile();
        self.remark=UserSession.getNickName();
       return  self;
    }

    public static final Creator<WMUser> CREATOR = new Creator<WMUser>() {
        @Override
        public WMUser createFromParcel(Parcel in) {
            return new WMUser(in);
        }

        @Override
        public WMUser[] newArray(int size) {
            return new WMUser[size];
        }
    };

    public String getMobile() {
        return mobile;
    }

    /**
     * Unlike the other getters, a null nickname comes back as an empty string.
     */
    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRealName() {
        return realName;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Picks the first non-empty of remark, nickname and masked mobile, else "TA". For example,
     * remark "" and nickname "Ann" gives "Ann", and a user with only a mobile gets
     * StringUtils.maskPhone of it.
     */
    public String getShowName() {
        if (!StringUtils.isEmptyOrNull(remark)) {
            return remark;
        } else if (!StringUtils.isEmptyOrNull(nickName)) {
            return nickName;
        } else if (!StringUtils.isEmptyOrNull(mobile)) {
            return StringUtils.maskPhone(mobile);
        } else {
            return "TA";
        }
    }

    public String getUid() {
        return uid;
    }

    /**
     * A null or empty uid and the uid "-1" both count as the current user, as does a uid equal to
     * the session user id.
     */
    public boolean isSelf() {
        return StringUtils.isEmptyOrNull(uid) || "-1".equals(uid) || uid.equals(UserSession.getUserId());
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public User toUser() {
        User user = new User();
        user.setReal_name(realName);
        user.setUid(uid);
        user.setPhoto(photo);
        user.setMobile(mobile);
        user.setNick(nickName);
        user.setRemark(remark);
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(photo);
        dest.writeString(realName);
        dest.writeString(uid);
        dest.writeString(mobile);
        dest.writeString(remark);
    }
}
