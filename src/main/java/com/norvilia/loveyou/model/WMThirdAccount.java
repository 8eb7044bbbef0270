/*
 * Holds a third-party login binding: the login type, union id, open id and user id. TYPE_WEIXIN
 * and TYPE_QQ are values for the login type, and toThirdAccount turns the binding into the
 * storage-layer ThirdAccount.
 */
package com.norvilia.loveyou.model;

import com.dalriria.dblib.android.ThirdAccount;

public class WMThirdAccount extends GsonBean {
    private int loginType;
    private String unionId;
    private String openId;
    private String uid;

    public static final int TYPE_WEIXIN = 2;
    public static final int TYPE_QQ = 3;

    public int getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /**
     * Copies the login type, open id and union id; uid is not passed on to the ThirdAccount.
     */
    public ThirdAccount toThirdAccount() {
        ThirdAccount thirdAccount = new ThirdAccount();
        thirdAccount.setLoginType(loginType);
        thirdAccount.setOpenId(openId);
        thirdAccount.setUnionId(unionId);
        return thirdAccount;
    }
}
