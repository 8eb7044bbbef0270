/*
 * Parcelable group for a grouped country list: a heading and the WMCountryCode entries under it.
 * CountryCode.handleCountryCode sets the heading to the uppercased first pinyin letter or to the
 * frequent-countries label.
 */
package com.norvilia.loveyou.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LetCountryCode implements Parcelable {

    //首字母
    public String letter;
    //匹配字母打头的区域码国家
    public ArrayList<WMCountryCode> countryCodesList;

    public LetCountryCode() {
    }

    protected LetCountryCode(Parcel in) {
        this.letter = in.readString();
        // Reads letter and then the list, matching writeToParcel's order; a null list is read back
        // as null.
        this.countryCodesList = in.createTypedArrayList(WMCountryCode.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.letter);
        dest.writeTypedList(this.countryCodesList);
    }

    public static final Creator<LetCountryCode> CREATOR = new Creator<LetCountryCode>() {
        @Override
        public LetCountryCode createFromParcel(Parcel source) {
            return new LetCountryCode(source);
        }

        @Override
        public LetCountryCode[] newArray(int size) {
            return new LetCountryCode[size];
        }
    };
}
