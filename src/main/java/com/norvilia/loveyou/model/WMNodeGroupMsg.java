/*
 * Links one node to a group message through the group message id, the node id and the native node
 * id, and carries an unread flag. WMGroupMsg keeps these entries in index order beside its nodes
 * and updates the flag through setUnRead.
 */
package com.norvilia.loveyou.model;

import com.dalriria.dblib.android.Node_GroupMsg;

public class WMNodeGroupMsg extends GsonBean {
    private String group_msg_id;
    private String node_id;
    private String native_node_id;
    private boolean isUnRead;


    /**
     * A local_read_status of 1 is taken as unread; any other value counts as read.
     */
    public WMNodeGroupMsg(Node_GroupMsg node_groupMsg) {
        this.group_msg_id = node_groupMsg.getGroupMsgId();
        this.node_id = node_groupMsg.getNode_id();
        this.native_node_id = node_groupMsg.getNative_node_id();
        this.isUnRead = node_groupMsg.getLocal_read_status() == 1;
    }

    public boolean isUnRead() {
        return isUnRead;
    }

    public void setUnRead(boolean unRead) {
        isUnRead = unRead;
    }

    public String getGroup_msg_id() {
        return group_msg_id;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setGroup_msg_id(String group_msg_id) {
        this.group_msg_id = group_msg_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }
}
