/*
 * Describes one media item with its addresses, size, dimensions and capture data; its type is
 * compared with Media.TYPE_IMG, TYPE_VIDEO and TYPE_AUDIO. It converts to and from the
 * storage-layer Photo, and the Photo constructor and toPhoto copy the same fields, so a round trip
 * keeps them. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, which is not the declaration order.
 */
package com.norvilia.loveyou.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.helper.UuidHelper;
import com.norvilia.loveyou.utils.StringUtils;

public class WMPhoto extends Media implements Parcelable {
    public String photoId;
    public String sourceAddr;
    public String photoAddr;
    public String smallAddr;
    public String key;
    public String deviceToken;

    public String cameraDate;


    public String format;
    public int height;
    /**
     * Holds the width: the Photo constructor fills it from getWidth and toPhoto writes it back
     * through setWidth.
     */
    public int weight;
    public String position;
    /**
     * Starts at 2 for new items; the Photo constructor and the Parcel constructor overwrite it.
     */
    public int type = 2;
    public String native_photo_id;

    public String videoAddr;

    public String videoUrl;


    public String videoKey;
    public int size;

    /**
     * Empty only when both sourceAddr and photoAddr are null or empty; either one alone is enough
     * to make it non-empty.
     */
    public boolean isEmpty() {
        return StringUtils.isEmptyOrNull(sourceAddr) && StringUtils.isEmptyOrNull(photoAddr);
    }

    /**
     * Gives each new item its own local id; the Photo constructor copies the stored id instead.
     */
    public WMPhoto() {
        native_photo_id = UuidHelper.randomUuid();
    }


    public WMPhoto(Photo photo) {
        this.format = photo.getFormat();
        this.height = photo.getHeight();
        this.weight = photo.getWidth();
        this.deviceToken = photo.getDevice_token();
        this.photoId = photo.getPhoto_id();
        this.sourceAddr = photo.getSource_addr();
        this.photoAddr = photo.getPhoto_addr();
        this.smallAddr = photo.getSmall_addr();
        this.cameraDate = photo.getTake_time();
        this.key = photo.getKey();
        this.position = photo.getPosition();
        this.native_photo_id = photo.getNative_id();
        this.type = photo.getType();
        this.videoAddr = photo.getVideo_addr();
        this.videoUrl = photo.getVideoUrl();
        this.videoKey = photo.getVideo_key();
        this.size = photo.getSize();
    }

    /**
     * videoUrl is read before videoAddr, and size before type, matching writeToParcel. Swapping
     * any such pair would silently mix up values of the same type.
     */
    protected WMPhoto(Parcel in) {
        format = in.readString();
        height = in.readInt();
        weight = in.readInt();
        deviceToken = in.readString();
        photoId = in.readString();
        sourceAddr = in.readString();
        photoAddr = in.readString();
        smallAddr = in.readString();
        key = in.readString();
        cameraDate = in.readString();
        position = in.readString();
        videoUrl = in.readString();
        videoAddr = in.readString();
        videoKey = in.readString();
        size = in.readInt();
        type = in.readInt();
        native_photo_id = in.readString();
    }

    public Photo toPhoto() {
        Photo photo = new Photo();
        photo.setSource_addr(sourceAddr);
        photo.setFormat(format);
        photo.setHeight(height);
        photo.setWidth(weight);
        photo.setPhoto_addr(photoAddr);
        photo.setSmall_addr(smallAddr);
        photo.setDevice_token(deviceToken);
        photo.setPhoto_id(photoId);
        photo.setTake_time(cameraDate);
        photo.setKey(key);
        photo.setNative_id(native_photo_id);
        photo.setPosition(position);
        photo.setVideo_addr(videoAddr);
        photo.setVideoUrl(videoUrl);
        photo.setType(type);
        photo.setVideo_key(videoKey);
        photo.setSize(size);
        return photo;
    }

    @Override
    public Integer getType() {
        return type;
    }

    /**
     * A null argument throws NullPointerException, because the Integer is unboxed into the int
     * field.
     */
    @Override
    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(format);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(deviceToken);
        dest.writeString(photoId);
        dest.writeString(sourceAddr);
        dest.writeString(photoAddr);
        dest.writeString(smallAddr);
        dest.writeString(key);
        dest.writeString(cameraDate);
        dest.writeString(position);
        dest.writeString(videoUrl);
        dest.writeString(videoAddr);
        dest.writeString(videoKey);
        dest.writeInt(size);
        dest.writeInt(type);
        dest.writeString(native_photo_id);
    }

    public static final Parcelable.Creator<WMPhoto> CREATOR = new Parcelable.Creator<WMPhoto>() {
        @Override
        public WMPhoto createFromParcel(Parcel in) {
            return new WMPhoto(in);
        }

        @Override
        public WMPhoto[] newArray(int size) {
            return new WMPhoto[size];
        }
    };
}
