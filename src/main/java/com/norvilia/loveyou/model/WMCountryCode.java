/*
 * Country entry as used in a selectable list: the CountryCode fields plus a selection flag and a
 * pinyin spelling used for sorting and grouping. It converts to and from CountryCode, sorts
 * through PinyinComparator, and is Parcelable.
 */
package com.norvilia.loveyou.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Comparator;

public class WMCountryCode extends GsonBean implements Parcelable {

    public String code;
    public String nationalName;
    public String nationalFlag;
    public boolean isSelected;
    /**
     * Drives PinyinComparator and the first-letter groups built in CountryCode.handleCountryCode.
     */
    public String pingyin;

    public String getCode() {
        return code;
    }

    public String getNationalFlag() {
        return nationalFlag;
    }

    public String getNationalName() {
        return nationalName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNationalFlag(String nationalFlag) {
        this.nationalFlag = nationalFlag;
    }

    public void setNationalName(String nationalName) {
        this.nationalName = nationalName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getPingyin() {
        return pingyin;
    }

    public void setPingyin(String pingyin) {
        this.pingyin = pingyin;
    }

    /**
     * Copies only code, name and flag; pingyin stays null and isSelected stays false, unlike
     * CountryCode.toWMCountryCode, which fills in the pinyin.
     */
    public WMCountryCode(CountryCode countryCode) {
        this.code = countryCode.getCode();
        this.nationalName = countryCode.getNationalName();
        this.nationalFlag = countryCode.getNationalFlag();
    }

    public WMCountryCode() {
    }

    @Override
    public String toString() {
        return "WMCountryCode{" +
                "code='" + code + '\'' +
                ", nationalName='" + nationalName + '\'' +
                ", nationalFlag='" + nationalFlag + '\'' +
                ", isSelected=" + isSelected +
                ", pingyin='" + pingyin + '\'' +
                '}';
    }

    /**
     * 按照区域码的拼音排序
     */
    public static class PinyinComparator implements Comparator<WMCountryCode> {

        @Override
        public int compare(WMCountryCode o1, WMCountryCode o2) {
            String a = o1.pingyin;
            String b = o2.pingyin;
            // TextUtils.isEmpty covers both null and empty strings, so entries without pinyin sort
            // before all others and tie with each other.
            if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b))
                return 0;
            if (TextUtils.isEmpty(a))
                return -1;
            if (TextUtils.isEmpty(b))
                return 1;
            // Case is ignored: Baxi against aomen compares b with a, so aomen comes first.
            return a.compareToIgnoreCase(b);
        }
    }

    /**
     * isSelected and pingyin are dropped, because CountryCode has no such fields.
     */
    public CountryCode toCountryCode() {
        CountryCode countryCode = new CountryCode();
        countryCode.setCode(code);
        countryCode.setNationalFlag(nationalFlag);
        countryCode.setNationalName(nationalName);
        return countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order code, nationalName, nationalFlag, isSelected as one byte, then pingyin
        // must match the Parcel constructor below.
        dest.writeString(this.code);
        dest.writeString(this.nationalName);
        dest.writeString(this.nationalFlag);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.pingyin);
    }

    protected WMCountryCode(Parcel in) {
        this.code = in.readString();
        this.nationalName = in.readString();
        this.nationalFlag = in.readString();
        // Any nonzero byte reads as true.
        this.isSelected = in.readByte() != 0;
        this.pingyin = in.readString();
    }

    public static final Creator<WMCountryCode> CREATOR = new Creator<WMCountryCode>() {
        @Override
        public WMCountryCode createFromParcel(Parcel source) {
            return new WMCountryCode(source);
        }

        @Override
        public WMCountryCode[] newArray(int size) {
            return new WMCountryCode[size];
        }
    };
}
