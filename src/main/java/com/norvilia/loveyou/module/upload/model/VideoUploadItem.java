/*
 * Tracks the upload of one video. The constructor looks up the cached Photo by native id and
 * copies its video path and remote references into a VideoRecord. initProgress settles items that
 * have no record, already have a key or URL, or whose source file is gone. When onTokenReceived is
 * called, it stores the key and token, and uploadVideo hands the file to QiNiuManager. A
 * successful upload writes the returned key into both the record and the cached Photo, and
 * isUploaded also reads the Photo back.
 */
package com.norvilia.loveyou.module.upload.model;

import android.content.Context;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.helper.UuidHelper;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.utils.StringUtils;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class VideoUploadItem extends ItemFile<VideoUploadItem.VideoRecord> {

    /**
     * Null when no cached Photo matched the native id in the constructor; initProgress,
     * isSourceReady and isUploaded handle that case.
     */
    private VideoRecord videoInfo;
    /**
     * Holds what FileCacheManager.getFileSize returns for the Photo's video path, and getFileSize
     * reports it; stays 0 when no Photo was found.
     */
    private long duration = 0;

    public VideoUploadItem(Context context, String nativeId) {
        // Defaults the mode to 1; the mode is later passed to UploadController.isBlocked by the
        // cancellation check.
        this(context, nativeId, 1);
    }

    public VideoUploadItem(Context context, String nativeId, int mode) {
        // The item gets a fresh random id; nativeId is used only for the Photo lookup below.
        super(context, UuidHelper.randomUuid(), mode);
        Photo photo = PhotoCache.getInstance(context).findByNativeId(nativeId);
        if (photo != null) {
            videoInfo = new VideoRecord(photo, getNativeId());
            duration = FileCacheManager.getFileSize(photo.getVideo_addr());
        }
    }

    @Override
    public int getMediaType() {
        return 2;
    }

    @Override
    void onTokenReceived(String key, String token) {
        Logger.logDebugTagged("VideoItemFile", "onUpload:  key:" + key);
        // Saved on the record because uploadVideo reads the key and token from it, and a failed
        // upload clears them again.
        videoInfo.upKey = key;
        videoInfo.upToken = token;
        // UploadOptions with no extra params, no mime type and no CRC check; only the progress
        // handler and the cancellation signal are supplied.
        uploadVideo(getContext(), getCompleteHandler(), new UploadOptions(null,
                null, false,
                getProgressHandler(), new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Polled by the Qiniu uploader; it becomes true after cancel() or while
                // UploadController blocks this item's mode.
                return cancelled || UploadController.isBlocked(getMode());
            }
        }));
    }

    @Override
    public boolean isSourceReady() {
        return videoInfo != null && FileCacheManager.fileExists(videoInfo.sourceAddr);
    }

    @Override
    public long getFileSize() {
        return duration;
    }

    @Override
    public boolean isUploaded() {
        // Refreshes the record from the cache only while it has neither key nor URL, so a key
        // saved on the Photo after construction (for example by uploadVideo's completion) is
        // picked up.
        if (videoInfo != null && !videoInfo.hasUploadedVideo()) {
            Photo photo = PhotoCache.getInstance(getContext()).findByNativeId(videoInfo.hostNativeId);
            if (photo != null) {
                videoInfo.videoKey = photo.getVideo_key();
                videoInfo.videoUrl = photo.getVideoUrl();
            }
        }
        return videoInfo != null && videoInfo.hasUploadedVideo();
    }

    /**
     * Set by cancel() and never reset, so once cancelled, every later upload of this item reports
     * as cancelled.
     */
    private boolean cancelled = false;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    void initProgress() {
        Logger.logDebugTagged("VideoItemFile", "initUpdate:  video:" + videoInfo);
        // Three terminal cases call finish: no record (empty key, failure), already uploaded
        // (stored key, success, progress 1.0), or source file gone (failure). Otherwise it returns
        // without finishing and leaves progress untouched.
        if (videoInfo == null) {
            updateProgress(0);
            finish("", false);
        } else if (videoInfo.hasUploadedVideo()) {
            updateProgress(1.0);
            finish(videoInfo.videoKey, true);
        } else if(!FileCacheManager.fileExists(videoInfo.sourceAddr)) {
            updateProgress(0);
            finish(videoInfo.videoKey, false);
        }
    }

    private void uploadVideo(Context applicationContext, final UpCompletionHandler completeHandler, UploadOptions uploadOptions) {
        // This local Photo shadows the videoInfo field, and the field (this.videoInfo) is the
        // VideoRecord. The Photo is re-read so that a key saved since construction is seen.
        Photo videoInfo = PhotoCache.getInstance(applicationContext).findByNativeId(this.videoInfo.hostNativeId);
        // Already uploaded: reports success without any network call, passing the key, or the URL
        // when the key is empty.
        if (videoInfo != null && (!StringUtils.isEmptyOrNull(videoInfo.getVideo_key()) || !StringUtils.isEmptyOrNull(videoInfo.getVideoUrl()))) {
            Logger.logDebugTagged("VideoItemFile", "uploadVideo :  Has videoUrl!!!");
            if (completeHandler != null) {
                // A synthetic response with code 200, so the completion handler sees success.
                ResponseInfo info = ResponseInfo.create(null, 200, "", "", "", "", "", "", -1, 0, 0L, null, null, 0);
                completeHandler.complete(StringUtils.isEmptyOrNull(videoInfo.getVideo_key()) ?
                                videoInfo.getVideoUrl() : videoInfo.getVideo_key(),
                        info, null);
            }
        } else if (videoInfo != null && FileCacheManager.fileExists(this.videoInfo.sourceAddr)) {
            // Uploads the local file with the key and token saved by onTokenReceived; media type 2
            // matches getMediaType.
            QiNiuManager.getInstance().enqueue(this.videoInfo.sourceAddr, 2,
                    this.videoInfo.upKey, this.videoInfo.upToken, new UpCompletionHandler() {
                        @Override
                        public void complete(String s, ResponseInfo info, JSONObject jsonObject) {
                            // If the item has no context when the upload returns, nothing is
                            // recorded and completeHandler is not called.
                            if (getContext() != null) {
                                if (info.isOK()) {
                                    // Keeps the key in memory and persists it on the cached Photo,
                                    // so isUploaded and later uploadVideo calls see it.
                                    VideoUploadItem.this.videoInfo.videoKey = s;
                                    Photo photo = PhotoCache.getInstance(getContext()).findByNativeId(VideoUploadItem.this.videoInfo.hostNativeId);
                                    if (photo != null) {
                                        photo.setVideo_key(s);
                                        PhotoCache.getInstance(getContext()).savePhoto(photo);
                                    }
                                } else {
                                    // Clears the key and token so the record keeps none from the
                                    // failed attempt.
                                    VideoUploadItem.this.videoInfo.upKey = "";
                                    VideoUploadItem.this.videoInfo.upToken = "";
                                }
                                Logger.logDebugTagged("VideoItemFile", "QiNiuManager complete :  key:" + s + " ;info.isOK = " + info.isOK());
                                if (completeHandler != null) {
                                    completeHandler.complete(s, info, jsonObject);
                                }
                            }
                        }
                    }, uploadOptions);
        } else {
            // No Photo or no local file: reports failure with an empty key and code -1.
            Logger.logDebugTagged("VideoItemFile", "uploadVideo :  File not Exist!!!");
            if (completeHandler != null) {
                completeHandler.complete("",
                        ResponseInfo.create(null, -1, "", "", "", "", "", "", -1, 0, 0L, null, null, 0),
                        null);
            }
        }
    }

    /**
     * A snapshot of a Photo's video fields, plus the Qiniu key and token for one upload.
     */
    public static class VideoRecord {
        /**
         * Native id of the source Photo, used for every cache lookup; nativeId holds the id passed
         * in by the item.
         */
        public String hostNativeId;
        public String nativeId;
        public String upKey;
        public String upToken;

        public String sourceAddr;
        public String videoKey;
        public String videoUrl;

        public VideoRecord(Photo photo, String nativeId) {
            this.nativeId = nativeId;
            this.hostNativeId = photo.getNative_id();
            this.sourceAddr = photo.getVideo_addr();
            this.videoKey = photo.getVideo_key();
            this.videoUrl = photo.getVideoUrl();
        }

        /**
         * True when either a key or a URL is set; for example, videoKey null and videoUrl
         * non-empty counts as uploaded.
         */
        public boolean hasUploadedVideo() {
            return !StringUtils.isEmptyOrNull(videoKey)
                    || !StringUtils.isEmptyOrNull(videoUrl);
        }

        @Override
        public String toString() {
            // Shows the token as *** when it is set, so logged records do not print it.
            return "Video{" +
                    "host_native_id='" + hostNativeId + '\'' +
                    ", native_id='" + nativeId + '\'' +
                    ", upKey='" + upKey + '\'' +
                    ", upToken='" +  (upToken == null ? null : "***") + '\'' +
                    ", sourceAddr='" +  sourceAddr + '\'' +
                    ", videoKey='" +  videoKey + '\'' +
                    ", videoUrl='" +  videoUrl + '\'' +
                    '}';
        }
    }
}
