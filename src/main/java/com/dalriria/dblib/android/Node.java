/*
 * Holds one row of the NODE table as a bean of twenty-three nullable fields, and lets it move
 * between Android components as a Parcelable. writeToParcel writes the fields in declaration
 * order, and the protected Parcel constructor reads them back in that same order; CREATOR is the
 * entry point Android uses to rebuild a Node. The no-argument and id-only constructors call
 * Init.initNode on the new object. The full constructor, which NodeDao.readEntity uses, and the
 * Parcel constructor set every field themselves without that call.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "NODE".
 */
public class Node extends BaseBean {

    /**
     * Every field is boxed so that it can hold null, matching SQL NULL in the NODE columns; a null
     * id lets an insert pick a new row id.
     */
    private Long id;
    private String uid;
    private String node_id;
    private String native_id;
    private String content;
    private String publish_time;
    private String publish_uid;
    private String device_token;
    private String address;
    private String lat;
    private String lon;
    private String from_uid;
    private String from_group;
    private Integer node_type;
    private Integer post_type;
    private Integer status;
    private Integer upload;
    private Integer effectTime;
    private Integer source;
    private Integer from_source;
    private Integer activeNode;
    private Integer im_embody;
    private Long timestamp;

    /**
     * Reads must follow writeToParcel's order exactly: a Parcel carries no field names, so
     * swapping two reads of the same kind silently swaps their values, and mixing kinds misreads
     * everything after.
     */
    protected Node(Parcel in) {
        // readValue pairs with writeValue for the boxed numbers because writeValue records a type
        // tag and restores null as null.
        id = (Long) in.readValue(Long.class.getClassLoader());
        // readString returns null where writeString was given null, so null strings survive the
        // round trip.
        uid = in.readString();
        node_id = in.readString();
        native_id = in.readString();
        content = in.readString();
        publish_time = in.readString();
        publish_uid = in.readString();
        device_token = in.readString();
        address = in.readString();
        lat = in.readString();
        lon = in.readString();
        from_uid = in.readString();
        from_group = in.readString();
        node_type = (Integer) in.readValue(Integer.class.getClassLoader());
        post_type = (Integer) in.readValue(Integer.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        upload = (Integer) in.readValue(Integer.class.getClassLoader());
        effectTime = (Integer) in.readValue(Integer.class.getClassLoader());
        source = (Integer) in.readValue(Integer.class.getClassLoader());
        from_source = (Integer) in.readValue(Integer.class.getClassLoader());
        activeNode = (Integer) in.readValue(Integer.class.getClassLoader());
        im_embody = (Integer) in.readValue(Integer.class.getClassLoader());
        timestamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Leaves every field null and then calls Init.initNode, so any starting values come from that
     * call.
     */
    public Node() {
        Init.initNode(this);
    }

    /**
     * The id is set before Init.initNode runs, so that call already sees it.
     */
    public Node(Long id) {
        this.id = id;
        Init.initNode(this);
    }

    /**
     * Parameter order follows the NODE column order, and NodeDao.readEntity passes cursor values
     * to it by position. Reordering parameters here without matching that call puts values into
     * the wrong fields. Init.initNode is not called on this path.
     */
    public Node(Long id, String uid, String node_id, String native_id, String content, String publish_time, String publish_uid, String device_token, String address, String lat, String lon, String from_uid, String from_group, Integer node_type, Integer post_type, Integer status, Integer upload, Integer effectTime, Integer source, Integer from_source, Integer activeNode, Integer im_embody, Long timestamp) {
        this.id = id;
        this.uid = uid;
        this.node_id = node_id;
        this.native_id = native_id;
        this.content = content;
        this.publish_time = publish_time;
        this.publish_uid = publish_uid;
        this.device_token = device_token;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
        this.from_uid = from_uid;
        this.from_group = from_group;
        this.node_type = node_type;
        this.post_type = post_type;
        this.status = status;
        this.upload = upload;
        this.effectTime = effectTime;
        this.source = source;
        this.from_source = from_source;
        this.activeNode = activeNode;
        this.im_embody = im_embody;
        this.timestamp = timestamp;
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

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getNative_id() {
        return native_id;
    }

    public void setNative_id(String native_id) {
        this.native_id = native_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getPublish_uid() {
        return publish_uid;
    }

    public void setPublish_uid(String publish_uid) {
        this.publish_uid = publish_uid;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getFrom_group() {
        return from_group;
    }

    public void setFrom_group(String from_group) {
        this.from_group = from_group;
    }

    public Integer getNode_type() {
        return node_type;
    }

    public void setNode_type(Integer node_type) {
        this.node_type = node_type;
    }

    public Integer getPost_type() {
        return post_type;
    }

    public void setPost_type(Integer post_type) {
        this.post_type = post_type;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUpload() {
        return upload;
    }

    public void setUpload(Integer upload) {
        this.upload = upload;
    }

    public Integer getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Integer effectTime) {
        this.effectTime = effectTime;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Integer getFrom_source() {
        return from_source;
    }

    public void setFrom_source(Integer from_source) {
        this.from_source = from_source;
    }

    public Integer getActiveNode() {
        return activeNode;
    }

    public void setActiveNode(Integer activeNode) {
        this.activeNode = activeNode;
    }

    public Integer getIm_embody() {
        return im_embody;
    }

    public void setIm_embody(Integer im_embody) {
        this.im_embody = im_embody;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not consulted; every field is written the same way. The order here is the
        // contract the Parcel constructor reads against.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(node_id);
        dest.writeString(native_id);
        dest.writeString(content);
        dest.writeString(publish_time);
        dest.writeString(publish_uid);
        dest.writeString(device_token);
        dest.writeString(address);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeString(from_uid);
        dest.writeString(from_group);
        dest.writeValue(node_type);
        dest.writeValue(post_type);
        dest.writeValue(status);
        dest.writeValue(upload);
        dest.writeValue(effectTime);
        dest.writeValue(source);
        dest.writeValue(from_source);
        dest.writeValue(activeNode);
        dest.writeValue(im_embody);
        dest.writeValue(timestamp);
    }

    /**
     * Android looks up this static field by name to rebuild a Node from a parcel.
     */
    public static final Parcelable.Creator<Node> CREATOR = new Parcelable.Creator<Node>() {
        @Override
        public Node createFromParcel(Parcel in) {
            return new Node(in);
        }

        @Override
        public Node[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when unparcelling arrays of
            // Node.
            return new Node[size];
        }
    };
}
