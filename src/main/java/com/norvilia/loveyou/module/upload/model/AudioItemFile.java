/*
 * Uploads one audio clip, found by native id in the photo cache, and records the resulting key on
 * that cached record. The constructor takes a snapshot of the record into an Audio holder and
 * reads the file size. ItemFile.start then calls initProgress, checks isSourceReady and
 * isUploaded, and hands a key and token to onTokenReceived, which runs uploadAudio. Upload results
 * flow through the shared complete and progress handlers into finish and updateProgress, while the
 * cancelled flag is read only by the cancellation signal given to the uploader.
 */
package com.norvilia.loveyou.module.upload.model;

import android.content.Context;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.model.GsonBean;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.utils.StringUtils;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class AudioItemFile extends ItemFile<AudioItemFile.Audio> {

    /**
     * Snapshot of the cached record's fields: audioKey holds the uploaded key, read from the
     * record's video key, and upKey and upToken hold the key and token for the current upload.
     */
    public static class Audio extends GsonBean {

        public String native_id;
        public String sourceAddr;
        public String audioKey;
        public String upKey;
        public String upToken;

        public Audio(Photo photo) {
            this.native_id = photo.getNative_id();
            this.sourceAddr = photo.getSource_addr();
            this.audioKey = photo.getVideo_key();
        }

        /**
         * Success is judged only by a non-empty audioKey.
         */
        public boolean isOk() {
            return !StringUtils.isEmptyOrNull(audioKey);
        }
    }

    /**
     * Null when no cached record matched the native id; initProgress then fails the item and start
     * never uploads.
     */
    private Audio audio;


    /**
     * Read once at construction and left at 0 when no record matched; NodeFile weighs progress by
     * it.
     */
    private long fileSize = 0;

    private boolean cancelled = false ;

    public AudioItemFile(Context context , String nativeId) {
        // The default mode is 1.
        this(context , nativeId , 1) ;
    }


    public AudioItemFile(Context context,String nativeId , int mode) {
        super(context,nativeId , mode);
        Photo photo = PhotoCache.getInstance(context).findByNativeId(nativeId);
        if (photo != null) {
            audio = new Audio(photo) ;

            fileSize = FileCacheManager.getFileSize(photo.getSource_addr());
        }
    }

    @Override
    public int getMediaType() {
        // Sent as the type of the token request; it matches the type 3 records that
        // NodeFile.createItems turns into audio items.
        return 3;
    }

    @Override
    void onTokenReceived(String key,String token) {

        Logger.logDebugTagged("AudioItemFile", "onUpload:  key:" + key);

        // Only reached from start after isSourceReady has passed, so audio is non-null here.
        audio.upKey = key ;
        audio.upToken = token ;

        uploadAudio(getContext(), getCompleteHandler(), new UploadOptions(null, null, false, getProgressHandler(), new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Polled by the uploader; it becomes true after cancel or while UploadController
                // blocks this item's mode.
                return cancelled||UploadController.isBlocked(getMode());
            }
        }));
    }

    @Override
    public boolean isSourceReady() {
        return audio != null && FileCacheManager.fileExists(audio.sourceAddr);
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }


    @Override
    public boolean isUploaded() {
        // A missing key is refreshed from the cache, where a previous upload may have saved it; a
        // key found there makes start skip the upload.
        if (audio != null && !audio.isOk()) {
            Photo cachePhoto = PhotoCache.getInstance(getContext()).findByNativeId(audio.native_id);
            if (cachePhoto != null) {
                audio.audioKey = cachePhoto.getVideo_key();
            }
        }
        return audio != null && audio.isOk();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    void initProgress() {
        Logger.logDebugTagged("AudioItemFile" , "initUpdate:  audio:"+audio);

        // Settles the three outcomes known before any request: no record fails with an empty key,
        // an existing key succeeds at full progress, and a missing file fails. Otherwise nothing
        // is reported here and start goes on to upload.
        if (audio == null) {
            updateProgress(0);
            finish("" , false);
        }else if(audio.isOk()){
            updateProgress(1);
            finish(audio.audioKey , true);
        }else if (!FileCacheManager.fileExists(audio.sourceAddr)) {
            updateProgress(0);
            finish(audio.audioKey , false);
        }
    }

    private void uploadAudio(Context context,UpCompletionHandler completeHandler, UploadOptions options) {

        // Re-read from the cache instead of trusting the snapshot, so a key saved since
        // construction prevents a second upload.
        Photo photoDB = PhotoCache.getInstance(context).findByNativeId(audio.native_id);

        //镜像Id存在不用再上传
        if (photoDB != null && !StringUtils.isEmptyOrNull(photoDB.getVideo_key())) {

            Logger.logDebugTagged("AudioItemFile", "uploadAudio :  Has AudioId!!!");
            audio.audioKey = photoDB.getVideo_key();

            if (completeHandler != null) {
                // Reports the stored key through the handler with a synthetic status 200 response
                // instead of uploading again.
                ResponseInfo info = ResponseInfo.create(null, 200, "", "", "", "", "", "", -1, 0, 0L, null, null, 0);
                completeHandler.complete(audio.audioKey, info, null);
            }

        } else if (photoDB != null && FileCacheManager.fileExists(audio.sourceAddr)) {

            // Queued as media type 3 with the key and token from onTokenReceived, and with the
            // options that carry progress and cancellation.
            QiNiuManager.getInstance().enqueue(audio.sourceAddr, 3, audio.upKey, audio.upToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo aResult, JSONObject jsonObject) {

                    // Without a context neither the cache nor the handler is touched, so the item
                    // is never finished.
                    if(getContext() == null){
                        return;
                    }

                    if (aResult.isOK()) {
                        audio.audioKey = key;

                        //保存数据库
                        Photo photoDB = PhotoCache.getInstance(getContext()).findByNativeId(audio.native_id);
                        if (photoDB != null) {
                            // The key is stored as both photo id and video key, so the next
                            // isUploaded or uploadAudio finds it.
                            photoDB.setPhoto_id(key);
                            photoDB.setVideo_key(key);
                            PhotoCache.getInstance(getContext()).savePhoto(photoDB);
                        }

                    } else {
                        // Only the Audio copies are cleared; ItemFile still holds its own upload
                        // key and token.
                        audio.upKey = "";
                        audio.upToken = "";
                    }

                    Logger.logDebugTagged("AudioItemFile", "QiNiuManager complete :  key:" + key + " ;info.isOK = " + aResult.isOK());
                    if (completeHandler != null) completeHandler.complete(key, aResult, jsonObject);
                }
            }, options);



        } else {
            // Reached when there is no cached record or the source file is gone; reports failure
            // with an empty key and status -1.
            Logger.logDebugTagged("AudioItemFile", "uploadPhoto :  isFile not Exist!!!");
            if (completeHandler != null)
                completeHandler.complete("", ResponseInfo.create(null, -1, "", "", "", "", "", "", -1, 0, 0L, null, null, 0), null);
        }

    }

}
