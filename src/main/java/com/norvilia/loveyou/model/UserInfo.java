/*
 * Serializable user profile with display-name fallbacks and converters to the User and Friend
 * records; both converters take their id from getUid.
 */
package com.norvilia.loveyou.model;

import com.dalriria.dblib.android.Friend;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.utils.StringUtils;

public class UserInfo extends GsonBean {

    public String nickName;        // 昵 称
    public String realName;        //真实姓名
    public String mobile;         //手机号
    public String email;
    public String userToken;
    public int loginType;
    public String photo;        //头像
    public String userId;     //用户id
    public String uniqueCode;   //唯一码
    public int userType;        //用户类型
    public String birthday;
    public String idCode;
    public String uid;
    public int age;
    public int sex;
    public String nationCode;       //国家码

    /**
     * 获取昵称，没有则返回真实姓名
     */
    public String getNick(){
        // realName is returned as is, even when it is also empty or null.
        return StringUtils.isEmptyOrNull(nickName)?realName:nickName;
    }

    /**
     * 获取显示名字
     */
    public String getShowName(){
        String nick = getNick();
        // The fallback chain is nickName, then realName, then the mobile number masked by
        // StringUtils.maskPhone.
        return StringUtils.isEmptyOrNull(nick)?StringUtils.maskPhone(mobile):nick;
    }

    public String getUid(){
        // Prefers userId, then uid, and never returns null: with userId empty and uid null, the
        // result is the empty string.
        return StringUtils.isEmptyOrNull(userId)?(uid == null?"":uid):userId;
    }


    /**
     * 转为数据库用户
     */
    public User toUser(){
        User user = new User();
        user.setUid(getUid());
        user.setNick(nickName);
        user.setPhoto(photo);
        user.setReal_name(realName);
        user.setMobile(mobile);
        return user;
    }

    /**
     * 转为数据库好友
     */
    public Friend toFriend(){
        Friend friend = new Friend();
        friend.setFriendUid(getUid());
        friend.setSex(sex);
        friend.setIdCode(idCode);
        friend.setRealName(realName);
        friend.setPhoto(photo);
        friend.setRemark(nickName);
        friend.setNickName(nickName);
        friend.setBirthday(birthday);
        friend.setMobile(mobile);
        // Every converted friend gets status 1 and has nickName copied into both remark and
        // nickName.
        friend.setStatus(1);
        return friend;
    }
}
