/*
 * Uploads chosen nodes one batch at a time and, once the latest batch has finished with status
 * 200, shares it through a third-party handler. enqueue adds a task, and uploadNext submits the
 * first pending task to UploadController. The result of that batch comes back through
 * ProgressNotifier under this controller's activity key. The listener registered in the
 * constructor records that result, marks the task finished and starts the next one. share requests
 * share data from the server and then opens the chosen platform.
 */
package com.norvilia.loveyou.module.share.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.NodePhotoCache;
import com.norvilia.loveyou.groupdata.NodeListConverter;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.HttpCallback;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.imageloader.BitmapLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.common.kit.BaseShareKit;
import com.norvilia.loveyou.module.share.callback.ShareProgressCallback;
import com.norvilia.loveyou.module.upload.ProgressNotifier;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.module.upload.b.UploadListenerRegistry;
import com.norvilia.loveyou.module.upload.model.NodeFile;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.NodeJsonUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.social.ShareHandler;
import com.norvilia.social.callback.ShareCallback;
import com.norvilia.social.share.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareController extends BaseShareKit {

    private static final String TAG = ShareController.class.getSimpleName();

    /**
     * Supplied by initShare; share throws until it is set.
     */
    private ShareHandler shareCallback;

    private List<UploadTask> pendingTasks = new ArrayList<UploadTask>();

    private Context appContext;

    /**
     * Holds the running task or, after it finishes, the most recent finished task, which share
     * reads; it is not cleared when the queue empties.
     */
    private UploadTask currentTask;

    /**
     * The activity's hash code is the key for both registering the listener and sending
     * notifications, so this controller's batch results reach the listener registered here.
     */
    private int activityId;

    public ShareController(BaseActivity activity) {
        super(activity);
        appContext = activity.getApplicationContext();
        activityId = activity.hashCode();

        ProgressNotifier.getInstance().addListener(activityId, new ProgressNotifier.ProgressListener() {
            @Override
            public void onProgress(int number, int total) {

            }

            @Override
            public void onStatus(int status) {
                // State 99 marks a finished task, so a second status for the same task does
                // nothing.
                if (currentTask != null && currentTask.state != 99) {
                    // Stores the final status, which is 200 for success or 0 for failure as sent
                    // from uploadNext's onFinished; share checks this value later.
                    currentTask.progress = status;
                    if (currentTask.listener != null) {
                        currentTask.listener.onProgress(status);
                    }
                    currentTask.state = 99;
                    // Moves on only after the state is 99, because uploadNext returns early while
                    // the current task is unfinished.
                    uploadNext();
                }
            }
        });
    }

    public void share(final int type, final int time, final ShareCallback callback) {
        if (shareCallback == null) {
            throw new IllegalArgumentException("第三方分享需要绑定SocialShareAPI！！！");
        }

        // Does nothing unless the last submitted task finished with status 200. For example, while
        // a new batch is still uploading its progress is 0, and the call is silently ignored.
        if (currentTask != null && currentTask.progress == 200) {
            Params params = new Params();
            // Describes the uploaded nodes as JSON for the server request; live_time passes the
            // caller's time on unchanged.
            params.put("node_json", NodeJsonUtils.buildSharerJson(NodeListConverter.toNodeList(getContext(), currentTask.nodes)));
            params.put("live_time", time);
            switch (type) {
                case 1:
                    shareCallback.setTitle("[私密分享] 我们的时光,我们的记忆");
                    shareCallback.setContent("这是一段只属于我们的记忆,点击查收我分享给你的私密故事。");
                    // With time 0 the cover is a photo from the shared nodes. Otherwise, or when
                    // no such photo is found, the cover is the user's avatar URL or else the app
                    // logo.
                    if (time == 0) {
                        if (attachCachedPhoto(shareCallback)) {
                            //cover set
                        } else {
                            if (!StringUtils.isEmptyOrNull(UserSession.getAvatar())) {
                                shareCallback.setImageUrl(UserSession.getAvatar());
                            } else {
                                shareCallback.setImageRes(R.drawable.app_logo);
                            }
                        }
                    } else {
                        if (!StringUtils.isEmptyOrNull(UserSession.getAvatar())) {
                            shareCallback.setImageUrl(UserSession.getAvatar());
                        } else {
                            shareCallback.setImageRes(R.drawable.app_logo);
                        }
                    }
                    break;
                case 2:
                    shareCallback.setContent("世界这么大,我只黑凤梨!一段独家记忆【点击查看】");
                    if (time == 0) {
                        if (attachCachedPhoto(shareCallback)) {
                            //cover set
                        } else {
                            if (!StringUtils.isEmptyOrNull(UserSession.getAvatar())) {
                                shareCallback.setImageUrl(UserSession.getAvatar());
                            } else {
                                shareCallback.setImageRes(R.drawable.app_logo);
                            }
                        }
                    } else {
                        if (!StringUtils.isEmptyOrNull(UserSession.getAvatar())) {
                            shareCallback.setImageUrl(UserSession.getAvatar());
                        } else {
                            shareCallback.setImageRes(R.drawable.app_logo);
                        }
                    }
                    break;
                // Type 3 sets no title or content, and it uses the handler's default image instead
                // of the avatar or logo fallback.
                case 3:
                    if (time == 0) {
                        if (!attachCachedPhoto(shareCallback)) {
                            shareCallback.useDefaultImage();
                        }
                    } else {
                        shareCallback.useDefaultImage();
                    }
                    break;
                case 4:
                    shareCallback.setTitle("[密信] 我们的时光");
                    shareCallback.setContent("一段只属于我们的独家记忆,点击查收~");
                    if (time == 0) {
                        if (attachCachedPhoto(shareCallback)) {
                            //cover set
                        } else {
                            if (!StringUtils.isEmptyOrNull(UserSession.getAvatar())) {
                                shareCallback.setImageUrl(UserSession.getAvatar());
                            } else {
                                shareCallback.setImageRes(R.drawable.app_logo);
                            }
                        }
                    } else {
                        if (!StringUtils.isEmptyOrNull(UserSession.getAvatar())) {
                            shareCallback.setImageUrl(UserSession.getAvatar());
                        } else {
                            shareCallback.setImageRes(R.drawable.app_logo);
                        }
                    }
                    break;
            }

            // The handler is only filled in up to here; nothing is shared until the server returns
            // share data.
            HTTP_REQUEST.THIRD_SHARE.execute(params, new HttpCallback() {
                @Override
                public void onError(int statusCode, String message) {
                    // On failure the server message is shown and the callback is never called.
                    ToastUtils.showToast(message);
                }

                @Override
                public void onSuccessData(JSONObject data) {
                    JsonWrapper wrapper = new JsonWrapper(data);
                    // The data string from the response must reach the handler before shareTo
                    // opens the platform that matches the type code; any other code shares
                    // nothing.
                    shareCallback.setShareData(wrapper.getString("data"));
                    switch (type) {
                        case 1:
                            shareCallback.shareTo(SHARE_MEDIA.WEIXIN, callback);
                            break;
                        case 2:
                            shareCallback.shareTo(SHARE_MEDIA.WEIXIN_CIRCLE, callback);
                            break;
                        case 3:
                            shareCallback.shareTo(SHARE_MEDIA.WEIBO, callback);
                            break;
                        case 4:
                            shareCallback.shareTo(SHARE_MEDIA.QQ, callback);
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void initShare(ShareHandler shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Checks the current task's nodes in order and stops at the first one whose first cached photo
     * gives a cover; it returns whether a cover was set.
     */
    private boolean attachCachedPhoto(ShareHandler handler) {
        boolean hasSet = false;
        for (int i = 0; i < currentTask.nodes.size(); i++) {
            List<Photo> photos = null;
            // A node without a server id is looked up by its native id, and both paths load photos
            // by the stored node's native id.
            if (StringUtils.isEmptyOrNull(currentTask.nodes.get(i).nodeId)) {
                Node node = NodeManager.getInstance(getContext()).findByNativeId(currentTask.nodes.get(i).native_id);
                if (node != null) {
                    photos = NodePhotoCache.getInstance(getContext()).loadPhotos(node.getNative_id());
                }
            } else {
                Node node = NodeManager.getInstance(getContext()).findByNodeId(currentTask.nodes.get(i).nodeId);
                if (node != null) {
                    photos = NodePhotoCache.getInstance(getContext()).loadPhotos(node.getNative_id());
                }
            }

            if (photos != null && photos.size() > 0) {
                Photo photo = photos.get(0);
                // A local copy is tried first: it is decoded at SIZE_SSS and set as a bitmap if
                // decoding succeeds.
                if (FileCacheManager.fileExists(photo.getSource_addr())) {
                    Bitmap bitmap = BitmapLoader.getInstance().loadDefault(photo.getSource_addr(), ImageSize.SIZE_SSS);
                    if (null != bitmap) {
                        handler.setBitmap(bitmap);
                        hasSet = true;
                        break;
                    }
                }

                // Otherwise it uses the photo's remote address with SIZE_SSS appended; if neither
                // works, the next node is tried.
                if (!StringUtils.isEmptyOrNull(photo.getPhoto_addr())) {
                    handler.setImageUrl(photo.getPhoto_addr() + ImageSize.SIZE_SSS);
                    hasSet = true;
                    break;
                }
            }
        }
        return hasSet;
    }

    public void enqueue(ArrayList<WMNode> nodes) {
        // A null or empty list is ignored; otherwise the task joins the queue, and uploadNext
        // starts it if nothing is running.
        if (nodes != null && nodes.size() != 0) {
            UploadTask task = new UploadTask(nodes);
            pendingTasks.add(task);
            uploadNext();
        }
    }

    private void uploadNext() {
        // Pauses UploadController on every call, including the early return; only release sets it
        // back.
        UploadController.setPaused(true);
        if (currentTask != null &&  currentTask.state != 99) {
            Logger.logDebugTagged(TAG, "节点正在上传,排队!!!!!");
            return;
        }

        if (currentTask != null) {
            // The finished task leaves the queue here, so the head of the queue is the next task
            // to start.
            pendingTasks.remove(currentTask);
        }

        if (pendingTasks.size() > 0) {
            currentTask = pendingTasks.get(0);

            List<NodeFile> mList = new ArrayList<>();
            int size = currentTask.nodes == null ? 0 : currentTask.nodes.size();
            for (int i = 0; i < size; i++) {
                mList.add(new NodeFile(getContext(), currentTask.nodes.get(i).native_id, 1));
            }

            UploadController.submitNodes(mList, new UploadListenerRegistry.NodeBatchCallback() {
                @Override
                public void onProgress(double v) {
                    // Progress is clamped to 100 and sent as a range update.
                    ProgressNotifier.getInstance().notifyListenersRange(activityId, Math.min((int) v, 100), 100);
                }

                @Override
                public void onFinished(boolean success, List<NodeFile> ns) {
                    // The result is sent as status 200 or 0, which reaches the constructor's
                    // onStatus and ends the task.
                    ProgressNotifier.getInstance().notifyListeners(activityId, success ? 200 : 0);
                }
            });
        }
    }


    @Override
    public void release() {
        super.release();
        // Drops the waiting tasks and lets UploadController resume.
        pendingTasks.clear();
        UploadController.setPaused(false);
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * One queued upload batch: state 99 means finished, progress holds the final status, and the
     * listener, if set, receives that status.
     */
    static class UploadTask {
        ArrayList<WMNode> nodes;
        int state = 0;
        int progress = 0;
        ShareProgressCallback listener;

        public UploadTask(ArrayList<WMNode> nodes) {
            this.nodes = nodes;
        }
    }
}
