/*
 * Wraps a WMGroupMsg and derives the LimitData figures from it: the effect time from its
 * effectTime, the total from the size of node_groupMsgs, and the unread count by scanning that
 * list. checkArgs rejects a missing or empty list before it runs LimitData's checks. Marking the
 * item read also marks each child message read, while marking it unread leaves the children
 * unchanged.
 */
package com.norvilia.loveyou.module.group.history.historymodel;

import com.norvilia.loveyou.model.WMGroupMsg;

public class GroupMsgLimitData extends LimitData
{
    private WMGroupMsg groupMsg;

    public GroupMsgLimitData(int type, boolean isUnRead){
        super(type,isUnRead);
    }

    @Override
    public boolean checkArgs()
    {
        if(groupMsg == null || groupMsg.node_groupMsgs == null || groupMsg.node_groupMsgs.size() == 0) {
            log("groupMsg 不能为空");
            return false;
        }
        return super.checkArgs();
    }

    @Override
    public int getAllCount()
    {
        // A null message or list counts as zero entries instead of failing.
        return groupMsg == null || groupMsg.node_groupMsgs == null?0:groupMsg.node_groupMsgs.size();
    }

    @Override
    public int getEffectTime()
    {
        return groupMsg == null?0:groupMsg.effectTime;
    }

    public WMGroupMsg getGroupMsg()
    {
        return groupMsg;
    }

    @Override
    public int getUnreadCount()
    {
        if(groupMsg == null || groupMsg.node_groupMsgs == null) return 0;
        int count = 0;
        for(int i=0;i<groupMsg.node_groupMsgs.size();i++)
        {
            // Counts the children whose isUnRead is true. A list of three with two unread gives 2,
            // and LimitData.checkArgs needs this result to be above zero.
            count = groupMsg.node_groupMsgs.get(i).isUnRead()?count+1:count;
        }
        return count;
    }

    public void setGroupMsg(WMGroupMsg groupMsg)
    {
        this.groupMsg = groupMsg;
    }

    @Override
    public void setUnRead(boolean isUnRead)
    {
        super.setUnRead(isUnRead);
        // Only clearing the flag spreads to the children; setUnRead(true) changes just this item's
        // own flag.
        if(!isUnRead && groupMsg != null && groupMsg.node_groupMsgs != null)
        {
            for(int i=0;i<groupMsg.node_groupMsgs.size();i++)
            {
                groupMsg.node_groupMsgs.get(i).setUnRead(isUnRead);
            }
        }
    }

    @Override
    public String toString()
    {
        return super.toString()+"NodeMsgLimitData{" +
                "nodeMsg=" + groupMsg +
                '}';
    }
}
