/*
 * Limited item backed by a group message and its child messages. Counts and the message text are
 * derived from the child list. Marking the item read also marks every child read.
 */
package com.norvilia.loveyou.module.zone.node.adapter.groupmodel.data;

import com.norvilia.loveyou.model.WMGroupMsg;

public class GroupLimitData extends BaseLimitData {

    private WMGroupMsg groupMsg;

    public GroupLimitData(int type) {
        super(type);
    }

    @Override
    public boolean checkArgs() {
        // A missing group message or an empty child list fails before the count checks in
        // BaseLimitData, which would otherwise see zero totals.
        if (groupMsg == null || groupMsg.node_groupMsgs == null || groupMsg.node_groupMsgs.size() == 0){
            log("groupMsg 不能为空");
            return false;
        }
        return super.checkArgs();
    }

    public WMGroupMsg getGroupMsg() {
        return groupMsg;
    }

    public void setGroupMsg(WMGroupMsg groupMsg) {
        this.groupMsg = groupMsg;
    }

    @Override
    public String getMessage() {
        // An empty string stands in when no group message is set.
        return groupMsg == null ? "" :groupMsg.message;
    }

    @Override
    public int getAllCount() {
        return groupMsg != null && groupMsg.node_groupMsgs != null ? groupMsg.node_groupMsgs.size() : 0;
    }

    @Override
    public int getUnreadCount() {
        // Counts children whose own unread flag is set; for example, children flagged unread,
        // read, unread give 2.
        int count = 0;
        if (groupMsg != null && groupMsg.node_groupMsgs != null){
            for (int i = 0; i < groupMsg.node_groupMsgs.size(); i++) {
                count += groupMsg.node_groupMsgs.get(i).isUnRead() ? 1 : 0;
            }
        }
        return count;
    }

    @Override
    public int getEffectTime() {
        return groupMsg == null ? 0 : groupMsg.effectTime.intValue();
    }

    @Override
    public void setUnRead(boolean unRead) {
        super.setUnRead(unRead);
        // Only marking read cascades: after setUnRead(false), getUnreadCount returns 0. Marking
        // unread leaves the children's flags as they are.
        if (!unRead) {
            if (groupMsg != null && groupMsg.node_groupMsgs != null){
                for (int i = 0; i < groupMsg.node_groupMsgs.size(); i++) {
                    groupMsg.node_groupMsgs.get(i).setUnRead(false);
                }
            }
        }
    }
}
