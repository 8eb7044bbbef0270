/*
 * Abstract base for items that summarize a batch of messages with counts, an effect time and a
 * message. These items are type 1 and start unread. Subclasses supply the four values, and
 * checkArgs validates them before the BaseData checks.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data;

public abstract class BaseLimitData extends BaseData {

    public BaseLimitData(int type) {
        super(type, true);
    }

    /**
     * 总数量
     */
    public abstract int getAllCount();

    /**
     * 未读数量
     */
    public abstract int getUnreadCount();

    /**
     * 效果时长
     */
    public abstract int getEffectTime();

    /**
     * 提示信息
     */
    public abstract String getMessage();

    /**
     * 检查数据信息
     * @return true 合法数据, false非法数据
     */
    public boolean checkArgs(){
        if(type != 1){
            log("type 不匹配");
            return false;
        }
        if(getEffectTime() <= 0){
            log("effectTime 不能<=0");
            return false;
        }

        // The unread count must lie between 1 and the total. With 3 messages, 0 or 4 unread is
        // rejected and 2 passes.
        if(getUnreadCount() > getAllCount() || getUnreadCount() <= 0){
            log("参数错误: unreadCount=" + getUnreadCount() + ";allCount=" + getAllCount());
            return false;
        }

        return super.checkArgs();
    }
}
