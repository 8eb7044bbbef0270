/*
 * Base of the group history entries: an item type, a display timestamp, an unread flag and the
 * user the entry belongs to. The constructor and setUser(null) fill the user from the current
 * UserSession, so these setters never store a null user. The subclasses call checkArgs last, after
 * their own fields pass, and every failure is written through log with the runtime class name.
 */
package com.norvilia.loveyou.module.group.history.historymodel;

import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.model.WMUser;

public class ItemData extends GsonBean
{
    /**
     * Public, so callers may read the field directly or use getType; subclasses that override
     * setType still write it through super.setType.
     */
    public int type;
    public long showTimestamp;
    private boolean isUnRead;
    private WMUser user;

    public ItemData(int type,boolean isUnRead){
        this.type = type;
        this.isUnRead = isUnRead;
        // Passing null makes setUser build the user from the current session.
        setUser(null);
    }


    public boolean checkArgs(){
        if(user == null) {
            log("user为空");
            return false;
        }
        return true;
    }

    public long getShowTimestamp()
    {
        return showTimestamp;
    }

    public int getType()
    {
        return type;
    }

    public WMUser getUser()
    {
        return user;
    }

    public boolean isUnRead()
    {
        return isUnRead;
    }

    protected void log(String msg){
        // Tagged "checkArgs" and prefixed with the runtime class, so a CommentData failure logs as
        // "CommentData:" followed by the message.
        com.dalriria.config.Logger.logDebugTagged("checkArgs",getClass().getSimpleName()+":"+msg);
    }

    public void setShowTimestamp(long timeStamp){
        this.showTimestamp = timeStamp;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setUnRead(boolean isUnRead)
    {
        this.isUnRead = isUnRead;
    }

    public void setUser(WMUser user)
    {
        // Null stands for the logged-in user. A new WMUser is filled with the id, nickname, mobile
        // and avatar that UserSession holds at call time, and it does not follow later session
        // changes.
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

    @Override
    public String toString()
    {
        return "ItemData{" +
                "type=" + type +
                ", showTimestamp=" + showTimestamp +
                ", isUnRead=" + isUnRead +
                ", user=" + user +
                '}';
    }
}
