/*
 * Holds one ACCOUNT row as a bean that can be passed between components through a Parcel. The
 * no-argument and id-only constructors hand the new object to Init.initAccount. The all-fields
 * constructor, which AccountDao uses when it reads a cursor row, sets the fields directly and
 * skips that call. The protected Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.dalriria.dblib.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table "ACCOUNT".
 */
public class Account extends BaseBean {

    private Long id;
    private String account;
    private String mobile;
    private Long firstTimestamp;
    private Long lastTimestamp;
    private Integer status;

    protected Account(Parcel in) {
        // The nullable wrapper fields go through readValue, so a null written by writeValue comes
        // back as null rather than 0. The String fields use readString, which also carries null
        // through.
        id = (Long) in.readValue(Long.class.getClassLoader());
        account = in.readString();
        mobile = in.readString();
        firstTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        lastTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public Account() {
        Init.initAccount(this);
    }

    public Account(Long id) {
        this.id = id;
        Init.initAccount(this);
    }

    /**
     * Takes every value as given, including null, and does not call Init.initAccount, so a bean
     * built from a database row keeps exactly the stored values.
     */
    public Account(Long id, String account, String mobile, Long firstTimestamp, Long lastTimestamp, Integer status) {
        this.id = id;
        this.account = account;
        this.mobile = mobile;
        this.firstTimestamp = firstTimestamp;
        this.lastTimestamp = lastTimestamp;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Long getFirstTimestamp() {
        return firstTimestamp;
    }

    public void setFirstTimestamp(Long firstTimestamp) {
        this.firstTimestamp = firstTimestamp;
    }

    public Long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(Long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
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
        // This order is the Parcel layout: id, account, mobile, firstTimestamp, lastTimestamp,
        // status. If this method or the Parcel constructor is reordered without the other, values
        // shift into the wrong fields.
        dest.writeValue(id);
        dest.writeString(account);
        dest.writeString(mobile);
        dest.writeValue(firstTimestamp);
        dest.writeValue(lastTimestamp);
        dest.writeValue(status);
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
