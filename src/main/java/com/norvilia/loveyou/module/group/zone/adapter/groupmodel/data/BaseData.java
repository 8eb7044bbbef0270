/*
 * Common base for every group zone list item, carrying the day label, timestamps, type code,
 * author and unread flag that the subclasses share. Each subclass overrides checkArgs with its own
 * rules and ends by calling this checkArgs, which then requires a day and a user. Failures are
 * written as debug logs tagged "checkArgs". The author defaults to the logged-in session user
 * whenever none is given.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.model.WMUser;

public class BaseData extends GsonBean {
    public String day;
    public long publishTime;
    public long showTimestamp;
    /**
     * Type code that subclasses compare in checkArgs: 0 node, 1 group limit, 2 comment, 3 audio,
     * the same codes ItemFactory maps to view classes.
     */
    public int type;
    private WMUser user;
    private boolean isUnRead;


    public BaseData(int type) {
        // Items built through this constructor start as read.
        this(type, false);
    }

    public BaseData(int type, boolean isUnRead) {
        this.type = type;
        this.isUnRead = isUnRead;
        // Passing null makes setUser fill the author from the session, so the object never starts
        // without a user.
        setUser(null);
    }

    /**
     * 检查数据信息
     * @return true 合法数据, false非法数据
     */
    public boolean checkArgs(){
        if(day ==null){
            log("日期为空");
            return false;
        }
        if(user == null){
            log("user为空");
            return false;
        }
        return true;
    }

    public String getDay() {
        return day;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public long getShowTimestamp() {
        return showTimestamp;
    }

    public WMUser getUser() {
        return user;
    }

    public boolean isUnRead() {
        return isUnRead;
    }

    /**
     * Prefixes the simple class name, so a failed audio check logs as "AudioData:" followed by the
     * message.
     */
    protected void log(String errorMsg){
        Logger.logDebugTagged("checkArgs", getClass().getSimpleName() + ":" + errorMsg);
    }


    public void setDay(String day) {
        this.day = day;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setShowTimestamp(long showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public void setUnRead(boolean unRead) {
        isUnRead = unRead;
    }

    public void setUser(WMUser user) {
        // A null argument is replaced by a new WMUser built from the session's id, nickname,
        // mobile and avatar, so setUser never leaves user null.
        if(user == null){
            this.user = new WMUser();
            this.user.setUid(UserSession.getUserId());
            this.user.setNickName(UserSession.getNickName());
            this.user.setMobile(UserSession.getMobile());
            this.user.setPhoto(UserSession.getAvatar());
        }else {
            this.user = user;
        }
    }
}
