/*
 * Serializable and Parcelable record of one local media item: file location, media type, capture
 * time, size, dimensions, coordinates and selection state. toWMPhoto maps it onto a WMPhoto, and
 * ComparatorImageInfo orders items newest first by takeTime. writeToParcel, together with the
 * Parcel constructor, carries every field across components.
 */
package com.norvilia.loveyou.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class ImageInfo extends GsonBean implements Parcelable {

    public String name;         //名称
    public String path;         //本地路径
    public String videoAddr;      //视频图片本地路径
    public String videoaUrl;      //视频
    public int mediaType  ;     // 1图片 2视频 3音频
    public String takeTime;     //拍摄时间
    public boolean already_import  = false;     //是否已经导入
    public String  albumName;                   //归属相册
    public int size; //大小
    //本地获取
    public int width = 0;             //图宽
    public int height = 0;            //图长
    public String type;         //图格式
    public String lat;          // 纬度
    public String lon; //经度
    public int orientation; //图片的方向

    //通过经纬度获取的信息
    public String addr = "";//地址
    public boolean selected = false; //是否已经选择此图片

    /**
     * Only this constructor applies the image-type default; the Parcel constructor takes mediaType
     * straight from the stored value.
     */
    public ImageInfo() {
        mediaType = Media.TYPE_IMG;
    }

    @Override
    public String toString() {
        // Uses toSign in place of the Utils-based form inherited from GsonBean.
        return toSign();
    }

    public String toSign(){
        return "ImageInfo{" +
                "addr='" + addr + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", videoAddr='" + videoAddr + '\'' +
                ", videoaUrl='" + videoaUrl + '\'' +
                ", mediaType=" + mediaType +
                ", takeTime='" + takeTime + '\'' +
                ", already_import=" + already_import +
                ", width=" + width +
                ", height=" + height +
                ", type='" + type + '\'' +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", orientation=" + orientation +
                ", albumName='"+albumName+'\''+
                ", size='"+size+'\''+
                '}';
    }

    /**
     * local image info to WMPhoto
     */
    public WMPhoto toWMPhoto(){
        WMPhoto photo = new WMPhoto();
        photo.deviceToken = addr;
        photo.height = height;
        photo.weight = width;
        photo.format = type;
        photo.type = mediaType;
        photo.sourceAddr = path;
        // The remote addresses, the id and the video URL start null; only local data is carried
        // over.
        photo.photoAddr = null;
        photo.smallAddr = null;
        photo.photoId = null;
        photo.deviceToken = Build.SERIAL;
        photo.cameraDate = takeTime;
        photo.videoUrl = null;
        photo.videoAddr = videoAddr;
        photo.size = this.size;
        return photo;
    }

    /**
     * Orders by takeTime descending, compared as strings. When only rhs has no takeTime, lhs goes
     * first.
     */
    public static class ComparatorImageInfo implements Comparator<ImageInfo> {

        @Override
        public int compare(ImageInfo lhs, ImageInfo rhs) {
            // Both null gives 0 and only lhs null gives 1, so items without a time sort after
            // timed ones.
            if(lhs.takeTime == null || rhs.takeTime == null) return lhs.takeTime == rhs.takeTime ? 0 : (rhs.takeTime == null ? -1 : 1);
            // This is plain string comparison, so the order matches time order only when every
            // takeTime shares one fixed-width format; for lhs b and rhs a it returns
            // a.compareTo(b), which is negative, so b sorts first.
            return rhs.takeTime.compareTo(lhs.takeTime);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seventeen values in a fixed order that the Parcel constructor reads back the same
        // way; a field added to one side must be added at the same position on the other.
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.videoAddr);
        dest.writeString(this.videoaUrl);
        dest.writeInt(this.mediaType);
        dest.writeString(this.takeTime);
        // Booleans travel as a single byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.already_import ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.type);
        dest.writeString(this.lat);
        dest.writeString(this.lon);
        dest.writeInt(this.orientation);
        dest.writeString(this.addr);
        dest.writeString(this.albumName);
        dest.writeInt(this.size);
        dest.writeByte( (byte)(this.selected? 1 : 0) );
    }

    protected ImageInfo(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.videoAddr = in.readString();
        this.videoaUrl = in.readString();
        this.mediaType = in.readInt();
        this.takeTime = in.readString();
        this.already_import = in.readByte() != 0;
        this.width = in.readInt();
        this.height = in.readInt();
        this.type = in.readString();
        this.lat = in.readString();
        this.lon = in.readString();
        this.orientation = in.readInt();
        this.addr = in.readString();
        this.albumName = in.readString();
        this.size = in.readInt();
        // Field initialisers have already run by this point, but each of those fields is
        // overwritten by its stored value.
        this.selected = in.readByte() == 0 ? false : true ;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
