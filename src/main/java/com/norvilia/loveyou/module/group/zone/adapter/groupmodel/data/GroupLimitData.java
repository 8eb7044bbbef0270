/*
 * Type 1 summary item built on a WMGroupMsg. Its total is the number of node messages in the group
 * message, and its unread count is how many of those are flagged unread. Its effect time and text
 * come from the group message. checkArgs rejects a missing or empty node list first, then applies
 * the BaseLimitData count rules and the BaseData checks. Marking the item read also clears the
 * flag on each node message.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data;

import com.norvilia.loveyou.model.WMGroupMsg;

public class GroupLimitData extends BaseLimitData {
    private WMGroupMsg groupMsg;

    public GroupLimitData(int type) {
        super(type);
    }

    @Override
    public boolean checkArgs() {
        // Checked before the BaseLimitData count rules, so a missing list is logged as such rather
        // than as a count error.
        if(groupMsg ==null || groupMsg.node_groupMsgs ==null || groupMsg.node_groupMsgs.size() == 0){
            log("groupMsg 不能为空");
            return false;
        }

        return super.checkArgs();
    }

    @Override
    public int getAllCount() {
        // Returns 0 when either the group message or its list is missing.
        return groupMsg ==null || groupMsg.node_groupMsgs ==null ? 0: groupMsg.node_groupMsgs.size();
    }

    @Override
    public int getEffectTime() {
        return groupMsg ==null ? 0: groupMsg.effectTime.intValue();
    }

    public WMGroupMsg getGroupMsg() {
        return groupMsg;
    }

    @Override
    public String getMessage() {
        return groupMsg == null ? "" : groupMsg.message;
    }

    @Override
    public int getUnreadCount() {
        int unreadCount = 0;
        if(groupMsg !=null && groupMsg.node_groupMsgs !=null){
            for (int i = 0; i < groupMsg.node_groupMsgs.size(); i++) {
                // Counts the entries whose own unread flag is set; flags true, false, true give 2.
                unreadCount += groupMsg.node_groupMsgs.get(i).isUnRead()? 1: 0;
            }
        }

        return unreadCount;
    }

    public void setGroupMsg(WMGroupMsg groupMsg) {
        this.groupMsg = groupMsg;
    }


    @Override
    public void setUnRead(boolean unRead) {
        super.setUnRead(unRead);
        // Only marking read cascades; passing true sets this item's flag alone and leaves the node
        // messages as they are. After a cascade, getUnreadCount returns 0.
        if(!unRead){
            if(groupMsg !=null && groupMsg.node_groupMsgs !=null){
                for (int i = 0; i < groupMsg.node_groupMsgs.size(); i++) {
                    groupMsg.node_groupMsgs.get(i).setUnRead(false);
                }
            }
        }
    }
}
