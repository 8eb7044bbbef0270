/*
 * Receives the outcome of one permission request: granted, denied for a given permission, or
 * blocked.
 */
package com.norvilia.loveyou.module.permission;

/**
 * 权限请求的回调
 */
public interface PermissionCallback {
    void onPermissionGranted() ;
    void onPermissionDenied(Permission permission) ;
    void onPermissionBlocked();
}
