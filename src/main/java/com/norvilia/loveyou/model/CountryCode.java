/*
 * Parcelable country entry (name, area code, flag), plus the logic that turns a flat list of them
 * into lettered groups. handleCountryCode copies each entry into a WMCountryCode carrying a pinyin
 * spelling of its name, sorts by that spelling, and cuts the sorted list into runs that share a
 * first letter. It then puts a group of frequently used countries in front. That group reuses the
 * same WMCountryCode objects as the letter groups, so a selection flag changed on one shows in
 * both.
 */
package com.norvilia.loveyou.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.utils.PinyinUtils;
import com.dalriria.config.AppResources;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryCode implements Parcelable{
    /**
     * Resolved once at class load through AppResources, which must be ready by then. These
     * names do not follow later locale changes.
     */
    private static final String[] OFTEN_CODES = {
            AppResources.getString(R.string.china),
            AppResources.getString(R.string.hongkong),
            AppResources.getString(R.string.taiwan),
            AppResources.getString(R.string.macao),
            AppResources.getString(R.string.america),
    };
    //国家名称
    public String nationalName;
    //国家码
    public String code;
    //国旗
    public String nationalFlag;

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

    /**
     * 将区域码按拼音首字母分组，常用国家放在最前
     */
    public static List<LetCountryCode> handleCountryCode(List<CountryCode> list, Context context) {
        ArrayList<LetCountryCode> countryArrayList = null;
        // A null or empty input returns an empty list without touching context.
        if (null != list && list.size() != 0) {
            List<WMCountryCode> wCountryCodeList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                wCountryCodeList.add(toWMCountryCode(list.get(i)));
            }
            // Sorting first is what lets the loop below treat each first letter as one contiguous
            // run.
            Collections.sort(wCountryCodeList, new WMCountryCode.PinyinComparator());

            countryArrayList = new ArrayList<>();
            for (int i = 0; i < wCountryCodeList.size(); i++) {
                LetCountryCode letCountryCode = new LetCountryCode();
                // The group label is the uppercased first character of the pinyin, and later
                // entries are compared with it case-insensitively.
                letCountryCode.letter = StringUtils.substringRange(wCountryCodeList.get(i).getPingyin(), 0, 1).toUpperCase();
                letCountryCode.countryCodesList = new ArrayList<>();
                letCountryCode.countryCodesList.add(wCountryCodeList.get(i));
                int sameCount = 1;
                //提取出同一首字母的国家区域码
                for (int j = i + 1; j < wCountryCodeList.size(); j++) {
                    if (letCountryCode.letter.equalsIgnoreCase(StringUtils.substringRange(wCountryCodeList.get(j).getPingyin(), 0, 1))) {
                        letCountryCode.countryCodesList.add(wCountryCodeList.get(j));
                        sameCount += 1;
                    } else {
                        break;
                    }
                }
                // Skips the members just grouped: with pinyin aodaliya, aomen, baxi, i=0 builds A
                // with sameCount 2, i becomes 1, the loop increment makes it 2, and group B starts
                // there.
                i += sameCount - 1;
                countryArrayList.add(letCountryCode);
            }
            //常用国家
            LetCountryCode letCountryCode = new LetCountryCode();
            letCountryCode.letter = context.getString(R.string.often);
            letCountryCode.countryCodesList = new ArrayList<>();
            // Matching is by substring of the national name and keeps pinyin order, not
            // OFTEN_CODES order; a name containing two of those names is added twice.
            for (int i = 0; i < wCountryCodeList.size(); i++) {
                for (String code : OFTEN_CODES) {
                    if (wCountryCodeList.get(i).getNationalName().contains(code)) {
                        letCountryCode.countryCodesList.add(wCountryCodeList.get(i));
                    }
                }
            }
            // When no frequent country matched, the list holds only letter groups and the first
            // letter group stays at index 0.
            if (letCountryCode.countryCodesList.size() > 0) {
                countryArrayList.add(0, letCountryCode);
            }

        } else {
            countryArrayList = new ArrayList<>();
        }

        return countryArrayList;
    }

    /**
     * Copies name, flag and code, derives pingyin from the name with PinyinUtils, and clears
     * isSelected; the name is set first because the pinyin is computed from it.
     */
    public static WMCountryCode toWMCountryCode(CountryCode countryCode) {
        WMCountryCode wm = new WMCountryCode();
        wm.setNationalName(countryCode.nationalName);
        wm.setNationalFlag(countryCode.nationalFlag);
        wm.setCode(countryCode.code);
        wm.setPingyin(PinyinUtils.toPinyin(wm.getNationalName()));
        wm.setIsSelected(false);
        return wm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order code, nationalName, nationalFlag must match the read order in the Parcel
        // constructor.
        dest.writeString(this.code);
        dest.writeString(this.nationalName);
        dest.writeString(this.nationalFlag);
    }

    public CountryCode() {
    }

    protected CountryCode(Parcel in) {
        this.code = in.readString();
        this.nationalName = in.readString();
        this.nationalFlag = in.readString();
    }

    public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel source) {
            return new CountryCode(source);
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };
}
