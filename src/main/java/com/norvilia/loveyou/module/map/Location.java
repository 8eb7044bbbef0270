/*
 * Holds a picked map point and its address text, and carries them between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, LatLng first and then
 * the address string.
 */
package com.norvilia.loveyou.module.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;

public class Location implements Parcelable {
    private LatLng latLng;
    private String address;

    public Location() {
    }

    /**
     * Reads in the order writeToParcel writes; reordering either side would mix up the fields.
     */
    protected Location(Parcel in) {
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        address = in.readString();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(latLng, i);
        parcel.writeString(address);
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
