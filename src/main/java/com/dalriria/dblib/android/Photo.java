/*
 * Holds one row of the PHOTO table, twenty-three nullable fields of text and numbers, as a mutable
 * bean that can also travel as an Android Parcel. The DAO creates instances with the all-field
 * constructor when reading rows and writes them back through the getters. The no-argument and
 * id-only constructors hand the new object to Init.initPhoto. The Parcel constructor and
 * writeToParcel must list the fields in the same order (the Long id, seventeen strings, then five
 * Integers), or values land in the wrong fields after a round trip.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "PHOTO".
 */
public class Photo extends BaseBean {

    /**
     * Database key. The DAO writes the new row id back here after insert, and a non-null value is
     * bound as the key when inserting.
     */
    private Long id;
    private String uid;
    private String photo_id;
    private String native_id;
    private String device_token;
    private String source_addr;
    private String photo_addr;
    private String small_addr;
    private String key;
    private String token;
    private String format;
    private String position;
    /**
     * take_time is a string stored in a TEXT column, so ordering by it compares text rather than
     * time values.
     */
    private String take_time;
    private String video_addr;
    private String videoUrl;
    private String video_key;
    /**
     * lat and lon are kept as text and stored in TEXT columns, so this class does no numeric
     * handling of them.
     */
    private String lat;
    private String lon;
    /**
     * size, width, height, type and local_read_status are boxed Integers, so an absent value stays
     * null rather than 0, both in the table and through a Parcel.
     */
    private Integer size;
    private Integer width;
    private Integer height;
    private Integer type;
    private Integer local_read_status;

    /**
     * Reads in the order writeToParcel writes: id, the seventeen strings from uid to lon, then
     * size, width, height, type and local_read_status. readString returns null for a string
     * written as null, and readValue does the same for the boxed numbers.
     */
    protected Photo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        uid = in.readString();
        photo_id = in.readString();
        native_id = in.readString();
        device_token = in.readString();
        source_addr = in.readString();
        photo_addr = in.readString();
        small_addr = in.readString();
        key = in.readString();
        token = in.readString();
        format = in.readString();
        position = in.readString();
        take_time = in.readString();
        video_addr = in.readString();
        videoUrl = in.readString();
        video_key = in.readString();
        lat = in.readString();
        lon = in.readString();
        size = (Integer) in.readValue(Integer.class.getClassLoader());
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        local_read_status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Passes the fresh object to Init.initPhoto with id and every other field still null.
     */
    public Photo() {
        Init.initPhoto(this);
    }

    /**
     * Sets id before Init.initPhoto runs, so Init receives the object with its key already in
     * place.
     */
    public Photo(Long id) {
        this.id = id;
        Init.initPhoto(this);
    }

    /**
     * Assigns all twenty-three fields exactly as given and skips Init. PhotoDao.readEntity relies
     * on this, passing the values in column order.
     */
    public Photo(Long id, String uid, String photo_id, String native_id, String device_token, String source_addr, String photo_addr, String small_addr, String key, String token, String format, String position, String take_time, String video_addr, String videoUrl, String video_key, String lat, String lon, Integer size, Integer width, Integer height, Integer type, Integer local_read_status) {
        this.id = id;
        this.uid = uid;
        this.photo_id = photo_id;
        this.native_id = native_id;
        this.device_token = device_token;
        this.source_addr = source_addr;
        this.photo_addr = photo_addr;
        this.small_addr = small_addr;
        this.key = key;
        this.token = token;
        this.format = format;
        this.position = position;
        this.take_time = take_time;
        this.video_addr = video_addr;
        this.videoUrl = videoUrl;
        this.video_key = video_key;
        this.lat = lat;
        this.lon = lon;
        this.size = size;
        this.width = width;
        this.height = height;
        this.type = type;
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

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getNative_id() {
        return native_id;
    }

    public void setNative_id(String native_id) {
        this.native_id = native_id;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getSource_addr() {
        return source_addr;
    }

    public void setSource_addr(String source_addr) {
        this.source_addr = source_addr;
    }

    public String getPhoto_addr() {
        return photo_addr;
    }

    public void setPhoto_addr(String photo_addr) {
        this.photo_addr = photo_addr;
    }

    public String getSmall_addr() {
        return small_addr;
    }

    public void setSmall_addr(String small_addr) {
        this.small_addr = small_addr;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTake_time() {
        return take_time;
    }

    public void setTake_time(String take_time) {
        this.take_time = take_time;
    }

    public String getVideo_addr() {
        return video_addr;
    }

    public void setVideo_addr(String video_addr) {
        this.video_addr = video_addr;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideo_key() {
        return video_key;
    }

    public void setVideo_key(String video_key) {
        this.video_key = video_key;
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

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getLocal_read_status() {
        return local_read_status;
    }

    public void setLocal_read_status(Integer local_read_status) {
        this.local_read_status = local_read_status;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field, using writeValue for the Long and Integer fields so that nulls
        // survive the trip.
        dest.writeValue(id);
        dest.writeString(uid);
        dest.writeString(photo_id);
        dest.writeString(native_id);
        dest.writeString(device_token);
        dest.writeString(source_addr);
        dest.writeString(photo_addr);
        dest.writeString(small_addr);
        dest.writeString(key);
        dest.writeString(token);
        dest.writeString(format);
        dest.writeString(position);
        dest.writeString(take_time);
        dest.writeString(video_addr);
        dest.writeString(videoUrl);
        dest.writeString(video_key);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeValue(size);
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeValue(type);
        dest.writeValue(local_read_status);
    }

    /**
     * Android locates this field by its name when unmarshalling a Photo, and createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
