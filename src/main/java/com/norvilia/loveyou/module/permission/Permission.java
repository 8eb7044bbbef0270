/*
 * Pairs each Android runtime permission string with a short explanation for the user.
 * PermissionManager passes getName to the platform request and puts getExplain into the toast
 * shown when a permission is blocked.
 */
package com.norvilia.loveyou.module.permission;

import android.Manifest;

/**
 * 权限代码
 */
public enum Permission {
    CONTACTS(Manifest.permission.READ_CONTACTS,"获取通讯录联系人"),
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE,"存储文件"),
    CAMERA(Manifest.permission.CAMERA,"相机"),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION,"获取位置信息"),
    RECORD(Manifest.permission.RECORD_AUDIO,"录音"),
    PHONE(Manifest.permission.READ_PHONE_STATE, "读取手机信息");


    private String name;

    private String explain;

    Permission(String name,String explain){
        this.name = name;this.explain = explain;
    }

    public String getExplain(){
        return  explain;
    }

    public String getName(){
        return name;
    }
}
