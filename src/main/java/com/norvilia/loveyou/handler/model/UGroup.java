/*
 * Describes a group and its member list as a GsonBean. Three lookups scan users by role or
 * userStatus, and each returns null or 0 when GenderUtils reports the list empty. toGroup copies
 * the group's own fields into a dblib Group but leaves the members out; members have their own
 * conversion in UMember.toGroupMember.
 */
package com.norvilia.loveyou.handler.model;

import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.utils.GenderUtils;

import java.util.List;

public class UGroup  extends GsonBean{
	
    private  String        	groupId;             //群id
    private  String        	groupName;           //群名
    private  int            status;              //群实体状态
    private  List<UMember>  	users;               //群用户列表
    private  String        	groupBackground;     //群背景图片
    private  Long          	createTime;          //群创建时间
    /**
     * Boxed Integer, as is maxGroupPersonNum, so both can be null, and toGroup passes them on
     * unchanged.
     */
    private  Integer       	groupMsgSize;        //群消息大小
    private  Integer		maxGroupPersonNum;   //群最大人数
    
    
    
	/**
	 * Returns the first member in list order whose role is 10. If several members have that role,
	 * only the first is ever returned, and null means none was found.
	 */
	public UMember getAdminister() {
		if (!GenderUtils.isCollectionEmpty(users)) {
			for (UMember member : users) {
				// 角色 10 为群管理员
				if (member.getRole() == 10) {
					return  member;
				}
			}
		}
		return null;
	}
	public Long getCreateTime() {
		return createTime;
	}
	public String getGroupBackground() {
		return groupBackground;
	}
	public String getGroupId() {
		return groupId;
	}
	public Integer getGroupMsgSize() {
		return groupMsgSize;
	}
	public String getGroupName() {
		return groupName;
	}
	public Integer getMaxGroupPersonNum() {
		return maxGroupPersonNum;
	}
	/**
	 * Counts members whose userStatus equals Group.STATUS_OK or Group.STATUS_HIDE. For example,
	 * with one member of each of those and one member of any other status, the result is 2.
	 */
	public int getVisibleMemCnt(){
		int result = 0;
		if (!GenderUtils.isCollectionEmpty(users)) {
			for (UMember member : users) {
				if (member.getUserStatus()==Group.STATUS_OK||member.getUserStatus()==Group.STATUS_HIDE) {
					result++;
				}
			}
		}
	  return 	result;
	}
	
	/**
	 * Returns the first member in list order whose userStatus is exactly 1, or null when there is
	 * none.
	 */
	public UMember getNormalMember(){
		if (!GenderUtils.isCollectionEmpty(users)) {
			for (UMember member : users) {
				if (member.getUserStatus() == 1) {
				   	return  	member;
				}
			}
		}
		return null;
	}
	
	public int getStatus() {
		return status;
	}
	public List<UMember> getUsers() {
		return users;
	}
	
	
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public void setGroupBackground(String groupBackground) {
		this.groupBackground = groupBackground;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setGroupMsgSize(Integer groupMsgSize) {
		this.groupMsgSize = groupMsgSize;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setMaxGroupPersonNum(Integer maxGroupPersonNum) {
		this.maxGroupPersonNum = maxGroupPersonNum;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUsers(List<UMember> users) {
		this.users = users;
	}
	public Group toGroup(){
		Group	result = new Group();
		result.setGroupBackground(groupBackground);
		result.setGroupId(groupId);
		result.setGroupName(groupName);
		result.setStatus(status);
		result.setCreateTime(createTime);
		result.setGroupMsgSize(groupMsgSize);
		result.setMaxGroupPersonNum(maxGroupPersonNum);
		return	result;
	}
}
