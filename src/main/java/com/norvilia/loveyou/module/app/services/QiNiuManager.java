/*
 * Uploads files to Qiniu storage through one UploadManager, with at most five uploads in flight
 * and later requests waiting in first-in, first-out order. init must run before any upload,
 * because it builds the UploadManager with resumable-upload records in the recorder folder and
 * stores the FileCacheManager. enqueue either starts a task or parks it. startUpload picks the
 * file to send, which may be a recompressed copy in the temp folder; its completion handler frees
 * a slot, starts waiting tasks, calls the caller's listener and then deletes a temp copy after
 * success.
 */
package com.norvilia.loveyou.module.app.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.HttpManager;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.helper.MediaImageHelper;
import com.norvilia.loveyou.model.QNToken;
import com.norvilia.loveyou.utils.ToastUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 七牛上传管理
 */
public class QiNiuManager {
    /**
     * 超过此值时进行压缩
     */
    public static int compressThresholdKb = 5 * 1024;
    public static String TAG = "QiNiuManager";
    private static QiNiuManager instance;
    private UploadManager uploadManager;
    private FileCacheManager fileCache;

    /**
     * 最大并发数
     */
    private int maxConcurrent = 5;
    /**
     * 当前上传并发数
     */
    private int activeCount = 0;
    /**
     * 等待队列
     */
    private List<UploadTask> pendingQueue = new ArrayList<>();

    private QiNiuManager() {
    }

    public static QiNiuManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new QiNiuManager();
                }
            }
        }
        return instance;
    }

    /**
     * If the FileRecorder cannot be created, r stays null and the configuration is built with that
     * null recorder.
     */
    public static void init(Context context) {
        FileRecorder r = null;
        try {
            r = new FileRecorder(FileCacheManager.getInstance(context).getRecorderDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)         // 分片上传时，每片的大小
                .putThreshhold(512 * 1024)      // 启用分片上传阀值
                .connectTimeout(10)
                .responseTimeout(60)
                .recorder(r)
                .recorder(r, new KeyGenerator() {

                    /**
                     * 断点续传记录的 key：前缀 + "_._" + 反转后的文件绝对路径
                     */
                    @Override
                    public String gen(String prefix, File file) {
                        // Reversing the absolute path puts the file name first, so /a/b.jpg yields
                        // the key prefix_._gpj.b/a/.
                        StringBuffer buffer = new StringBuffer(file.getAbsolutePath());
                        StringBuffer str = buffer.reverse();
                        return prefix + "_._" + str;
                    }
                })
                .zone(new FixedZone(new String[]{Api.uploadHost()}))            // 设置机房
                .useHttps(Api.isHttps())
                .build();
        // Configures the singleton, so every getInstance() caller shares this UploadManager and
        // cache.
        getInstance().uploadManager = new UploadManager(config);
        getInstance().fileCache = FileCacheManager.getInstance(context);
    }

    private void startUpload(final UploadTask task) {
        // Uses the same folder and flattened name that saveBitmapToDirWithQuality writes below, so
        // a copy from an earlier attempt is found here even after the source file is gone.
        String tempPath = fileCache.getTempDir() + "/" + fileCache.toFileName(task.filePath);
        long fileSize = FileCacheManager.getFileSize(task.filePath);
        // Neither source nor temp copy exists: the listener gets ResponseInfo.zeroSize() and a null
        // response at once, and activeCount is untouched.
        if (fileSize <= 0 && !new File(tempPath).exists()) {
            if (task.completeListener != null) {
                task.completeListener.complete(task.key, ResponseInfo.zeroSize(null), null);
            }
            return;
        }

        String path = null;
        if (task.type == 1) {
            // An image is sent unchanged only when it needs no EXIF rotation and is at most 5 *
            // 1024 * 1024 = 5,242,880 bytes. A 6 MB photo, or any rotated one, is decoded, rotated
            // and recompressed instead.
            if (MediaImageHelper.getExifRotation(task.filePath) == 0 && (fileSize <= compressThresholdKb * 1024)) {
                // A size of 0 here means the source is gone but the temp copy passed the check
                // above.
                if (fileSize > 0) {
                    path = task.filePath;
                } else {
                    path = tempPath;
                }
            } else {
                Logger.logDebugTagged(TAG, "fileSize: " + fileSize);
                Bitmap bitmap = BitmapLoader.loadWithSizeLimit(task.filePath, compressThresholdKb);
                if (bitmap != null) {
                    // Saving does not overwrite, so an existing temp copy with the same name is
                    // kept and its path returned. The bitmap is recycled once written.
                    path = fileCache.saveBitmapToDirWithQuality(fileCache.getTempDir(), task.filePath, bitmap, compressThresholdKb);
                    bitmap.recycle();
                } else {
                    path = task.filePath;
                }
            }
        } else if (task.type == 2 || task.type == 3) {
            // Types 2 and 3 are never transformed; they are only redirected to the temp copy when
            // the source is missing. Any other type uploads the temp copy alone.
            if (fileSize > 0) {
                path = task.filePath;
            } else {
                path = tempPath;
            }
        } else {
            path = tempPath;
        }
        // A path with no bytes ends the task here, with no listener call and no slot taken.
        if (FileCacheManager.fileExists(path)) {
            // The slot is counted before put so the completion handler's decrement pairs with it.
            // The floor at zero keeps a reset() during an upload from driving the count negative.
            activeCount++;
            final String savedPath = path;
            uploadManager.put(path, task.key, task.token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    Logger.logDebugTagged(TAG, "complete: info.isOK()=" + info.isOK());
                    Logger.logDebugTagged(TAG, "complete: info=" + info);

                    if (activeCount > 0) {
                        activeCount--;
                    }
                    // Each completion starts queued tasks, oldest first, until the limit is
                    // reached, before the caller's listener runs.
                    while (pendingQueue.size() > 0 && activeCount < maxConcurrent) {
                        startUpload(pendingQueue.remove(0));
                    }

                    if (task.completeListener != null) {
                        task.completeListener.complete(key, info, response);
                    }
                    // Only a copy inside the temp folder is deleted, and only after success. A
                    // failed upload leaves that copy for the next attempt, and the caller's
                    // original file is never removed.
                    if (info.isOK() && fileCache != null) {
                        //上传成功
                        if (savedPath.startsWith(fileCache.getTempDir())) {
                            fileCache.deleteFile(savedPath);
                        }
                    }
                }
            }, task.options);
        }
    }

    public interface UploadCallback {
        void onUploaded(String key, ResponseInfo info);
    }

    /**
     * 上传单张图片
     */
    public void uploadImage(final Activity activity,final String filePath, final UploadCallback callback,final boolean showLoading) {
        // Requests a single token of type 1; the first token's photo field becomes the object key
        // for the upload.
        Params params = new Params();
        params.put("size", 1);
        params.put("type", 1);
        if(showLoading) {
            LoadingDialog.showLoading(activity, activity.getString(R.string.setting_pic_uploading), true);
        }
        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new ErrorToastCallback() {
            @Override
            public void onSuccess() {
                // The loading dialog is dismissed when the token arrives, and again,
                // unconditionally, when the upload completes.
                if(showLoading) {
                    LoadingDialog.dismissLoading();
                }
            }

            @Override
            public void onSuccessData(JSONObject data) {
                List<QNToken> qnTokens = ResponseParser.parseQNTokens(data.toString());
                if (qnTokens != null && qnTokens.size() > 0) {
                    upload(filePath, qnTokens.get(0).photo, qnTokens.get(0).token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            LoadingDialog.dismissLoading();
                            if (callback != null) {
                                callback.onUploaded(key, info);
                            }
                        }
                    }, null);
                } else {
                    // A null or empty token list ends with a failure toast and no callback.
                    ToastUtils.showToast(activity.getString(R.string.setting_upload_fail));
                }
            }
        });
    }

    /**
     * 文件上传
     */
    public void enqueue(final String filePath, int type, final String key, final String token, UpCompletionHandler completeListener, UploadOptions options) {
        // Tasks start at once while fewer than five are active. The rest wait in order and are
        // started from a completion handler.
        final UploadTask task = new UploadTask();
        task.completeListener = completeListener;
        task.filePath = filePath;
        task.key = key;
        task.type = type;
        task.options = options;
        task.token = token;
        if (activeCount < maxConcurrent) {
            startUpload(task);
        } else {
            pendingQueue.add(task);
        }
    }

    public void upload(final String filePath, final String key, final String token, UpCompletionHandler completeListener, UploadOptions options) {
        enqueue(filePath, 1, key, token, completeListener, options);
    }

    /**
     * Forgets the count and the waiting tasks; uploads already running still finish and call their
     * listeners.
     */
    public void reset(){
        activeCount = 0;
        pendingQueue.clear();
    }

    /**
     * Type 1 is an image that may be recompressed, types 2 and 3 are sent as they are, and any
     * other value uploads only the temp copy.
     */
    static class UploadTask {
        String token;
        int type;
        String filePath;
        String key;
        UpCompletionHandler completeListener;
        UploadOptions options;
    }
}
