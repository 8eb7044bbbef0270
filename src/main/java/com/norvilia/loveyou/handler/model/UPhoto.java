/*
 * Describes one attachment of a node, with storage keys and addresses, a small version, a video
 * address, sizes and three timestamps. Unlike the other models here, it does not extend GsonBean;
 * it implements Serializable, so it can go through Java serialization. Every field is a String or
 * a primitive, so serialization needs nothing more. It holds only plain accessors.
 */
package com.norvilia.loveyou.handler.model;

import java.io.Serializable;

public class UPhoto  implements Serializable{

    private String 		nodeId ;              //节点id
    private String 		photoId;              //附件id
    /**
     * photoQiNiuKey holds the storage key and address holds the path; they are set separately, and
     * nothing here derives one from the other.
     */
    private String 		photoQiNiuKey;        //七牛上附件名字
    private String 		address;              //图片在七牛上路径
    /**
     * smallAddress, videoAddr, sourceAddress and position are plain strings with no logic attached
     * to them in this class.
     */
    private String 		smallAddress;
    private String 		videoAddr;
    private String 		format;               //附件格式
    private String 		sourceAddress;
    private String 		position;
    /**
     * These three longs are independent: nothing here derives one from another, and any value
     * never set reads 0.
     */
    private long 		postTimestamp;        //发送点时间 时间戳
    private long 		updateTimestamp;      //服务器时间，时间戳
    private long 		cameraTimestamp;      //拍摄时间，时间戳
    private int 		status;               //状态
    private int 		type;                 //类型
    /**
     * weight and height are plain ints; the class neither checks nor scales them, and when unset
     * they read 0.
     */
    private int 		weight;
    private int 		height;               //附件高度
    private String 		deviceToken;          //设备信息
    /**
     * attachSize is an int with no unit given in this class, so it cannot hold a value above
     * Integer.MAX_VALUE.
     */
    private int         attachSize;
    
    
	public String getAddress() {
		return address;
	}
	public int getAttachSize() {
		return attachSize;
	}
	public long getCameraTimestamp() {
		return cameraTimestamp;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public String getFormat() {
		return format;
	}
	public int getHeight() {
		return height;
	}
	public String getNodeId() {
		return nodeId;
	}
	public String getPhotoId() {
		return photoId;
	}
	public String getPhotoQiNiuKey() {
		return photoQiNiuKey;
	}
	public String getPosition() {
		return position;
	}
	public long getPostTimestamp() {
		return postTimestamp;
	}
	public String getSmallAddress() {
		return smallAddress;
	}
	public String getSourceAddress() {
		return sourceAddress;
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
	public String getVideoAddr() {
		return videoAddr;
	}
	public int getWeight() {
		return weight;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAttachSize(int attachSize) {
		this.attachSize = attachSize;
	}
	public void setCameraTimestamp(long cameraTimestamp) {
		this.cameraTimestamp = cameraTimestamp;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}
	public void setPhotoQiNiuKey(String photoQiNiuKey) {
		this.photoQiNiuKey = photoQiNiuKey;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public void setPostTimestamp(long postTimestamp) {
		this.postTimestamp = postTimestamp;
	}
	public void setSmallAddress(String smallAddress) {
		this.smallAddress = smallAddress;
	}
	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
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
	public void setVideoAddr(String videoAddr) {
		this.videoAddr = videoAddr;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
    
    
}
