/*
 * Holds one row of the NODE__PHOTO table as a mutable bean of five nullable fields and makes it
 * transferable as an Android Parcel. Objects made with the no-argument or id-only constructor pass
 * through Init.initNodePhoto. Objects made with the five-field constructor, as the DAO does when
 * reading rows, do not. The Parcel constructor must read fields in the order writeToParcel writes
 * them.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "NODE__PHOTO".
 */
public class Node_Photo extends BaseBean {

    private Long id;
    private String uid;
    private String native_node_id;
    private String native_photo_id;
    private Integer status;

    /**
     * readValue pairs with writeValue for id and status, so a null stays distinct from a number
     * after the round trip.
     */
    protected Node_Photo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        native_node_id = in.readString();
        native_photo_id = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Node_Photo() {
        Init.initNodePhoto(this);
    }

    public Node_Photo(Long id) {
        this.id = id;
        Init.initNodePhoto(this);
    }

    /**
     * Assigns all five fields as given, nulls included, and does not call Init.
     */
    public Node_Photo(Long id, String uid, String native_node_id, String native_photo_id, Integer status) {
        this.id = id;
        this.uid = uid;
        this.native_node_id = native_node_id;
        this.native_photo_id = native_photo_id;
        this.status = status;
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

    public String getNative_node_id() {
        return native_node_id;
    }

    public void setNative_node_id(String native_node_id) {
        this.native_node_id = native_node_id;
    }

    public String getNative_photo_id() {
        return native_photo_id;
    }

    public void setNative_photo_id(String native_photo_id) {
        this.native_photo_id = native_photo_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(native_node_id);
        dest.writeString(native_photo_id);
        dest.writeValue(status);
    }

    /**
     * Android finds this field by the name CREATOR when unmarshalling. newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator<Node_Photo> CREATOR = new Parcelable.Creator<Node_Photo>() {
        @Override
        public Node_Photo createFromParcel(Parcel in) {
            return new Node_Photo(in);
        }

        @Override
        public Node_Photo[] newArray(int size) {
            return new Node_Photo[size];
        }
    };
}
