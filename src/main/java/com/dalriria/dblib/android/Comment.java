/*
 * Holds one COMMENT row as a bean that can be passed through a Parcel, with eleven fields. The
 * no-argument and id-only constructors pass the object to Init.initComment. The all-fields
 * constructor, which CommentDao uses when reading rows, sets the fields directly without that
 * call. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "COMMENT".
 */
public class Comment extends BaseBean {

    private Long id;
    private String uid;
    private String comment_id;
    private String sender_id;
    private String to_commented_id;
    private String recv_id;
    private String content;
    private Long post_date;
    private Integer status;
    private String node_id;
    private String groupId;

    protected Comment(Parcel in) {
        // Long and Integer fields use readValue so that a null survives the round trip. String
        // fields use readString, which also preserves null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        comment_id = in.readString();
        sender_id = in.readString();
        to_commented_id = in.readString();
        recv_id = in.readString();
        content = in.readString();
        post_date = (Long) in.readValue(Long.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        node_id = in.readString();
        groupId = in.readString();
    }

    /**
     * Only this constructor and the id-only one run Init.initComment; the Parcel constructor and
     * the all-fields constructor do not.
     */
    public Comment() {
        Init.initComment(this);
    }

    public Comment(Long id) {
        this.id = id;
        Init.initComment(this);
    }

    /**
     * The arguments follow the table's column order, and readEntity passes them positionally.
     * Swapping two String parameters here would compile without error but would silently exchange
     * those columns.
     */
    public Comment(Long id, String uid, String comment_id, String sender_id, String to_commented_id, String recv_id, String content, Long post_date, Integer status, String node_id, String groupId) {
        this.id = id;
        this.uid = uid;
        this.comment_id = comment_id;
        this.sender_id = sender_id;
        this.to_commented_id = to_commented_id;
        this.recv_id = recv_id;
        this.content = content;
        this.post_date = post_date;
        this.status = status;
        this.node_id = node_id;
        this.groupId = groupId;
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

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getTo_commented_id() {
        return to_commented_id;
    }

    public void setTo_commented_id(String to_commented_id) {
        this.to_commented_id = to_commented_id;
    }

    public String getRecv_id() {
        return recv_id;
    }

    public void setRecv_id(String recv_id) {
        this.recv_id = recv_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getPost_date() {
        return post_date;
    }

    public void setPost_date(Long post_date) {
        this.post_date = post_date;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout: id, uid, comment_id, sender_id, to_commented_id,
        // recv_id, content, post_date, status, node_id, groupId. The Parcel constructor reads in
        // the same order, so both must change together.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(comment_id);
        dest.writeString(sender_id);
        dest.writeString(to_commented_id);
        dest.writeString(recv_id);
        dest.writeString(content);
        dest.writeValue(post_date);
        dest.writeValue(status);
        dest.writeString(node_id);
        dest.writeString(groupId);
    }

    /**
     * Used to rebuild a Comment, or an array of them, from a Parcel. createFromParcel delegates to
     * the protected constructor, so its field order applies here too.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
