/*
 * Singleton that requests one runtime permission at a time and routes the answer back to the
 * caller's callback. requestPermission answers at once if the permission is held, and reports
 * blocked if the platform gives no rationale for a permission this manager has asked for before.
 * Otherwise it queues a PermissionRequest under the Activity's hash and calls
 * ActivityCompat.requestPermissions with a small code derived from the activity and permission
 * hashes. The host must forward its permission result to handleActivityPermissionResult or
 * handleFragmentPermissionResult, which recompute the same code to find the queued entry, fire its
 * callback and drop it.
 */
package com.norvilia.loveyou.module.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限
 */
public class PermissionManager {

    /**
     * Maps a hash sum (activity hash plus permission hash) to a small request code; each new key
     * gets the map size at insertion, so codes run 0, 1, 2 in first-seen order.
     */
    private SparseArray<Integer> requestCodes = new SparseArray<>();

    /**
     * Permissions this manager has already asked the platform for during this process, used to
     * tell a first request apart from a blocked one.
     */
    private Set<Permission> grantedPermissions = new HashSet<>();

    /**
     * Queued requests keyed by the hash of the requesting Activity or Fragment, insertion-ordered
     * and with each single map call synchronized.
     */
    private Map<Integer, List<PermissionRequest>> pendingRequests =
            Collections.synchronizedMap(new LinkedHashMap<Integer, List<PermissionRequest>>(5)); // activity result request queue

    /**
     * 请求的结构
     */
    static class PermissionRequest {
        Permission permission;
        /**
         * Kept so its hashCode can be combined with the permission to rebuild the request code
         * when the result arrives.
         */
        Object activity;
        PermissionCallback callback;
    }

    /**
     * 将hash值映射为依次递增的请求代码
     */
    private int requestCodeFor(int code) {
        // Example: the first distinct key gets 0 and the next 1; asking again for a known key
        // returns its stored code, which is how the result handlers match a request.
        if (requestCodes.get(code) == null) {
            requestCodes.put(code, requestCodes.size());
        }
        return requestCodes.get(code);
    }

    private static PermissionManager instance = null;

    private PermissionManager() {
    }

    public static PermissionManager getInstance(){
        // Lazily builds the one instance; the null check is repeated inside the lock so two
        // threads that both passed the first check don't each construct one.
        if(instance == null){
            synchronized (PermissionManager.class){
                if(instance == null){
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 移除请求
     */
    public void removeActivityRequests(Activity activity) {
        pendingRequests.remove(activity.hashCode());
    }

    /**
     * 处理Activity的授权结果
     */
    public void handleActivityPermissionResult(Activity activity, int requestCode, int[] grantResult) {
        // Only the queue stored under this activity's hash is searched; with no queue or an empty
        // one the result is ignored.
        List<PermissionRequest> requests = pendingRequests.get(activity.hashCode());
        if (requests == null || requests.size() <= 0) {
            return;
        }

        // Scans newest first and handles only the first request whose recomputed code matches, so
        // one result answers one request.
        for (int i = requests.size() - 1; i >= 0; i--) {
            PermissionRequest r = requests.get(i);
            if (requestCode == requestCodeFor(r.activity.hashCode() + r.permission.hashCode())) {
                // Each request asks for a single permission, so only the first entry is read; 0 is
                // PackageManager.PERMISSION_GRANTED, and an empty array counts as denied.
                if (grantResult.length > 0 && grantResult[0] == 0) {
                    r.callback.onPermissionGranted();
                } else {
                    r.callback.onPermissionDenied(r.permission);
                }
                // Removing the entry after its callback keeps it from matching a later result.
                requests.remove(r);
                return;
            }
        }
    }

    /**
     * Callbacks run synchronously for granted-already and blocked; otherwise the answer comes
     * later through handleActivityPermissionResult.
     */
    public void requestPermission(Activity activity,
                                   Permission permission, PermissionCallback permissionCallback) {
        if (hasPermission(activity, permission)) {
            permissionCallback.onPermissionGranted();
        } else {
            // shouldShowRequestPermissionRationale 为 false 且之前已申请过时，视为已被禁止，引导用户到设置界面开启
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getName())
                    && grantedPermissions.contains(permission)) {
                ToastUtils.showToast("在设置-应用-黑凤梨-权限中开启"+permission.getExplain()+"权限,以供黑凤梨正常使用");
                permissionCallback.onPermissionBlocked();
                return;
            }
            // Marking the permission before the first platform request means a later call whose
            // rationale flag is false is reported as blocked instead of asking again.
            if (!grantedPermissions.contains(permission)) {
                grantedPermissions.add(permission);
            }

            // Same formula the result handlers use, so the code they recompute from the stored
            // request matches this one.
            int requestCode = requestCodeFor(activity.hashCode() + permission.hashCode());
            List<PermissionRequest> requests = pendingRequests.get(activity.hashCode());
            if (requests == null) {
                requests = new ArrayList<>();
            }

            //如果有同一种权限的请求则去掉之前的请求
            for(int i=0;i<requests.size();i++){
                // Every add is preceded by this removal, so a queue holds at most one request per
                // permission and stopping at the first match is enough.
                if(requests.get(i).permission == permission){
                    requests.remove(i);
                    break;
                }
            }

            PermissionRequest request = new PermissionRequest();
            request.activity = activity;
            request.callback = permissionCallback;
            request.permission = permission;

            requests.add(request);
            // Stores the list under the activity hash, which also registers a list that was just
            // created above.
            pendingRequests.put(activity.hashCode(), requests);

            // The platform reply reaches the activity's permission-result callback, which has to
            // pass it on to handleActivityPermissionResult.
            ActivityCompat.requestPermissions(activity,new String[]{ permission.getName() },requestCode);
            Logger.logDebugTagged("PermissionManager", "requestPermissionInActivity:code:" + activity.hashCode() + ";" + permission + ";" + requestCode);
        }
    }

    //---------------------------------- fragment --------------------------------------------------

    /**
     * 移除请求
     */
    public void removeFragmentRequests(Fragment fragment) {
        // Removes whatever queue is stored under the fragment's hash.
        pendingRequests.remove(fragment.hashCode());
    }

    /**
     * 处理Fragment的授权结果
     */
    public void handleFragmentPermissionResult(Fragment fragment, int requestCode, int[] grantResult) {
        // Looks up the queue stored under the fragment's hash and returns if it is missing or
        // empty.
        List<PermissionRequest> requests = pendingRequests.get(fragment.hashCode());
        if (requests == null || requests.size() <= 0) {
            return;
        }

        for (int i = requests.size() - 1; i >= 0; i--) {
            PermissionRequest r = requests.get(i);
            if (requestCode == requestCodeFor(r.activity.hashCode() + r.permission.hashCode())) {
                if (grantResult[0] == 0) {
                    r.callback.onPermissionGranted();
                } else {
                    r.callback.onPermissionDenied(r.permission);
                }
                requests.remove(r);
                return;
            }
        }
    }

    public boolean hasPermission(Context context,Permission permission){
        // Below API 23 permissions are granted at install time, so the check returns true without
        // asking the platform.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(context, permission.getName()) == PackageManager.PERMISSION_GRANTED;
    }
}
