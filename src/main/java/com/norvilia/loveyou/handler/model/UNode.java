/*
 * Holds one node as decoded: what was posted, by whom, when and where, plus its status, type and
 * effect time. It has only plain accessors and no conversion into a dblib type, so readers work
 * through the getters directly. Each time appears twice, as a string and as a long timestamp, once
 * for the sending side and once for the server.
 */
package com.norvilia.loveyou.handler.model;

import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.model.WMUser;

public class UNode  extends GsonBean{
	
	private String 	nodeId;             //节点id
	private String 	publisherUid;       //发布者id
	/**
	 * Full publisher record kept next to publisherUid; nothing in this class keeps the two in
	 * step, so setting one does not update the other.
	 */
	private WMUser	publisher;          //发布者信息
	/**
	 * postDate and postTime are strings whose format comes from whatever sets them. They are not
	 * derived from publishTimestamp or updateTimestamp, and those are not derived from them.
	 */
	private String 	postDate;           //节点在发送点时间
	private String 	postTime;           //节点在服务器时间
	/**
	 * Coordinates are stored as strings, so any arithmetic on them needs them parsed first.
	 */
	private String 	longitude;          //经度
	private String 	latitude;           //纬度
	private String 	deviceToken;        //设备号
	private String 	content;            //节点內容
	private String 	address;            //地点描述
	private long   	publishTimestamp;   //节点在发送点时间 时间戳
	private long   	updateTimestamp;    //节点在服务器时间 时间戳
	private int    	status	;            //节点的状态
	private int    	type	;            //消息类型
	private int    	effectTime	;       //有效时间
	/**
	 * Starts at 1 on a new instance and keeps that value unless it is set or given in the input.
	 */
	private int     fromSource = 1;
	/**
	 * An int flag rather than a boolean; the code here gives no meaning to its values.
	 */
	private int     activeNode;         // 是否满足激活条件
	
	
	
	public int getActiveNode() {
		return activeNode;
	}
	public String getAddress() {
		return address;
	}
	public String getContent() {
		return content;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public int getEffectTime() {
		return effectTime;
	}
	public int getFromSource() {
		return fromSource;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getNodeId() {
		return nodeId;
	}
	public String getPostDate() {
		return postDate;
	}
	public String getPostTime() {
		return postTime;
	}
	public long getPublishTimestamp() {
		return publishTimestamp;
	}
	public WMUser getPublisher() {
		return publisher;
	}
	public String getPublisherUid() {
		return publisherUid;
	}
	public int getStatus() {
		return status;
	}
	public int getType() {
		return type;
	}
	public long getUpdateTimestamp() {
		return updateTimestamp;
	}
	public void setActiveNode(int activeNode) {
		this.activeNode = activeNode;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public void setEffectTime(int effectTime) {
		this.effectTime = effectTime;
	}
	public void setFromSource(int fromSource) {
		this.fromSource = fromSource;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}
	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
	public void setPublishTimestamp(long publishTimestamp) {
		this.publishTimestamp = publishTimestamp;
	}
	public void setPublisher(WMUser publisher) {
		this.publisher = publisher;
	}
	public void setPublisherUid(String publisherUid) {
		this.publisherUid = publisherUid;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}
	

}
