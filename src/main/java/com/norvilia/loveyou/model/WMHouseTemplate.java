/*
 * Carries a house template's id, name and two photo strings as a bean that can also travel in a
 * Parcel. writeToParcel and the Parcel constructor handle the four strings in the same order: id,
 * name, photo address, photo. Any new field must be added at the same position in both.
 */
package com.norvilia.loveyou.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WMHouseTemplate extends GsonBean implements Parcelable {
    public String houseTemplateId;
    public String houseTemplateName;
    public String houseTemplatePhotoAddr;
    public String houseTemplatePhoto;


    /**
     * Leaves every field null; callers fill the public fields by direct assignment.
     */
    public WMHouseTemplate() {

    }

    @Override
    public String toString() {
        return "WMHouseTemplate{" +
                "houseTemplateId='" + houseTemplateId + '\'' +
                ", houseTemplateName='" + houseTemplateName + '\'' +
                ", houseTemplatePhotoAddr='" + houseTemplatePhotoAddr + '\'' +
                ", houseTemplatePhoto='" + houseTemplatePhoto + '\'' +
                '}';
    }

    /**
     * Reads the strings in write order, and a null written by writeString is read back as null.
     */
    protected WMHouseTemplate(Parcel in) {
        houseTemplateId = in.readString();
        houseTemplateName = in.readString();
        houseTemplatePhotoAddr = in.readString();
        houseTemplatePhoto = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(houseTemplateId);
        dest.writeString(houseTemplateName);
        dest.writeString(houseTemplatePhotoAddr);
        dest.writeString(houseTemplatePhoto);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WMHouseTemplate> CREATOR = new Parcelable.Creator<WMHouseTemplate>() {
        @Override
        public WMHouseTemplate createFromParcel(Parcel in) {
            return new WMHouseTemplate(in);
        }

        @Override
        public WMHouseTemplate[] newArray(int size) {
            return new WMHouseTemplate[size];
        }
    };
}
