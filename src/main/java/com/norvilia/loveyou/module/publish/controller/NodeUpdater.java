/*
 * Uploads a node's edited photos and videos, then sends the edited node to the server and mirrors
 * the server's reply into the local caches. updateNode shows a loading dialog, queues upload items
 * for each original photo and, when the batch succeeds, posts the node as JSON through the edit
 * request. persistNode then rewrites the node row and its photo links and broadcasts a zone
 * refresh. Both steps and every cache lookup share the activity reference, which detach clears.
 * When a callback is given, onWarning is reported only after the server returned an edited node
 * and it was persisted; every other ending reports onSuccess.
 */
package com.norvilia.loveyou.module.publish.controller;

import android.content.Intent;

import com.dalriria.config.AppResources;
import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.NodePhotoCache;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.handler.model.UEditNode;
import com.norvilia.loveyou.helper.UuidHelper;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.publish.upload.callback.UploadCallback;
import com.norvilia.loveyou.module.upload.b.UploadListenerRegistry.ItemBatchCallback;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.module.upload.model.ItemFile;
import com.norvilia.loveyou.module.upload.model.PhotoItemFile;
import com.norvilia.loveyou.module.upload.model.VideoUploadItem;
import com.norvilia.loveyou.utils.NodeJsonUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NodeUpdater {

    /**
     * Host for the loading dialog, the cache singletons and the refresh broadcast; detach sets it
     * to null.
     */
    private BaseActivity activity;

    public NodeUpdater(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Writes the node and its original photos back to local storage. Links for the node's native
     * id are deleted first and one link per original photo is then added, so the stored links
     * match getOriPhotos instead of piling up across edits.
     */
    private void persistNode(WMNode node) {

        List<Photo> oriPhotos = node.getOriPhotos();
        NodePhotoCache.getInstance(activity).deleteByNode(node.native_id);
        Node localNode = node.toNode();
        // A node with no server nodeId is saved with status 0, overriding whatever status the
        // WMNode carried.
        if (StringUtils.isEmptyOrNull(node.nodeId)) {
            localNode.setStatus(0);
        }
        NodeManager.getInstance(activity).saveNode(localNode);

        for (int i = 0; oriPhotos != null && i < oriPhotos.size(); i++) {
            PhotoCache.getInstance(activity).savePhoto(oriPhotos.get(i));
            NodePhotoCache.getInstance(activity).linkNodePhoto(localNode, oriPhotos.get(i));
        }

        // The broadcast is skipped after detach; it carries the saved node's native id so
        // receivers can refresh that node.
        if (activity != null) {
            Intent intent = new Intent("ACTION_REFRESH_ZONE");
            intent.putExtra("node_native_id", localNode.getNative_id());
            activity.sendBroadcast(intent);
        }
    }

    /**
     * Drops the activity reference so that pending upload and request callbacks skip the refresh
     * broadcast; the cache calls they still make then receive null.
     */
    public void detach() {
        activity = null;
    }

    /**
     * Shows the loading text, caches every original photo, then uploads. For example, originals of
     * types 2, 1 and 3 give three upload items: a video and a photo item for the first, a photo
     * item for the second and nothing for the third, since the switch has no other case. The
     * loading dialog is dismissed on every ending.
     */
    public void updateNode(final WMNode node,final UploadCallback callback) {
        LoadingDialog.showLoadingText(activity, AppResources.getString(R.string.updating));
        List<Photo> oriPhotos = node.getOriPhotos();
        if (oriPhotos != null && oriPhotos.size() > 0) {
            for (int i = 0; i < oriPhotos.size(); i++) {
                PhotoCache.getInstance(activity).savePhoto(oriPhotos.get(i));
            }
        }
        List<ItemFile> uploadFiles = new ArrayList<>();
        if (oriPhotos != null && oriPhotos.size() > 0) {
            for (int i = 0; i < oriPhotos.size(); i++) {
                Photo photo = oriPhotos.get(i);
                // type 2 uploads a video item and a photo item, type 1 only a photo item
                switch (photo.getType()) {
                    case 2:
                        uploadFiles.add(new VideoUploadItem(activity, photo.getNative_id()));
                        uploadFiles.add(new PhotoItemFile(activity, photo.getNative_id()));
                        break;
                    case 1:
                        uploadFiles.add(new PhotoItemFile(activity, photo.getNative_id()));
                        break;
                }
            }
        }
        UploadController.submitPhotos(uploadFiles, new ItemBatchCallback() {
            @Override
            public void onProgress(double percent) {
                Logger.logDebugTagged("EditController", "percent " + percent);
            }

            @Override
            public void onFinished(boolean success, List<ItemFile> uploadItems) {
                Logger.logDebugTagged("EditController", "success " + success);
                if (success) {
                    Params params = new Params();
                    List<Photo> photos = new ArrayList<>();
                    for (int i = 0; i < (uploadItems == null ? 0 : uploadItems.size()); i++) {
                        if (uploadItems.get(i) instanceof PhotoItemFile) {
                            photos.add(((PhotoItemFile) uploadItems.get(i)).getPhoto());
                        }
                    }

                    // The node itself is changed here, so the caller's WMNode keeps the filtered
                    // photo list even if the edit request later fails.
                    List<Photo> realPhotos = NodeJsonUtils.filterPhotos(photos);
                    node.setPhoto(realPhotos);
                    params.put("json", NodeJsonUtils.toJson(node));
                    HTTP_REQUEST.NODE_EDIT.execute(params, new ErrorToastCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(int code, String message) {
                            ToastUtils.showToast(message);
                            LoadingDialog.dismissLoading();
                            if (callback != null) callback.onSuccess(node.native_id);
                        }

                        @Override
                        public void onSuccess(JSONObject responseObject) {
                            LoadingDialog.dismissLoading();
                            // Only the first parsed node is used; its content, nodeId and
                            // timestamp overwrite the local node.
                            List<UEditNode> nodes = ResponseParser.parseEditNodes(responseObject.toString());
                            if (nodes != null && nodes.size() > 0) {
                                UEditNode uEditNode = nodes.get(0);
                                node.setContent(uEditNode.content);
                                node.nodeId = uEditNode.nodeId;
                                node.timestamp = String.valueOf(uEditNode.timestamp);
                                List<Photo> photos = new ArrayList<>();
                                if (uEditNode.photos != null) {
                                    for (WMPhoto updatedPhoto : uEditNode.photos) {
                                        // Server photos are matched to cached ones by photoId. On
                                        // a hit the cached photo is reused with its id cleared and
                                        // a new random native id, keeping its other cached fields;
                                        // on a miss a blank Photo gets an empty take time and the
                                        // source, format and video addresses from the server.
                                        // Either way the size, addresses, position and type then
                                        // come from the response.
                                        Photo cachePhoto = PhotoCache.getInstance(activity).findByPhotoId(updatedPhoto.photoId);
                                        if (cachePhoto == null) {
                                            cachePhoto = new Photo();
                                            cachePhoto.setTake_time("");
                                            cachePhoto.setSource_addr(updatedPhoto.sourceAddr);
                                            cachePhoto.setFormat(updatedPhoto.format);
                                            cachePhoto.setVideoUrl(updatedPhoto.videoAddr);
                                        } else {
                                            cachePhoto.setId(null);
                                            cachePhoto.setNative_id(UuidHelper.randomUuid());
                                        }
                                        // The response's weight field supplies the width.
                                        cachePhoto.setWidth(updatedPhoto.weight);
                                        cachePhoto.setHeight(updatedPhoto.height);
                                        cachePhoto.setPhoto_id(updatedPhoto.photoId);
                                        cachePhoto.setSmall_addr(updatedPhoto.smallAddr);
                                        cachePhoto.setPhoto_addr(updatedPhoto.photoAddr);
                                        cachePhoto.setPosition(updatedPhoto.position);
                                        cachePhoto.setType(updatedPhoto.type);
                                        photos.add(cachePhoto);
                                    }
                                }
                                node.setPhoto(photos);
                                // Status 1 is set before persisting, so it is stored unless nodeId
                                // came back empty, in which case persistNode replaces it with 0.
                                node.status = 1;

                                persistNode(node);
                                if (callback != null) callback.onWarning(node.native_id);
                            } else {
                                // A reply with no parsable nodes leaves the caches untouched and
                                // reports onSuccess.
                                if (callback != null) callback.onSuccess(node.native_id);
                            }
                        }
                    });
                } else {
                    // When the upload batch fails, no edit request is sent; a fixed toast is shown
                    // and onSuccess is reported.
                    LoadingDialog.dismissLoading();
                    ToastUtils.showToast("更新失败,请重试~");
                    if (callback != null) callback.onSuccess(node.native_id);
                }
            }
        });
    }

}
