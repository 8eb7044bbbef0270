/*
 * Saves a node created or edited on the device, taken from the "node" request parameter, under
 * this class's lock. Existing photo links for its native id are removed first, the node is rebuilt
 * with the current user as publisher and saved, and then each original photo is saved and linked
 * again. The callback gets status 0 when no node was passed, otherwise status 1 with the saved
 * node.
 */
package com.norvilia.loveyou.handler;

import android.content.Context;
import android.os.Build;

import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.NodePhotoCache;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.request.RequestParams;
import com.norvilia.loveyou.request.ResultCallback;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.List;

public class LocalNodeHandler extends BaseHandler {
    public LocalNodeHandler(Context context) {
        super(context);
    }

    public void saveLocalNode(RequestParams params, ResultCallback callback) {
        synchronized (LocalNodeHandler.class) {
            WMNode wmNode = (WMNode) params.get("node");
            String group_id = (String) params.get("group_id");
            if (wmNode == null) {
                callback.notifyResult(0);
            } else {
                // Dropping all links first means a photo taken out of the node during editing is
                // no longer attached once the remaining photos are relinked.
                NodePhotoCache.getInstance(getContext()).deleteByNode(wmNode.native_id);
                Node node = new Node();
                // The server node id is cleared while the native id is carried over from the
                // edited node.
                node.setNode_id(null);
                node.setNative_id(wmNode.native_id);
                node.setPublish_uid(UserSession.getUserId());
                node.setDevice_token(Build.SERIAL);
                // An empty timestamp falls back to the current time in milliseconds; a non-empty
                // one must be a decimal number, or Long.valueOf throws NumberFormatException.
                node.setTimestamp(StringUtils.isEmptyOrNull(wmNode.timestamp) ? System.currentTimeMillis() : Long.valueOf(wmNode.timestamp));
                node.setPublish_time(wmNode.getDate());
                node.setContent(wmNode.getContent());
                node.setLat(wmNode.lat);
                node.setLon(wmNode.lon);
                node.setAddress(wmNode.address);
                node.setNode_type(wmNode.type);
                node.setPost_type(1);
                node.setFrom_uid(wmNode.fromUid);
                node.setIm_embody(wmNode.im_embody);
                node.setEffectTime(wmNode.effectTime);
                // Unlike ImageImportHandler, the node type comes from the WMNode; a group id only
                // sets the group and source 2.
                if (!StringUtils.isEmptyOrNull(group_id)) {
                    node.setFrom_group(group_id);
                    node.setFrom_source(2);
                }
                node.setActiveNode(wmNode.activeNode);
                NodeManager.getInstance(getContext()).saveNode(node);
                List<Photo> photos = wmNode.getOriPhotos();
                if (photos != null && photos.size() > 0) {
                    for (Photo photo : photos) {
                        PhotoCache.getInstance(getContext()).savePhoto(photo);
                        NodePhotoCache.getInstance(getContext()).linkNodePhoto(node, photo);
                    }
                }
                callback.notifyResult(1, node);
            }
        }
    }
}
