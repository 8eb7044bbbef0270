/*
 * Entry that points at a node and a message id and carries an extra model number. It always starts
 * as read, because the constructor passes false to ItemData. checkArgs needs a node that is
 * present and not reported empty by WMNode.isEmpty, plus a non-empty msgId, before it runs
 * ItemData's user check.
 */
package com.norvilia.loveyou.module.group.history.historymodel;

import com.norvilia.loveyou.model.WMNode;

public class NodeData extends ItemData
{

    private WMNode node;
    private String msgId;
    /**
     * Stored, printed and returned as given; nothing here checks its range.
     */
    private int model;

    public NodeData(int type,int model){
        super(type,false);
        this.model = model;
    }

    @Override
    public boolean checkArgs()
    {
        if(node == null || node.isEmpty()) {
            log("节点不能为空");
            return false;
        }
        if(msgId == null || msgId.isEmpty()){
            log("msgId不能为空");
            return false;
        }

        return super.checkArgs();
    }

    public int getModel()
    {
        return model;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public WMNode getNode()
    {
        return node;
    }

    public void setModel(int model)
    {
        this.model = model;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public void setNode(WMNode node)
    {
        this.node = node;
    }

    @Override
    public String toString()
    {
        return super.toString()+"NodeData{" +
                "node=" + node +
                ", msgId='" + msgId + '\'' +
                ", model=" + model +
                '}';
    }
}
