/*
 * Base of one uploadable media item, tracking progress that only rises within 0 to 1, plus a final
 * status. start runs the subclass's initProgress. Then, only if the source exists and is not yet
 * uploaded, it uses a preset key and token or requests them from the server before calling
 * onTokenReceived. Subclasses report through updateProgress and finish, directly or through the
 * lazily built handlers, and these notify the listeners and the container.
 */
package com.norvilia.loveyou.module.upload.model;

import android.content.Context;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.QNToken;
import com.norvilia.loveyou.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;

import java.util.List;

import org.json.JSONObject;

public abstract class ItemFile<T> {


    public interface ProgressListener {

        public void onProgress(double progress, long all);

    }

    public interface CompleteListener {
        /**
         * @param status 1:success;-1:failure;0;unStarted
         */
        public void onComplete(int status);
    }


    private Context context ;
    private String nativeId;

    private double progress;

    private String uploadKey;

    private String uploadToken;

    private int mode = 0 ;

    ItemContainer container;

    ProgressListener progressListener;

    CompleteListener completeListener;

    /**
     * Stays 0 until finish runs, then becomes 1 on success or -1 on failure.
     */
    private int status = 0;

    public abstract int getMediaType();

    public abstract boolean isSourceReady();

    public abstract boolean isUploaded();

    public abstract long getFileSize();

    public abstract void cancel();

    public ItemFile(Context context ,String nativeId , int mode) {
        this.context = context ;
        this.nativeId = nativeId;
        this.mode = mode ;
    }

    UpCompletionHandler completeHandler = null ;

    UpProgressHandler progressHandler = null ;

    /**
     * @param percent 0~1
     */
    final void updateProgress(double percent) {
        Logger.logDebugTagged("ItemFile","inProgress:" + percent);
        // Values above 1 are taken as percentages: 45 becomes 0.45.
        if(percent > 1){
            percent /= 100;
        }

        // Progress never goes back: after 0.6 a report of 0.3 is dropped, and so is a later
        // updateProgress(0) on failure.
        if(percent < progress){
            return;
        }

        progress = percent;
        if (progressListener != null) {
            // The listener gets the item's file size along with the fraction.
            progressListener.onProgress(progress, getFileSize());
        }

        if (container != null) {
            container.onProgress();
        }
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    public void setContainer(ItemContainer container) {
        this.container = container;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    abstract void onTokenReceived(String key, String token);

    abstract void initProgress() ;

    final void finish( String key, boolean success) {

        Logger.logDebugTagged("ItemFile","inComplete:key:" + key +" ;success:"+success);

        // There is no guard against an earlier call, so each call notifies the listener and the
        // container again.
        status = success ? 1 : -1;
        if (completeListener != null) {
            completeListener.onComplete(status);
        }

        if (container != null) {
            container.onComplete(key);
        }
    }

    UpCompletionHandler getCompleteHandler(){
        // Built once and reused, so every upload of this item finishes through the same handler.
        if(this.completeHandler == null){
            this.completeHandler = new UpCompletionHandler(){
                @Override
                public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                    // A null response counts as failure.
                    finish(key , info != null && info.isOK());
                }
            };
        }
        return this.completeHandler ;
    }

    UpProgressHandler getProgressHandler(){
        if(this.progressHandler == null){
            this.progressHandler = new UpProgressHandler() {
                @Override
                public void progress(String s, double v) {
                    updateProgress(v);
                }
            } ;
        }
        return this.progressHandler ;
    }

    public String getNativeId() {
        return nativeId;
    }

    public int getStatus() {
        return status;
    }

    public int getMode() {
        return mode;
    }

    public double getProgress() {
        return progress;
    }

    public Context getContext() {
        return context;
    }

    public final void start(){
        // initProgress may already finish the item; in those cases the source is missing or the
        // item counts as uploaded, so no request follows.
        initProgress();
        //只有文件存在并且没有上传过的对象才会发起请求
        if (isSourceReady() && !isUploaded()) {
            // Both must be non-empty to skip the token request; a subclass can preset them, as
            // PhotoItemFile does from the cache.
            if(!StringUtils.isEmptyOrNull(uploadKey)
                    && !StringUtils.isEmptyOrNull(uploadToken)){
                onTokenReceived(uploadKey , uploadToken);
            }else{
                requestToken();
            }
        }
    }

    private void requestToken() {
        Logger.logDebugTagged("ItemFile" , "getKeyToken");

        Params params = new Params();
        // Asks for one token for this item's media type.
        params.put("size", 1);
        params.put("type", getMediaType());

        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new EmptyResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                updateProgress(0);
                finish("" , false);
            }

            @Override
            public void onSuccessData(JSONObject data) {
                List<QNToken> list = ResponseParser.parseQNTokens(data.toString());
                // An error, an empty token list, or a token with an empty key or token each fail
                // the item with an empty key.
                if (list == null || list.size() <= 0) {
                    updateProgress(0);
                    finish("" , false);
                    return;
                }

                // Only the first token is used; the pair is kept so a later start reuses it.
                uploadKey = list.get(0).photo;
                uploadToken = list.get(0).token;

                if (StringUtils.isEmptyOrNull(uploadKey) || StringUtils.isEmptyOrNull(uploadToken)) {
                    updateProgress(0);
                    finish("" , false);
                    return;
                }

                onTokenReceived(uploadKey , uploadToken);
            }
        });
    }

}
