/*
 * Holds one group member as decoded: contact details, join state and per-group settings such as
 * the do-not-disturb and lock-screen states. UGroup keeps a list of these and reads role and
 * userStatus to pick the group's administrator and to count visible members. toGroupMember copies
 * every field into a dblib GroupMember. A member does not carry its group's id, so the caller
 * passes it in.
 */
package com.norvilia.loveyou.handler.model;

import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.model.GsonBean;
import com.google.gson.annotations.SerializedName;

public class UMember  extends GsonBean{

	/**
	 * Gson's SerializedName maps the JSON key "uid" onto memberUid, so JSON that uses the key
	 * "memberUid" would not fill this field. Renaming the Java field leaves the key unchanged.
	 */
	@SerializedName("uid")
	private  String  memberUid ;          //成员用户id
	/**
	 * The three entry times are longs, so a value missing from the input stays 0; toGroupMember
	 * copies them unchanged.
	 */
	private  long    enterGroupTime;        // 最后一次进入群中时间 
	private  long    refreshEnterTime;      // 最后一次刷新进入群中时间
	private  long    firstEnterGroupTime   ;// 第一次进入群中的时间
	private  String  mobile  ;            //用户手机号
	private  String  nickName;            //昵称
	private  String  realName;            //真实姓名
	/**
	 * UGroup.getAdminister treats role 10 as the group administrator.
	 */
	private  int     role;                //在group中角色
	private  int     commentShowStatus;   //评论开放状态
	/**
	 * UGroup.getVisibleMemCnt compares this against Group.STATUS_OK and Group.STATUS_HIDE, and
	 * UGroup.getNormalMember compares it against 1.
	 */
	private  int     userStatus;          //用户状态（加入状态）
	private  String  requestMessage;      //加入群组的请求信息
	private  String  remark;              //好友remark
	private  String  photo;               //用户header
	private  int     mobileHideStatus;    //隐藏手机号码的状态
	private  int     installStatus;       //App安装状态
	private  int     disturbStatus;       //免打扰状态
	private  int     screenLockStatus;    //此群锁屏显示状态
	
	
	
	public int getCommentShowStatus() {
		return commentShowStatus;
	}
	public int getDisturbStatus() {
		return disturbStatus;
	}
	public long getEnterGroupTime() {
		return enterGroupTime;
	}
	public long getFirstEnterGroupTime() {
		return firstEnterGroupTime;
	}
	public int getInstallStatus() {
		return installStatus;
	}
	public String getMemberUid() {
		return memberUid;
	}
	public String getMobile() {
		return mobile;
	}
	public int getMobileHideStatus() {
		return mobileHideStatus;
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
	public long getRefreshEnterTime() {
		return refreshEnterTime;
	}
	public String getRemark() {
		return remark;
	}
	public String getRequestMessage() {
		return requestMessage;
	}
	public int getRole() {
		return role;
	}
	public int getScreenLockStatus() {
		return screenLockStatus;
	}
	public int getUserStatus() {
		return userStatus;
	}
	public void setCommentShowStatus(int commentShowStatus) {
		this.commentShowStatus = commentShowStatus;
	}
	public void setDisturbStatus(int disturbStatus) {
		this.disturbStatus = disturbStatus;
	}
	public void setEnterGroupTime(long enterGroupTime) {
		this.enterGroupTime = enterGroupTime;
	}
	public void setFirstEnterGroupTime(long firstEnterGroupTime) {
		this.firstEnterGroupTime = firstEnterGroupTime;
	}
	public void setInstallStatus(int installStatus) {
		this.installStatus = installStatus;
	}
	public void setMemberUid(String memberUid) {
		this.memberUid = memberUid;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setMobileHideStatus(int mobileHideStatus) {
		this.mobileHideStatus = mobileHideStatus;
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
	public void setRefreshEnterTime(long refreshEnterTime) {
		this.refreshEnterTime = refreshEnterTime;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setRequestMessage(String requestMessage) {
		this.requestMessage = requestMessage;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public void setScreenLockStatus(int screenLockStatus) {
		this.screenLockStatus = screenLockStatus;
	}
	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}
	/**
	 * Sets all seventeen fields on a new GroupMember, plus the given groupId, which is stored
	 * exactly as passed, including null. Each call returns a separate object.
	 */
	public GroupMember toGroupMember(String groupId){
		GroupMember	result =	new GroupMember();
		result.setMemberUid(memberUid);
		result.setGroupId(groupId);
		result.setCommentShowStatus(commentShowStatus);
		result.setDisturbStatus(disturbStatus);
		result.setEnterGroupTime(enterGroupTime);
		result.setFirstEnterGroupTime(firstEnterGroupTime);
		result.setInstallStatus(installStatus);
		result.setMobile(mobile);
		result.setMobileHideStatus(mobileHideStatus);
		result.setNickName(nickName);
		result.setPhoto(photo);
		result.setRealName(realName);
		result.setRefreshEnterTime(refreshEnterTime);
		result.setRemark(remark);
		result.setRequestMessage(requestMessage);
		result.setRole(role);
		result.setScreenLockStatus(screenLockStatus);
		result.setUserStatus(userStatus);
		return result;
	}
	
	
}
