/*
 * Holds one row of the NODE__GROUP_MSG table as a mutable bean with seven nullable fields, and
 * lets it travel as an Android Parcel. The DAO builds instances through the all-field constructor
 * and reads them back through the getters. The no-argument and id-only constructors hand the new
 * object to Init.initNodeGroupMsg before returning. CREATOR rebuilds an instance by reading back
 * what writeToParcel wrote, in the same order.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "NODE__GROUP_MSG".
 */
public class Node_GroupMsg extends BaseBean {

    /**
     * Row key. Leaving it null before insert lets SQLite assign one, and the DAO then writes the
     * new row id back through setId.
     */
    private Long id;
    private String uid;
    private String groupMsgId;
    private String node_id;
    private String native_node_id;
    private Integer status;
    private Integer local_read_status;

    /**
     * Reads fields in the exact order writeToParcel writes them, so adding or reordering a field
     * means changing both, or every later field is read from the wrong slot. readValue pairs with
     * writeValue for the Long and Integer fields, so a null comes back as null rather than 0.
     */
    protected Node_GroupMsg(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        groupMsgId = in.readString();
        node_id = in.readString();
        native_node_id = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        local_read_status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Node_GroupMsg() {
        Init.initNodeGroupMsg(this);
    }

    public Node_GroupMsg(Long id) {
        this.id = id;
        Init.initNodeGroupMsg(this);
    }

    /**
     * Sets every field directly, nulls included, and skips Init. The DAO's readEntity builds
     * objects from rows this way.
     */
    public Node_GroupMsg(Long id, String uid, String groupMsgId, String node_id, String native_node_id, Integer status, Integer local_read_status) {
        this.id = id;
        this.uid = uid;
        this.groupMsgId = groupMsgId;
        this.node_id = node_id;
        this.native_node_id = native_node_id;
        this.status = status;
        this.local_read_status = local_read_status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupMsgId() {
        return groupMsgId;
    }

    public void setGroupMsgId(String groupMsgId) {
        this.groupMsgId = groupMsgId;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getLocal_read_status() {
        return local_read_status;
    }

    public void setLocal_read_status(Integer local_read_status) {
        this.local_read_status = local_read_status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(groupMsgId);
        dest.writeString(node_id);
        dest.writeString(native_node_id);
        dest.writeValue(status);
        dest.writeValue(local_read_status);
    }

    public static final Parcelable.Creator<Node_GroupMsg> CREATOR = new Parcelable.Creator<Node_GroupMsg>() {
        @Override
        public Node_GroupMsg createFromParcel(Parcel in) {
            return new Node_GroupMsg(in);
        }

        @Override
        public Node_GroupMsg[] newArray(int size) {
            return new Node_GroupMsg[size];
        }
    };
}
