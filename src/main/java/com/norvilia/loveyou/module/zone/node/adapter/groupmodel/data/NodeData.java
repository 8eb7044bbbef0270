/*
 * Timeline item for a node. It carries the node, its message id, comments, a display model and an
 * index. checkArgs requires type 0, a non-empty node and a non-empty message id before BaseData's
 * checks.
 */
package com.norvilia.loveyou.module.zone.node.adapter.groupmodel.data;

import com.norvilia.loveyou.model.WMComment;
import com.norvilia.loveyou.model.WMNode;

import java.util.List;

public class NodeData extends BaseData{
    private WMNode node;
    private String msgId;
    private int model = 0;
    private List<WMComment> comments;
    private int index = 0;

    /**
     * The unread flag starts false through BaseData(int).
     */
    public NodeData(int type, int model) {
        super(type);
        this.model = model;
    }

    public WMNode getNode() {
        return node;
    }

    public void setNode(WMNode node) {
        this.node = node;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public List<WMComment> getComments() {
        return comments;
    }

    public void setComments(List<WMComment> comments) {
        this.comments = comments;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean checkArgs(){
        if (type != 0){
            log("type 不匹配");
            return false;
        }
        // A node that is present but reports itself empty is rejected the same way as a missing
        // one.
        if (node == null || node.isEmpty()){
            log("节点不能为空");
            return false;
        }
        // Both null and empty message ids are rejected.
        if(msgId == null || msgId.isEmpty()){
            log("msgId不能为空");
            return false;
        }
        return super.checkArgs();
    }
}
