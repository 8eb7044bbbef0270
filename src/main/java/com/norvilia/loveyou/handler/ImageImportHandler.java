/*
 * Turns picked local images into locally saved timeline nodes. importImages reads a list, a time
 * and a group id from the request parameters, calls importImage for each image, and reports the
 * created nodes through the callback with status 1. Each import saves a node first, then a photo
 * that has only local data, and finally links the two.
 */
package com.norvilia.loveyou.handler;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.NodePhotoCache;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.request.RequestParams;
import com.norvilia.loveyou.request.ResultCallback;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageImportHandler extends BaseHandler {
    public ImageImportHandler(Context context) {
        super(context);
    }


    public Node importImage(@NonNull ImageInfo obj, String publish_time, String group_id) {
        Node node = new Node();
        node.setNode_id(null);
        node.setPublish_uid(UserSession.getUserId());
        node.setDevice_token(Build.SERIAL);
        // A missing take time falls back to a fixed default, and that take time in turn becomes
        // the publish time when none is given, so parseTimestamp is never handed an empty value.
        if (StringUtils.isEmptyOrNull(obj.takeTime))
            obj.takeTime = "1970-01-01 08:00:00";
        if (StringUtils.isEmptyOrNull(publish_time))
            publish_time = obj.takeTime;
        node.setPublish_time(publish_time);
        node.setTimestamp(DateUtils2.parseTimestamp(publish_time));
        node.setContent("");
        node.setLat(obj.lat);
        node.setLon(obj.lon);
        node.setAddress(obj.addr);
        node.setPost_type(1);
        // With a group id the node is typed 0 and marked as from source 2; without one it is typed
        // 1 and no group or source is set.
        if (!StringUtils.isEmptyOrNull(group_id)) {
            node.setFrom_group(group_id);
            node.setNode_type(0);
            node.setFrom_source(2);
        }
        if (StringUtils.isEmptyOrNull(group_id))
            node.setNode_type(1);
        NodeManager.getInstance(getContext()).saveNode(node);

        Photo photo = new Photo();
        photo.setSource_addr(obj.path);
        photo.setDevice_token(Build.SERIAL);
        photo.setFormat(obj.type);
        photo.setHeight(obj.height);
        photo.setWidth(obj.width);
        photo.setTake_time(obj.takeTime);
        photo.setLon(obj.lon);
        photo.setLat(obj.lat);
        // Key, token and both remote addresses are left null; only the local source path, format,
        // size, take time and location are filled in.
        photo.setKey(null);
        photo.setToken(null);
        photo.setPhoto_addr(null);
        photo.setSmall_addr(null);
        PhotoCache.getInstance(getContext()).savePhoto(photo);
        // The caller's ImageInfo is flagged in place, so the passed list shows which images were
        // imported.
        obj.already_import = true;

        NodePhotoCache.getInstance(getContext()).linkNodePhoto(node, photo);
        return node;
    }

    public void importImages(RequestParams params, ResultCallback callback) {
        List<ImageInfo> list = (List<ImageInfo>) params.get("list");
        String time = (String) params.get("time");
        String group_id = (String) params.get("group_id");
        List<Node> nodes = new ArrayList<>();
        // A null list is treated as empty, and the callback still reports status 1 with an empty
        // node list.
        for (int i = 0; list != null && i < list.size(); i++) {
            Node node = importImage(list.get(i), time, group_id);
            if (node != null)
                nodes.add(node);

        }
        callback.notifyResult(1, nodes);
    }
}
