/*
 * Holds a node id, message id, type and effect time. sign() renders the two ids and the effect
 * time into one string; type is left out of it.
 */
package com.norvilia.loveyou.module.detailFix.adapter;

public class NodeBao extends BaseBao{

    public String native_node_id;
    public String msg_id;
    public int type;
    public int effectTime;

    @Override
    public String sign() {
        return "NodeBao{" +
                "native_node_id='" + native_node_id + '\'' +
                ", msg_id='" + msg_id + '\'' +
                ", effectTime=" + effectTime +
                '}';
    }
}
