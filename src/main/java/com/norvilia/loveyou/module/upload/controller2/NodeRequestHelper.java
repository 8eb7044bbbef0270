/*
 * Creates a locally stored node on the server and writes the server ids back. uploadNode checks
 * the node and holds back concurrent uploads of the same native id using uploadingIds and
 * pendingQueue. It builds request parameters from the stored Node and its filtered original
 * photos, and on success saves the returned node id, status, effect time and photo addresses. When
 * an attempt ends, its id is removed and the next queued request starts. Callers receive code 1
 * through UploadCallback for a success or an already-built node, and code 2 for a failure.
 */
package com.norvilia.loveyou.module.upload.controller2;

import android.content.Context;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.NodeJsonUtils;
import com.norvilia.loveyou.utils.ResultArray;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONObject;

public class NodeRequestHelper {

    /**
     * Native ids that have a request in flight; a second call for one of them waits in
     * pendingQueue instead of issuing a duplicate build.
     */
    private static Set<String> uploadingIds = Collections.synchronizedSet(new HashSet<String>(8));

    public static void uploadNode(final Context context, final WMNode wmNode, final UploadCallback callback) {
        Logger.logDebugTagged("NodeRequestHelper", "uploadNode: " + wmNode);
        if (wmNode == null) {
            if (callback != null) {
                callback.onResult(2, "节点不存在");
            }
            return;
        }
        // A WMNode that already carries a server node id needs no build and reports code 1
        // straight away.
        if (!StringUtils.isEmptyOrNull(wmNode.nodeId)) {
            if (callback != null) {
                callback.onResult(1, "节点已存在");
            }
            return;
        }

        final Context appContext = context.getApplicationContext();
        // Queued requests are retried through uploadNextPending when the running one ends. If that
        // first attempt succeeded, the retry finds the stored node id and reports code 1 without
        // sending another request.
        if (uploadingIds.contains(wmNode.native_id)) {
            // the same node is already being uploaded; retry once the running request finishes
            PendingRequest pendingRequest = new PendingRequest();
            pendingRequest.node = wmNode;
            pendingRequest.callback = callback;
            pendingQueue.add(pendingRequest);
        } else {
            uploadingIds.add(wmNode.native_id);
            final Node node = NodeManager.getInstance(appContext).findByNativeId(wmNode.native_id);
            // A build is needed only when the stored Node exists and has no server id; a missing
            // record gives code 2 and an already-built one gives code 1.
            boolean needTransform = node != null && StringUtils.isEmptyOrNull(node.getNode_id());
            if (!needTransform) {
                if (node == null) {
                    if (callback != null) {
                        callback.onResult(2, "节点不存在");
                    }
                } else if (callback != null) {
                    callback.onResult(1, "上传成功");
                }
                uploadingIds.remove(wmNode.native_id);
                uploadNextPending(context);
                return;
            }

            if (callback != null) {
                callback.onStarted();

            }
            // With no logged-in user id the attempt fails with code 2 and an empty message, after
            // onStarted has already been sent.
            if (StringUtils.isEmptyOrNull(UserSession.getUserId())) {
                if (callback != null) {
                    callback.onResult(2, "");
                }
                uploadingIds.remove(wmNode.native_id);
                uploadNextPending(context);
                return;
            }
            Params params = new Params();
            params.put("uid", UserSession.getUserId());
            params.put("from_source", node.getFrom_source());

            // Node type 1 is sent as build_type 4; any other type, or a null type, is sent as 1.
            params.put("build_type", node.getNode_type() != null && node.getNode_type() == 1 ? 4 : 1);
            params.put("activeNode", node.getActiveNode());
            params.put("from_uid", node.getFrom_uid());
            params.put("im_embody", node.getIm_embody());
            // The group list and live time are sent only for nodes that have a from_group value.
            if(!StringUtils.isEmptyOrNull(node.getFrom_group())) {
                params.put("group_list", node.getFrom_group());
                params.put("live_time", node.getEffectTime());
            }
            final List<Photo> originPhotos = NodeJsonUtils.filterPhotos(wmNode.getOriPhotos());
            String json = NodeJsonUtils.buildNodeJson(node, originPhotos);
            params.put("json", json);

            HTTP_REQUEST.NODE_BUILD.execute(params, new ErrorToastCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onSuccessData(JSONObject responseJS) {
                    JsonWrapper jsonWrapper = new JsonWrapper(responseJS).getData();
                    ResultArray arr = jsonWrapper.getArray("nodes");
                    // Only the first returned node is used: its id, status 1 and effect time are
                    // stored, and a type of null or 9 becomes 0.
                    if (arr.length() > 0) {
                        JsonWrapper nodeJsonWR = arr.getItem(0);
                        node.setNode_id(nodeJsonWR.getString("nodeId"));
                        node.setStatus(1);
                        node.setEffectTime(nodeJsonWR.getInt("effectTime"));
                        if(node.getNode_type() == null || node.getNode_type() == 9) node.setNode_type(0);
                        NodeManager.getInstance(appContext).saveNode(node);
                        if (originPhotos != null && originPhotos.size() > 0) {
                            ResultArray photoArry = nodeJsonWR.getArray("photos");
                            if (photoArry.length() > 0) {
                                PhotoCache photoCache = PhotoCache.getInstance(appContext);
                                // Returned photos are matched to the filtered originals by index,
                                // up to the shorter list; for example, 3 originals and 2 returned
                                // photos update only the first two originals.
                                for (int i = 0; i < photoArry.length() && i < originPhotos.size(); i++) {
                                    Photo originPhoto = originPhotos.get(i);
                                    JsonWrapper photoItem = photoArry.getItem(i);
                                    originPhoto.setPhoto_id(photoItem.getString("photoId"));
                                    originPhoto.setSmall_addr(photoItem.getString("smallAddr"));
                                    originPhoto.setPhoto_addr(photoItem.getString("photoAddr"));
                                    originPhoto.setVideoUrl(photoItem.getString("videoAddr"));
                                    photoCache.savePhoto(originPhoto);
                                    photoCache.updateBySourceAddr(originPhoto.getSource_addr(), originPhoto);
                                }

                            }
                        }
                    }
                    // Group messages in the response are imported even when no node came back.
                    IncrementHandler handler = new IncrementHandler(appContext);
                    handler.importGroupMsgs(jsonWrapper, false);
                    if (callback != null) {
                        callback.onResult(1, "");
                    }
                    // The id is removed before uploadNextPending, so a queued request for the same
                    // node goes ahead instead of being queued again.
                    uploadingIds.remove(node.getNative_id());
                    uploadNextPending(context);
                }
                @Override
                public void onError(int statusCode, String content) {
                    if (callback != null) {
                        callback.onResult(2, content);
                    }
                    uploadingIds.remove(node.getNative_id());
                    uploadNextPending(context);
                }
            });
        }
    }

    /**
     * A plain ArrayDeque shared by all callers; requests leave in arrival order, one for each
     * finished attempt.
     */
    private static Queue<PendingRequest> pendingQueue = new ArrayDeque<>();
    public static class PendingRequest {
        WMNode node;
        UploadCallback callback;
    }
    private static void uploadNextPending(Context context) {
        if (pendingQueue.size() > 0) {
            PendingRequest pendingRequest = pendingQueue.poll();
            uploadNode(context, pendingRequest.node, pendingRequest.callback);
        }
    }

    public interface UploadCallback {
        void onStarted();
        void onResult(int resultCode, String message);
    }

}
