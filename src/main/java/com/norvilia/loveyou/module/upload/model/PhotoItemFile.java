/*
 * Uploads the image of one cached photo record, found by native id, and saves the resulting id
 * back to the cache. The constructor loads the record, presets the stored upload key and token on
 * ItemFile so start can skip the token request, and reads the file size. start goes through
 * initProgress, isSourceReady and isUploaded. onTokenReceived then stores the key and token on the
 * record and calls uploadPhoto, whose result reaches finish through the shared complete handler.
 * The photo id decides whether the item counts as uploaded.
 */
package com.norvilia.loveyou.module.upload.model;

import android.content.Context;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.cache.PhotoCache;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.utils.StringUtils;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class PhotoItemFile extends ItemFile<Photo> {

    private long fileSize = 0 ;

    /**
     * Kept and updated in place; null when the cache had no record for the native id.
     */
    private Photo photo ;

    private boolean cancelled = false ;

    public PhotoItemFile(Context context ,String nativeId) {
        this(context , nativeId , 1) ;
    }

    public PhotoItemFile(Context context,String nativeId , int mode) {
        super(context,nativeId , mode);
        photo = PhotoCache.getInstance(context).findByNativeId(nativeId);
        if(photo != null){
            // A key and token left from an earlier attempt are reused by start instead of
            // requesting new ones.
            setUploadKey(photo.getKey());
            setUploadToken(photo.getToken());

            fileSize = FileCacheManager.getFileSize(photo.getSource_addr());
        }
    }

    @Override
    public int getMediaType() {
        // Token requests for photo items send type 1, including the image items made for video
        // records.
        return 1;
    }

    @Override
    void onTokenReceived(String key , String token) {
        // Only reached from start after isSourceReady has passed, so photo is non-null.
        photo.setKey(key);
        photo.setToken(token);

        Logger.logDebugTagged("PhotoItemFile" , "onUpload:  key:" + key);

        uploadPhoto(getContext() , getCompleteHandler() , new UploadOptions(null, null , false  , getProgressHandler() , new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Polled by the uploader; it becomes true after cancel or while UploadController
                // blocks this item's mode.
                return cancelled||UploadController.isBlocked(getMode());
            }
        })) ;

    }

    @Override
    public boolean isSourceReady() {
        return photo != null && FileCacheManager.fileExists(photo.getSource_addr());
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public boolean isUploaded() {

        // A missing photo id is refreshed from the cache together with its key and token, so an
        // upload saved elsewhere is seen and not repeated.
        if (photo != null && StringUtils.isEmptyOrNull(photo.getPhoto_id())) {
            Photo cachePhoto = PhotoCache.getInstance(getContext()).findByNativeId(photo.getNative_id());
            if (cachePhoto != null) {
                photo.setKey(cachePhoto.getKey());
                photo.setToken(cachePhoto.getToken());
                photo.setPhoto_id(cachePhoto.getPhoto_id());
            }
        }

        return photo != null && !StringUtils.isEmptyOrNull(photo.getPhoto_id());
    }

    public void cancel(){
        cancelled = true ;
    }

    protected void initProgress() {
        Logger.logDebugTagged("PhotoItemFile" , "initUpdate:  photo:"+photo);

        // Settles the outcomes known before any request: no record fails with an empty key, an
        // existing photo id succeeds at full progress, and a missing file fails with the stored
        // key. Otherwise start goes on to upload.
        if(photo == null){
            updateProgress(0);
            finish("" , false);
        }else if(!StringUtils.isEmptyOrNull(photo.getPhoto_id())){
            updateProgress(1);
            finish(photo.getKey() , true);
        }else if (!FileCacheManager.fileExists(photo.getSource_addr())) {
            updateProgress(0);
            finish(photo.getKey() , false);
        }
    }

    public Photo getPhoto(){

        // Only video records with neither a video key nor a video URL are refreshed from the
        // cache; all other records are returned as loaded.
        if(photo != null
                && photo.getType() == 2
                && StringUtils.isEmptyOrNull(photo.getVideo_key())
                && StringUtils.isEmptyOrNull(photo.getVideoUrl()) ){

            //如果镜头没有video_key和videoUrl,尝试数据库获取镜头
            Photo cachePhoto = PhotoCache.getInstance(getContext()).findByNativeId(photo.getNative_id());
            if(cachePhoto != null){
                photo.setVideo_key(cachePhoto.getVideo_key());
                photo.setVideoUrl(cachePhoto.getVideoUrl());
            }
       }

        return photo ;
    }

    private void uploadPhoto(Context context, UpCompletionHandler completeHandler, UploadOptions options) {

        // Re-read from the cache, so an id saved since construction prevents a second upload.
        Photo photoDB = PhotoCache.getInstance(context).findByNativeId(photo.getNative_id());

        //镜像Id存在不用再上传
        if (photoDB != null && !StringUtils.isEmptyOrNull(photoDB.getPhoto_id())) {

            Logger.logDebugTagged("PhotoItemFile" , "uploadPhoto :  Has photoId!!!");

            if (completeHandler != null) {
                ResponseInfo info = ResponseInfo.create(null, 200, "", "", "", "", "", "", -1, 0, 0L, null, null, 0);
                // Reports the stored photo id, not the key, with a synthetic status 200 response.
                completeHandler.complete(photoDB.getPhoto_id() , info , null);
            }

        } else if (photoDB != null && FileCacheManager.fileExists(photo.getSource_addr())) {


            // Uses the key and token that onTokenReceived set on the record.
            QiNiuManager.getInstance().upload(photo.getSource_addr(), photo.getKey(), photo.getToken(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo aResult, JSONObject jsonObject) {

                    // Without a context nothing is saved and the item is never finished.
                    if(getContext() == null){
                        return;
                    }

                    if (aResult.isOK()) {
                        photo.setPhoto_id(key);

                        //保存数据库
                        Photo photoDB = PhotoCache.getInstance(getContext()).findByNativeId(photo.getNative_id());
                        if (photoDB != null) {
                            photoDB.setPhoto_id(key);
                            // The cached record gets the returned key as both photo id and key,
                            // plus the token used.
                            photoDB.setKey(key);
                            photoDB.setToken(photo.getToken());
                            PhotoCache.getInstance(getContext()).savePhoto(photoDB);
                        }

                    } else {
                        // The in-memory record is cleared and saved, so a later item built for
                        // this native id finds no key or token and requests new ones; this item's
                        // ItemFile still holds the old pair.
                        photo.setKey("");
                        photo.setToken("");
                        photo.setPhoto_id("");
                        PhotoCache.getInstance(getContext()).savePhoto(photo);
                    }

                    Logger.logDebugTagged("PhotoItemFile" , "QiNiuManager complete :  key:" + key+" ;info.isOK = "+aResult.isOK());
                    if (completeHandler != null) completeHandler.complete(key, aResult, jsonObject);
                }
            }, options);


        } else {
            // Reached when there is no cached record or the source file is gone; reports failure
            // with the record's key and status -1.
            Logger.logDebugTagged("PhotoItemFile" , "uploadPhoto :  isFile not Exist!!!");
            if (completeHandler != null)
                completeHandler.complete(photo.getKey(), ResponseInfo.create(null, -1, "", "", "", "", "", "", -1, 0, 0L, null, null, 0), null);
        }

    }
}
