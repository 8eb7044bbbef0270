/*
 * Holds one comment entry for the group history list: its text, an optional earlier user, the
 * native node id, the message id and the node. checkArgs tests the four required fields in a fixed
 * order, logs the first one that is missing and returns false, and defers to ItemData's user check
 * only when all four are present. A transient copy of the item type is kept in step with
 * ItemData's field by the constructor and setType, while getType reads ItemData's value.
 */
package com.norvilia.loveyou.module.group.history.historymodel;

import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.model.WMUser;
import com.norvilia.loveyou.utils.StringUtils;

public class CommentData extends ItemData
{
    private String message;
    private WMUser preUser;
    private String native_node_id;
    private String msg_id;
    private WMNode node;
    /**
     * Transient, so Java serialization skips it; it mirrors ItemData.type.
     */
    private transient int type;
    public CommentData(int type,boolean isUnRead){
        super(type,isUnRead);
        this.type = type;
    }

    @Override
    public boolean checkArgs()
    {
        // The order decides which message is logged: if both message and msg_id are empty, only
        // the empty message is reported. preUser is not checked and may stay null.
        if(StringUtils.isEmptyOrNull(message)) {
            log("评论内容为空");
            return false;
        } else if(StringUtils.isEmptyOrNull(native_node_id)){
            log("native_node_id内容为空");
            return false;
        } else if(StringUtils.isEmptyOrNull(msg_id)){
            log("msg_id内容为空");
            return false;
        }else if(node == null){
            log("node内容为空");
            return false;
        }
        return super.checkArgs();
    }

    public String getMessage()
    {
        return message;
    }

    public String getMsg_id()
    {
        return msg_id;
    }

    public String getNative_node_id()
    {
        return native_node_id;
    }

    public WMNode getNode()
    {
        return node;
    }

    public WMUser getPreUser()
    {
        return preUser;
    }

    /**
     * Reads the type held by ItemData, set by the constructor and by setType.
     */
    @Override
    public int getType()
    {
        return super.getType();
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setMsg_id(String msg_id)
    {
        this.msg_id = msg_id;
    }

    public void setNative_node_id(String native_node_id)
    {
        this.native_node_id = native_node_id;
    }

    public void setNode(WMNode node)
    {
        this.node = node;
    }

    public void setPreUser(WMUser preUser)
    {
        this.preUser = preUser;
    }

    @Override
    public void setType(int type)
    {
        // Both copies are written so they stay equal; ItemData.type is what getType and toString
        // read.
        super.setType(type);
        this.type = type;
    }

    @Override
    public String toString()
    {
        // ItemData's text comes first, then these fields; node is left out of the output.
        return super.toString()+"CommentData{" +
                "message='" + message + '\'' +
                ", preUser=" + preUser +
                ", native_node_id='" + native_node_id + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", type='" + getType() + '\'' +
                '}';
    }
}
