/*
 * Builds and sends group-related server requests and reads group data from the local cache. Most
 * request methods fill a Params with the current user id plus their own fields and pass it to
 * requestWithStringRes, which resolves the loading and failure strings and hands off to
 * sendRequest. sendRequest checks the network, shows a loading dialog, runs the HTTP_REQUEST, and
 * on a data response imports the returned group before calling the caller's callback.
 * loadGroupMenus and findGroup instead read GroupCache on a background task and report through
 * ResultCallback, while findAvailableGroup holds the rule for which cached groups count as usable.
 */
package com.norvilia.loveyou.module.group.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.handler.model.UGroup;
import com.norvilia.loveyou.handler.model.UMember;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.home.adapter.model.GroupMenuType;
import com.norvilia.loveyou.utils.GenderUtils;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.dalriria.config.AppResources;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRequests {

    public static final String TAG = GroupRequests.class.getSimpleName();


    /**
     * Sends the group's name and background plus the member's lock, mobile-hide and disturb flags,
     * with the comment display flag always sent as 1. A null group or member fails at once with
     * error code 0 and no request.
     */
    public static void updateGroupSettings(final Activity activity, Group group, GroupMember member, final EmptyResponseCallback callback) {
        if (member == null || group == null) {
            if (callback != null) callback.onError(0, "group is null");
            return;
        }
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("group_id", group.getGroupId());
        params.put("group_name", group.getGroupName());
        params.put("group_background", group.getGroupBackground());

        params.put("comment_show_status", 1);
        // These intValue calls require the three status fields on the member to be non-null.
        params.put("screen_lock_status", member.getScreenLockStatus().intValue());
        params.put("mobile_hide", member.getMobileHideStatus().intValue());
        params.put("disturb_status", member.getDisturbStatus().intValue());

        requestWithStringRes(activity, HTTP_REQUEST.GROUP_UPDATE, params, R.string.updating, R.string.update_fail, callback);
    }

    /**
     * Resolves both string resources against the activity before delegating, so callers pass
     * resource ids rather than text.
     */
    private static void requestWithStringRes(Activity activity, HTTP_REQUEST request, Params params, @StringRes int text, @StringRes int errorText, EmptyResponseCallback callback) {
        sendRequest(activity, request, params, activity.getString(text), activity.getString(errorText), callback);
    }

    private static void sendRequest(final Activity activity, HTTP_REQUEST request, Params params, final String text, final String errorText, final EmptyResponseCallback callback) {
        // Without a network connection the caller gets error code 1 and a toast, and no dialog is
        // shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToast(AppResources.getString(R.string.request_net_error));
            if (callback != null) callback.onError(1, "request net error");
            return;
        }

        // An empty loading text skips the dialog entirely.
        if (!StringUtils.isEmptyOrNull(text)) {
            LoadingDialog.showLoading(activity, text, false);
        }
        request.execute(params, new EmptyResponseCallback() {
            @Override
            public void onSuccess() {
                // Dismisses the loading dialog before passing success on.
                LoadingDialog.dismissLoading();
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String message) {
                // Shows the failure text chosen by the caller rather than the server message, then
                // forwards the code and message unchanged.
                if (!StringUtils.isEmptyOrNull(errorText)) {
                    ToastUtils.showToast(errorText);
                }
                if (callback != null) callback.onError(errorCode, message);
            }

            @Override
            public void onSuccessData(JSONObject data) {
                // The response body is parsed as a UGroup and merged into local data through
                // IncrementHandler before the caller's onSuccessData runs.
                UGroup uGroup = ResponseParser.fromJsonData(data.toString(), new TypeToken<UGroup>(){});
                new IncrementHandler(activity).importGroup(uGroup);
                if (callback != null) callback.onSuccessData(data);
            }
        });
    }


    /**
     * Reads active groups off the main thread, sorts them with compareGroups and builds the menu
     * sections. A null or empty result, including the case of no groups at all, reaches
     * resultCallback as onError with the message "error".
     */
    public static void loadGroupMenus(final Activity activity, final ResultCallback<ArrayList<ArrayList<GroupMenuType>>> resultCallback) {
        new LifecycleAsyncTask<Void, ArrayList<ArrayList<GroupMenuType>>>(activity) {

            @Override
            public ArrayList<ArrayList<GroupMenuType>> runInBackground(Void... params) {
                List<Group> groups = GroupCache.getInstance(activity).listActiveGroups();
                if (groups == null || groups.size() == 0) {
                    return null;
                }
                // Sorts the list that the cache returned, in place.
                Collections.sort(groups, new Comparator<Group>() {
                    @Override
                    public int compare(Group lhsGroup, Group rhsGroup) {
                        return compareGroups(lhsGroup, rhsGroup);
                    }
                });
                return GroupDataHelper.buildGroupMenuSections(activity, groups);
            }

            @Override
            public void onSuccess(ArrayList<ArrayList<GroupMenuType>> menuTypes) {
                if (resultCallback != null) {
                    if (menuTypes != null && menuTypes.size() > 0) {
                        resultCallback.onResult(menuTypes);
                    } else {
                        resultCallback.onError("error");
                    }
                }
            }
        }.execute();
    }

    /**
     * Puts unconfirmed groups first and hidden groups last, and within equal statuses puts the
     * newest timestamp first. For example, an unconfirmed group against an OK one gives -1, and an
     * OK group against a hidden one also gives -1. Two OK groups with timestamps 200 and 100 put
     * 200 first, because rhs is compared to lhs. Other pairs of differing statuses also fall back
     * to newest first.
     */
    private static int compareGroups(Group lhs, Group rhs) {
        if (lhs.getMember_status().equals(rhs.getMember_status())) {
            return rhs.getTimestamp().compareTo(lhs.getTimestamp());
        }
        if (lhs.getMember_status().equals(Group.STATUS_UNCONFIMR)) {
            return -1;
        }
        if (rhs.getMember_status().equals(Group.STATUS_UNCONFIMR)) {
            return 1;
        }
        if (lhs.getMember_status().equals(Group.STATUS_HIDE)) {
            return 1;
        }
        if (rhs.getMember_status().equals(Group.STATUS_HIDE)) {
            return -1;
        }
        return rhs.getTimestamp().compareTo(lhs.getTimestamp());
    }

    /**
     * Accepts the pending join request for the given group, showing the joining text while it
     * runs.
     */
    public static void confirmJoinRequest(final Activity activity, String groupId, EmptyResponseCallback responseCallback) {
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("group_id", groupId);
        requestWithStringRes(activity, HTTP_REQUEST.GROUP_REQUEST_CONFIRM, params, R.string.joining, R.string.join_group_fail, responseCallback);
    }

    /**
     * Picks a group in fallback order: the requested id if usable, then the session's current
     * group if usable, then the first joined group. With no joined groups, the result is the
     * string "empty" when hidden groups exist and "new" otherwise, and either string is delivered
     * through onError. Nothing runs when resultCallback is null.
     */
    public static void findGroup(final Activity activity, final String groupId, final ResultCallback<Group> resultCallback) {
        if (resultCallback == null) {
            return;
        }
        // The result type is Object so that a Group and a status string share one return path;
        // unlike loadGroupMenus, this task runs on AsyncTask.THREAD_POOL_EXECUTOR.
        new LifecycleAsyncTask<Void, Object>(activity) {
            @Override
            public Object runInBackground(Void... params) {
                if (!StringUtils.isEmptyOrNull(groupId)) {
                    Group group = findAvailableGroup(activity, groupId);
                    if (group != null) {
                        return group;
                    }
                }
                if (!StringUtils.isEmptyOrNull(UserSession.getCurrentGroupId())) {
                    Group group = findAvailableGroup(activity, UserSession.getCurrentGroupId());
                    if (group != null) {
                        return group;
                    }
                }

                List<Group> groups = GroupCache.getInstance(activity).listJoinedGroups();
                List<Group> hiddenGroups = GroupCache.getInstance(activity).listHiddenGroups();
                if (!GenderUtils.isCollectionEmpty(groups)) {
                    return groups.get(0);
                } else if (!GenderUtils.isCollectionEmpty(hiddenGroups)) {
                    return "empty";
                }
                return "new";
            }

            @Override
            public void onSuccess(Object o) {
                // Strings go to onError and Groups to onResult; any other value, such as null,
                // calls neither.
                if (o instanceof String){
                    resultCallback.onError((String) o);
                } else if (o instanceof Group) {
                    resultCallback.onResult((Group) o);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the new remark for the given friend uid under the current user; a data response still
     * goes through the group import in sendRequest.
     */
    public static void updateFriendRemark(Activity activity, String friendUid, String friendRemark, final EmptyResponseCallback responseCallback) {
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("friend_uid", friendUid);
        params.put("friend_remark", friendRemark);

        requestWithStringRes(activity, HTTP_REQUEST.FRIEND_UPDATE, params, R.string.updating, R.string.update_fail, responseCallback);
    }

    /**
     * 新建群
     */
    public static void createGroup(Activity activity, String name, String photo, String myRemark, List<String> friends, final EmptyResponseCallback callback) {
        // Uses a maximum group size of 2, passed as the string "2".
        createGroupWithMaxNum(activity, name, photo, myRemark, friends, String.valueOf(2), callback);
    }

    /**
     * An empty name falls back to the default group name resource, and the remark is sent only
     * when it is non-empty. Each friend uid becomes an object with a single friend_uid key inside
     * a JSON array sent as user_json, so friends a and b give two objects in that order. A null or
     * empty list omits the field.
     */
    public static void createGroupWithMaxNum(Activity activity, String name, String photo, String myRemark, List<String> friends, String maxGroupNum, final EmptyResponseCallback callback){
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("group_name", StringUtils.isEmptyOrNull(name) ? AppResources.getString(R.string.default_group_name) : name);
        params.put("group_background", photo);
        params.put("max_group_person_num", maxGroupNum);
        if (!StringUtils.isEmptyOrNull(myRemark)) {
            params.put("request_message", myRemark);
        }

        if (friends != null && friends.size() > 0) {
            JSONArray array = new JSONArray();
            for (String friendUid : friends) {
                try {
                    JSONObject friendObj = new JSONObject();
                    friendObj.put("friend_uid", friendUid);
                    array.put(friendObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            params.put("user_json", array.toString());
        }
        // sendRequest has already dismissed the dialog on success, shown the failure text on error
        // and imported the group on data before this wrapper is called; on error, this wrapper
        // also toasts the server message.
        requestWithStringRes(activity, HTTP_REQUEST.GROUP_BUILD, params, R.string.creating, R.string.create_group_fail, new EmptyResponseCallback() {
            @Override
            public void onSuccess() {
                LoadingDialog.dismissLoading();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!StringUtils.isEmptyOrNull(message)) {
                    ToastUtils.showToast(message);
                }
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }

            @Override
            public void onSuccessData(JSONObject data) {
                if (callback != null) {
                    callback.onSuccessData(data);
                }
            }
        });
    }

    /**
     * When show is true, hide_status is sent as 0 with the showing texts; when it is false,
     * hide_status is 1 with the hiding texts.
     */
    public static void setGroupHidden(Activity activity, String groupId, boolean show, EmptyResponseCallback responseCallback) {
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("group_id", groupId);
        params.put("hide_status", show ? 0 : 1);
        requestWithStringRes(activity, HTTP_REQUEST.GROUP_HIDE, params, show ? R.string.showing : R.string.hiding,
                show ? R.string.show_fail : R.string.hide_fail, responseCallback);
    }

    public static void openGroupPage(Context context, String groupId) {
        openGroupPage(context, groupId, false);
    }

    /**
     * A non-empty id is passed as group_id with empty set to false; otherwise only empty set to
     * true is added. close_menu is included in every case.
     */
    public static void openGroupPage(Context context, String groupId, boolean closeMenu) {
        Intent intent = new Intent(context, HomePageActivity.class);
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmptyOrNull(groupId)) {
            bundle.putString("group_id", groupId);
            bundle.putBoolean("empty", false);
        } else {
            bundle.putBoolean("empty", true);
        }

        bundle.putBoolean("close_menu", closeMenu);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns true as soon as a member with the session's uid has status OK; an empty list gives
     * false.
     */
    public static boolean isCurrentUserActive(List<UMember> members) {
        for (UMember member : members) {
            if (member.getMemberUid().equals(UserSession.getUserId())
                    && member.getUserStatus() == Group.STATUS_OK) {
                return true;
            }
        }
        return false;
    }

    /**
     * Declines the join request for the given group, showing the rejecting text while it runs.
     */
    public static void rejectJoinRequest(final Activity activity, final String groupId, EmptyResponseCallback responseCallback) {
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("group_id", groupId);
        requestWithStringRes(activity, HTTP_REQUEST.GROUP_JOIN_REJECT, params, R.string.rejecting, R.string.reject_fail, responseCallback);
    }

    /**
     * validate_info is added only when it is non-empty.
     */
    public static void joinByInviteCode(final Activity activity, String inviteCode, String validateInfo, EmptyResponseCallback responseCallback) {
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("invite_code", inviteCode);
        if (!StringUtils.isEmptyOrNull(validateInfo)) {
            params.put("validate_info", validateInfo);
        }
        requestWithStringRes(activity, HTTP_REQUEST.GROUP_JOIN_BY_CODE, params, R.string.joining, R.string.join_group_fail, responseCallback);
    }

    public static boolean isGroupAvailable(Context context, String groupId) {
        return findAvailableGroup(context, groupId) != null;
    }

    /**
     * A cached group is usable when its status is below 90 and the user's membership is OK, or is
     * hidden while the safebox is not locked. An empty id, a missing group or any other membership
     * status gives null, so a hidden group is returned only while isLockSafebox() is false.
     */
    public static Group findAvailableGroup(Context context, String groupId) {
        if (!StringUtils.isEmptyOrNull(groupId)) {
            Group group = GroupCache.getInstance(context).findByGroupId(groupId);
            if (group != null && group.getStatus().intValue() < 90
                    && (group.getMember_status().intValue() == Group.STATUS_OK
                        || (group.getMember_status().intValue() == Group.STATUS_HIDE && !UserSession.isLockSafebox()))) {
                return group;
            }
        }
        return null;
    }

    /**
     * Leaves the group for the current user through the remove request.
     */
    public static void exitGroup(Activity activity, String groupId, EmptyResponseCallback callback) {
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("group_id", groupId);
        requestWithStringRes(activity, HTTP_REQUEST.GROUP_REMOVE, params, R.string.exiting, R.string.exit_fail, callback);
    }
}
