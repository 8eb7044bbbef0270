/*
 * Serializable timeline entry as a whole: author, publisher device, place and coordinates, text,
 * validity period, attached WMPhoto media, publish time and status.
 */
package com.norvilia.loveyou.model;

import java.util.ArrayList;

/**
 * 时光轴详情
 */
public class TimeLineDetail extends GsonBean {

    public WMUser author ;                  //作者
    public String deviceToken ;         //发布者设备号
    public String nodeAddr  ;           //地址
    public String nodeId;               //id
    public String nodeLat;              //纬度
    public String nodeLng ;             //经度
    public String content;              //文案
    public int effectTime;              //有效期
    public ArrayList<WMPhoto> photos; //相片信息
    public String publishTime;          //发布时间
    public int activeNode;
    /**
     * Boxed, so it may be null; effectTime and activeNode are primitives and default to 0.
     */
    public Integer status;                //状态
    /**
     * Defaults to true for every new instance until it is set otherwise.
     */
    public boolean isSelf = true;


    //是否有音频
    public boolean hasAudio(){
        // A null or empty photo list yields false; otherwise the scan stops at the first item
        // whose getType equals Media.TYPE_AUDIO.
        if(photos != null && photos.size() > 0){
            for(WMPhoto photo : photos){
                if(photo.getType() == Media.TYPE_AUDIO){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "TimeLineDetail{" +
                "author=" + author +
                ", deviceToken='" + deviceToken + '\'' +
                ", nodeAddr='" + nodeAddr + '\'' +
                ", nodeId='" + nodeId + '\'' +
                ", nodeLat='" + nodeLat + '\'' +
                ", nodeLng='" + nodeLng + '\'' +
                ", content='" + content + '\'' +
                ", effectTime=" + effectTime +
                ", photos=" + photos +
                ", publishTime='" + publishTime + '\'' +
                ", status=" + status +
                ", isSelf=" + isSelf +
                '}';
    }
}
