/*
 * Holds one friend relation as a GsonBean with private fields and plain accessors. toFriend is its
 * only logic: it copies the values into a new dblib Friend, so callers decode into UFriends first
 * and convert afterwards.
 */
package com.norvilia.loveyou.handler.model;

import com.dalriria.dblib.android.Friend;
import com.norvilia.loveyou.model.GsonBean;

public class UFriends  extends GsonBean{

    /**
     * Id of the user who owns the relation; toFriend does not copy it, so a Friend built here
     * carries only friendUid as a user id.
     */
    private   String    	uid ;                 //用户id
    private   String 	mobile;               //用户手机号
    private   String 	birthday;             //用户生日
    private   String 	realName;             //真实姓名
    private   String 	nickName;             //昵称
    /**
     * friendType, installStatus, role, sex and status are plain ints whose codes are not defined
     * in this class. They pass to Friend unchanged, and a value that is never set reads 0.
     */
    private   int 		friendType;           //关联类型
    private   String 	friendUid;            //好友用户id
    private   String 	idCode;               //身份证号码
    private   int 		installStatus;        //App安装状态
    private   int 		role;                 //角色
    private   int 		sex;                  //用户性别
    private   int 		status;               //关联的状态
    private   String 	photo;                //用户头像
    private   String 	remark;               //备注
    
    
    
	public String getBirthday() {
		return birthday;
	}
	public int getFriendType() {
		return friendType;
	}
	public String getFriendUid() {
		return friendUid;
	}
	public String getIdCode() {
		return idCode;
	}
	public int getInstallStatus() {
		return installStatus;
	}
	public String getMobile() {
		return mobile;
	}
	public String getNickName() {
		return nickName;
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
	public int getRole() {
		return role;
	}
	public int getSex() {
		return sex;
	}
	public int getStatus() {
		return status;
	}
	public String getUid() {
		return uid;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}
	public void setFriendUid(String friendUid) {
		this.friendUid = friendUid;
	}
	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
	public void setInstallStatus(int installStatus) {
		this.installStatus = installStatus;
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
	public void setRole(int role) {
		this.role = role;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * Returns a fresh Friend on each call, with thirteen of the fourteen fields copied one to one.
	 * Null strings pass through as null, and later setter calls on this object do not reach a
	 * Friend already returned.
	 */
	public Friend toFriend(){
		Friend		result = new Friend();
		result.setBirthday(birthday);
		result.setFriendType(friendType);
		result.setFriendUid(friendUid);
		result.setIdCode(idCode);
		result.setInstallStatus(installStatus);
		result.setMobile(mobile);
		result.setNickName(nickName);
		result.setPhoto(photo);
		result.setRealName(realName);
		result.setRemark(remark);
		result.setRole(role);
		result.setSex(sex);
		result.setStatus(status);
		return 	result;
	}
	
}
