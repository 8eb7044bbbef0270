/*
 * Holds one comment entry (type code 2) with its text and the node and message ids it refers to.
 * It starts unread. checkArgs requires all three strings to be non-empty before handing on to
 * BaseData.checkArgs for the day and user.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data;

import com.norvilia.loveyou.utils.StringUtils;

public class CommentData extends BaseData {

    private String message;

    private String native_node_id;

    private String msg_id;

    public CommentData(int type) {
        // Unlike audio and node entries, comments are created unread.
        super(type, true);
    }

    @Override
    public boolean checkArgs() {
        // Checks stop at the first failure, in this order, so only one problem is logged per call.
        if(type != 2){
            log("type 不匹配");
            return false;
        }
        if(StringUtils.isEmpty(message)){
            log("评论内容为空");
            return false;
        }
        if(StringUtils.isEmpty(native_node_id)){
            log("native_node_id内容为空");
            return false;
        }
        if(StringUtils.isEmpty(msg_id)){
            log("msg_id内容为空");
            return false;
        }
        return super.checkArgs();
    }

    public String getMessage() {
        return message;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }
}
