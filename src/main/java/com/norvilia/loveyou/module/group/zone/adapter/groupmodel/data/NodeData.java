/*
 * Holds one node entry (type code 0): a WMNode, the id of its message, optional comments, and a
 * display index and model. checkArgs requires type 0, a non-empty node and a non-empty message id,
 * then defers to BaseData.checkArgs. Comments, index and model are not validated. Like audio
 * entries, it starts read.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data;

import com.dalriria.dblib.android.Comment;
import com.norvilia.loveyou.model.WMNode;

import java.util.List;

public class NodeData extends BaseData {
    private WMNode node;
    private String msgId;
    private List<Comment> comments;

    /**
     * Position value stored for callers; it defaults to 0 and no logic here reads it.
     */
    private int index = 0;


    private int model = 0;

    public NodeData(int type, int model) {
        super(type);
        this.model = model;
    }

    public boolean checkArgs(){
        if(type != 0){
            log("type 不匹配");
            return false;
        }

        // Emptiness is decided by WMNode.isEmpty.
        if(node ==null || node.isEmpty()){
            log("节点不能为空");
            return false;
        }

        // A null id and an empty string are both rejected.
        if(msgId ==null || msgId.isEmpty()){
            log("msgId不能为空");
            return false;
        }

        return super.checkArgs();
    }

    public List<Comment> getComments() {
        return comments;
    }

    public int getIndex() {
        return index;
    }

    public int getModel() {
        return model;
    }

    public String getMsgId() {
        return msgId;
    }

    public WMNode getNode() {
        return node;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setNode(WMNode node) {
        this.node = node;
    }

}
