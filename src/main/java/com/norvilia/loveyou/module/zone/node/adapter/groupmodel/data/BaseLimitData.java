/*
 * Abstract base for time-limited items that start unread. Subclasses supply the total count,
 * unread count, effect time and message, and checkArgs validates them.
 */
package com.norvilia.loveyou.module.zone.node.adapter.groupmodel.data;

public abstract class BaseLimitData extends BaseData {

    public BaseLimitData(int type) {
        // Every limited item is created unread.
        super(type, true);
    }

    public abstract int getAllCount();

    public abstract int getUnreadCount();

    public abstract int getEffectTime();

    public abstract String getMessage();

    @Override
    public boolean checkArgs() {
        // Limited items must carry type 1.
        if (type != 1){
            log("type 不匹配");
            return false;
        }
        if (getEffectTime() <= 0){
            log("effectTime 不能<=0");
            return false;
        }
        // The unread count must be between 1 and the total, inclusive. For example, 2 of 5 passes,
        // while 0 of 5 or 6 of 5 fails and logs both counts.
        if (getUnreadCount() <= getAllCount() && getUnreadCount() > 0){
            return super.checkArgs();
        } else {
            log("参数错误: unreadCount=" + getUnreadCount() + ";allCount=" + getAllCount());
            return false;
        }
    }
}
