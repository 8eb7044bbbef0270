package com.norvilia.loveyou.module.group.api;

import android.app.Activity;

import com.dalriria.dblib.android.Group;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.module.group.service.GroupRequests;

import org.json.JSONObject;

/**
 * Space changes made from outside the space's own settings screen.
 */
public class GroupApi {

    /**
     * Makes the picture at url the space's cover: on the server, then in the local copy.
     */
    public static void setBackground(final Activity activity, Group group, String url) {
        final Group changed = (Group) group.clone();
        changed.setGroupBackground(url);
        GroupRequests.updateGroupSettings(activity, changed, GroupMemberCache.getInstance(activity).findSelfInGroup(group.getGroupId()),
                new EmptyResponseCallback() {
                    @Override
                    public void onSuccessData(JSONObject data) {
                        GroupCache.getInstance(activity).saveGroup(changed);
                    }
                });
    }
}
