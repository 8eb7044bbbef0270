/*
 * Timeline item for a comment on a node. It holds the comment text, message id and node id, and
 * starts unread.
 */
package com.norvilia.loveyou.module.zone.node.adapter.groupmodel.data;

import com.norvilia.loveyou.utils.StringUtils;

public class CommentData extends BaseData{

    private String message;

    private String msg_id;

    private String native_node_id;



    public CommentData(int type) {
        // Comments are created unread, unlike the node and audio items.
        super(type, true);
    }

    public String getMessage() {
        return message;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean checkArgs() {
        // Comment items must carry type 2; then the text, node id and message id must all be
        // non-empty before the shared checks run.
        if (type != 2){
            log("type 不匹配");
            return false;
        }
        if (StringUtils.isEmpty(message)){
            log("评论内容为空");
            return false;
        }
        if (StringUtils.isEmpty(native_node_id)){
            log("native_node_id内容为空");
            return false;
        }
        if (StringUtils.isEmpty(msg_id)){
            log("msg_id内容为空");
            return false;
        }
        return super.checkArgs();
    }
}
