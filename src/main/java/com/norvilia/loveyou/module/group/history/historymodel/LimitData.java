/*
 * Base for history items that carry an effect time and read and unread counts, all supplied by the
 * subclass. Its checkArgs needs a positive effect time and at least one unread entry, then falls
 * back to ItemData's user check.
 */
package com.norvilia.loveyou.module.group.history.historymodel;

public abstract class LimitData extends ItemData
{
    public LimitData(int type, boolean isUnRead){
        super(type,isUnRead);
    }

    public abstract int getEffectTime();
    public abstract int getAllCount();
    public abstract int getUnreadCount();

    @Override
    public boolean checkArgs()
    {
        if(getEffectTime() <= 0) {
            log("effectTime 不能<=0");
            return false;
        }
        if(getUnreadCount() <= 0){
            // getUnreadCount is called a second time here to build the log text.
            log("参数错误: unreadCount="+getUnreadCount());
            return false;
        }
        return super.checkArgs();
    }
}
