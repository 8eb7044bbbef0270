/*
 * Holds one group message as decoded, with its sender, comments and node ids. toGroupMsg turns it
 * into a dblib GroupMsg and adds data this object lacks: the current user's id from UserSession
 * and the group name found through GroupCache, which is why it needs a Context. comments, nodeIds
 * and source are not carried into the GroupMsg.
 */
package com.norvilia.loveyou.handler.model;

import android.content.Context;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMsg;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.model.WMUser;

import java.util.List;

public class UGroupMsg   extends GsonBean{
	
    private String 	groupMsgId;      //群消息id
    private String 	groupId;         //群id
    private WMUser 	sender;          //发送者
    private int     status;          //消息状态
    private long 	showTimestamp;   //显示时间戳
    private int 	type;            //消息类型
    private int     effectTime;      //有效时间
    private String 	message;         //消息内容
    private List<UComment> comments; //评论
    private List<String> nodeIds;
    private int     source ;
    /**
     * Boxed so that null can mean no local read state was given; in that case toGroupMsg leaves
     * the GroupMsg's own initial value in place.
     */
    private Integer  local_read_status;
    
    
    
	public List<UComment> getComments() {
		return comments;
	}
	public int getEffectTime() {
		return effectTime;
	}
	public String getGroupId() {
		return groupId;
	}
	public String getGroupMsgId() {
		return groupMsgId;
	}
	public Integer getLocal_read_status() {
		return local_read_status;
	}
	public String getMessage() {
		return message;
	}
	public List<String> getNodeIds() {
		return nodeIds;
	}
	public WMUser getSender() {
		return sender;
	}
	public long getShowTimestamp() {
		return showTimestamp;
	}
	public int getSource() {
		return source;
	}
	public int getStatus() {
		return status;
	}
	public int getType() {
		return type;
	}
	public void setComments(List<UComment> comments) {
		this.comments = comments;
	}
	public void setEffectTime(int effectTime) {
		this.effectTime = effectTime;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public void setGroupMsgId(String groupMsgId) {
		this.groupMsgId = groupMsgId;
	}
	public void setLocal_read_status(Integer local_read_status) {
		this.local_read_status = local_read_status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setNodeIds(List<String> nodeIds) {
		this.nodeIds = nodeIds;
	}
	public void setSender(WMUser sender) {
		this.sender = sender;
	}
	public void setShowTimestamp(long showTimestamp) {
		this.showTimestamp = showTimestamp;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Builds a new GroupMsg on each call and stamps it with the id of the user in the current
	 * session, not with anything stored in this object. The same message converted under two
	 * sessions therefore gets two different uid values.
	 */
	public GroupMsg	toGroupMsg(Context context){
		GroupMsg   result =	new GroupMsg();
		result.setUid(UserSession.getUserId());
		result.setEffectTime(effectTime);
		result.setGroupId(groupId);
		result.setGroupMsgId(groupMsgId);
		// The group name is filled in only if GroupCache already knows groupId; otherwise nothing
		// sets a name here.
		Group group = GroupCache.getInstance(context).findByGroupId(groupId);
		if (group!=null) {
			result.setGroupName(group.getGroupName());
		}
		// A message with no sender is stored with the sender uid "-1" instead of null.
		result.setSenderUid(sender==null?	"-1":sender.getUid());
		result.setShowTimestamp(showTimestamp);
		result.setStatus(status);
		result.setType(type);
		result.setMessage(message);
		if (local_read_status!=null) {
			result.setLocal_read_status(local_read_status);
		}
		return  result;
	}
	
	
}
