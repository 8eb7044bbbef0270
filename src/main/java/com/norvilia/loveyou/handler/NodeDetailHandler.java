/*
 * Builds a TimeLineDetail for the node whose native id is given in "native_node_id". The node is
 * looked up locally and its author is taken from the user cache or built from the publisher uid.
 * Its fields and linked photos are then copied over, and the result goes to the callback with
 * status 1. Status 0 means the id was empty or no node is stored, and a null callback means
 * nothing is reported.
 */
package com.norvilia.loveyou.handler;

import android.content.Context;

import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.NodePhotoCache;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.model.TimeLineDetail;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.model.WMUser;
import com.norvilia.loveyou.request.RequestParams;
import com.norvilia.loveyou.request.ResultCallback;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NodeDetailHandler extends BaseHandler {
    public NodeDetailHandler(Context context) {
        super(context);
    }

    public void loadNodeDetail(RequestParams params, ResultCallback callback) {
        String native_id = (String) params.get("native_node_id");
        TimeLineDetail detail = new TimeLineDetail();
        Node node = !StringUtils.isEmptyOrNull(native_id) ? NodeManager.getInstance(getContext()).findByNativeId(native_id) : null;
        if (node == null) {
            if (callback != null)
                callback.notifyResult(0);
        } else {
            User user = UserCache.getInstance(getContext()).findByUid(node.getPublish_uid());
            if (user != null) {
                detail.author = new WMUser(user);
            } else {
                // With no cached user only the uid is filled in, falling back to the session
                // user's id when the node has no publisher uid.
                detail.author = new WMUser();
                if (StringUtils.isEmptyOrNull(node.getPublish_uid()))
                    detail.author.setUid(UserSession.getUserId());
                else
                    detail.author.setUid(node.getPublish_uid());
            }
            detail.deviceToken = node.getDevice_token();
            detail.nodeAddr = node.getAddress();
            detail.nodeId = node.getNode_id();
            detail.nodeLat = node.getLat();
            detail.nodeLng = node.getLon();
            detail.publishTime = node.getPublish_time();
            detail.status = node.getStatus();
            detail.content = node.getContent();
            detail.effectTime = node.getEffectTime();
            detail.activeNode = node.getActiveNode();
            // An empty stored publish time is replaced by the formatted timestamp, and stays empty
            // when the timestamp is also null.
            if (StringUtils.isEmptyOrNull(detail.publishTime)) {
                if (node.getTimestamp() != null)
                    detail.publishTime = DateUtils2.formatTime(node.getTimestamp());
            }
            List<Photo> photos = NodePhotoCache.getInstance(getContext()).loadPhotos(native_id);
            if (photos != null && photos.size() > 0) {
                detail.photos = new ArrayList<>();
                for (Photo photo : photos) {
                    detail.photos.add(new WMPhoto(photo));
                }
            } else {
                // No photos gives null rather than an empty list, so readers of detail.photos must
                // check for null.
                detail.photos = null;
            }
            // "-1" is accepted as the current user alongside the session user's own id.
            detail.isSelf = "-1".equals(detail.author.getUid()) || UserSession.getUserId().equals(detail.author.getUid()) ;
            if (callback != null)
                callback.notifyResult(1, detail);
        }
    }
}
