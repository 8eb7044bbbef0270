/*
 * Posts a share of nodes to the server through NODE_SHARE. send converts the nodes to sharer JSON.
 * It then sorts each ShareTarget by type into a user JSON array, a house id, or a
 * semicolon-separated group list, and adds the expiry. On data success it passes the reply's data
 * to IncrementHandler before handing it on. Errors are toasted and forwarded.
 */
package com.norvilia.loveyou.module.share;

import android.content.Context;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.groupdata.NodeListConverter;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.NodeJsonUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NodeShareSender {

    /**
     * type is FRIEND, HOUSE or GROUP, and value is the matching user id, house id or group id.
     * send ignores any other type.
     */
    public static class ShareTarget{

        public static final int FRIEND = 0;
        public static final int HOUSE = 1;
        public static final int GROUP = 2;

        public int type;
        public String value;

        public ShareTarget(int type, String value){
            this.type = type;
            this.value = value;
        }
    }

    public static void send(final Context context, ArrayList<WMNode> nodes, int expire, List<ShareTarget> targets, final ErrorToastCallback callback){

        // The network callback uses the application context rather than the Context passed in.
        final Context appContext = context.getApplicationContext();

        // When offline, onError gets code 0 and no request is made. Unlike server errors, this
        // path shows no toast here.
        if (!NetworkUtils.isConnected(context)) {
            if (callback != null) callback.onError(0, context.getString(R.string.connect_network_fail));
            return;
        }

        Params params = new Params();

        // 1. 节点json列表
        params.put("node_json", NodeJsonUtils.buildSharerJson(NodeListConverter.toNodeList(appContext, nodes)));

        JSONArray usersJson = new JSONArray();
        StringBuilder groupsBuilder = new StringBuilder();

        // targets must be non-null. An empty list still sends with an empty user_json.
        for (ShareTarget target : targets) {

            switch (target.type){
                case ShareTarget.FRIEND:
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("share_uid", target.value);
                        usersJson.put(obj);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case ShareTarget.HOUSE:
                    params.put("house_id", target.value);
                    break;
                case ShareTarget.GROUP:
                    // For example, groups "a", "b", "c" join as "a;b;c".
                    if(groupsBuilder.length() == 0){
                        groupsBuilder.append(target.value);
                    }
                    else{
                        groupsBuilder.append(";").append(target.value);
                    }
                    break;
            }
        }

        // 2. 用户json列表
        params.put("user_json", usersJson.toString());

        // 3. 小组列表，以分号分隔
        if(groupsBuilder.length() > 0) {
            // group_list is left out entirely when there are no group targets.
            params.put("group_list", groupsBuilder.toString());
        }

        // 4. 分享超时
        params.put("live_time", expire);

        HTTP_REQUEST.NODE_SHARE.execute(params, new ErrorToastCallback() {

            @Override
            public void onSuccessData(JSONObject data) {

                JsonWrapper group = new JsonWrapper(data).getData();

                // The reply's data object goes to importReadGroupMsgs before the caller's
                // onSuccessData runs.
                new IncrementHandler(appContext).importReadGroupMsgs(group);

                if(callback != null){
                    callback.onSuccessData(data);
                }
            }

            @Override
            public void onSuccess() {
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Server errors are toasted here and also forwarded, so callers get the message as
                // well.
                ToastUtils.showToast(message);

                if(callback != null){
                    callback.onError(code, message);
                }
            }
        });

    }
}
