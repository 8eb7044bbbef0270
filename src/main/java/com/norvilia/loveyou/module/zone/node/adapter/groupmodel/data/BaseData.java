/*
 * Common base for the items shown on the day-grouped timeline. It holds the item type, the display
 * and publish times, the day label, the author and an unread flag. Subclasses override checkArgs,
 * check their own type code and fields first, and then defer to this version. Each failed check is
 * logged under the "checkArgs" tag, prefixed with the concrete class name.
 */
package com.norvilia.loveyou.module.zone.node.adapter.groupmodel.data;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.model.WMUser;

public class BaseData extends GsonBean{
    /**
     * Each subclass accepts only one value here in its checkArgs: 0, 1, 2 or 3.
     */
    public int type;

    /**
     * 展示时间
     */
    public long showTimestamp;

    /**
     * 当前节点发布时间
     */
    public long publishTime;

    /**
     * checkArgs only requires this to be non-null; an empty string passes.
     */
    public String day;
    private WMUser user;
    private boolean isUnRead = false;

    public BaseData(int type) {
        // Items created through this constructor start as read.
        this(type, false);
    }

    protected void log(String message){
        // For example, a NodeData without a msgId logs "NodeData:" followed by its message.
        Logger.d("checkArgs", getClass().getSimpleName() + ":" + message);
    }

    public BaseData(int type, boolean isUnRead) {
        this.type = type;
        this.isUnRead = isUnRead;
        // Passing null fills the author from the current user's AppConfig profile.
        setUser(null);
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public long getShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(long showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public WMUser getUser() {
        return user;
    }

    public void setUser(WMUser user) {
        // A null user is never stored; it is replaced by a new WMUser built from AppConfig's uid,
        // nickname, mobile and photo.
        if(user == null){
            this.user = new WMUser();
            this.user.setUid(AppConfig.getUid());
            this.user.setNickName(AppConfig.getNickName());
            this.user.setMobile(AppConfig.getMobile());
            this.user.setPhoto(AppConfig.getPhoto());
        } else {
            this.user = user;
        }
    }

    public void setUnRead(boolean isUnRead) {
        this.isUnRead = isUnRead;
    }

    public boolean isUnRead() {
        return isUnRead;
    }

    public boolean checkArgs(){
        if(day == null){
            log("日期为空");
            return false;
        }
        if(user == null){
            log("user为空");
            return false;
        }
        return true;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }
}
