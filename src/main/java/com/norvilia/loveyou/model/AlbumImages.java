/*
 * Parcelable bundle of one album's name and its ImageInfo list, so the pair can be passed between
 * Android components.
 */
package com.norvilia.loveyou.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumImages implements Parcelable {

    public String albumName;
    public ArrayList<ImageInfo> imageList;

    public static final Creator<AlbumImages> CREATOR = new Creator<AlbumImages>() {
        @Override
        public AlbumImages createFromParcel(Parcel source) {
            return new AlbumImages(source);
        }

        @Override
        public AlbumImages[] newArray(int size) {
            return new AlbumImages[size];
        }
    };

    public AlbumImages() {
    }

    /**
     * Reads albumName and then the list, the same order writeToParcel writes them; changing one
     * side alone misreads every later field.
     */
    protected AlbumImages(Parcel in) {
        this.albumName = in.readString();
        // A null imageList is written as a -1 count and read back as null, not as an empty list.
        this.imageList = in.createTypedArrayList(ImageInfo.CREATOR);
    }

    @Override
    public String toString() {
        return "AlbumImages{" +
                "albumName='" + albumName + '\'' +
                ", imageList=" + imageList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumName);
        dest.writeTypedList(this.imageList);
    }
}
