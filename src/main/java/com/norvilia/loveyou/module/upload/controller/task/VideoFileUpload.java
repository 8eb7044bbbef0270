/*
 * Uploads both the thumbnail and the video file of a video message, then saves and sends the
 * message once it can be sent. startUpload fires two independent token requests, type 1 and type
 * 2. Each request ends in a single onUploadDone call, whether the token request, the token list or
 * the upload fails or succeeds. onUploadDone counts these calls in doneCount and uses sent, so the
 * message is saved and sent at most once per task.
 */
package com.norvilia.loveyou.module.upload.controller.task;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMFileMessage;
import com.dalriria.leankit.model.message.IMVideoMessage;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.QNToken;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.upload.controller.MessageUploadController;
import com.norvilia.loveyou.utils.StringUtils;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.util.List;

import org.json.JSONObject;

public class VideoFileUpload extends FileMessageUpload {

    private IMVideoMessage videoMessage;

    public VideoFileUpload(IMFileMessage message) {
        super(message);
        // The cast throws ClassCastException for any other message subtype; the controller only
        // builds this task for the video type.
        this.videoMessage = (IMVideoMessage) message;
    }

    // type 1 uploads the thumbnail, type 2 the video itself
    private void requestUploadTokens(final int type) {
        Params params = new Params();
        params.put("size", 1);
        params.put("type", type);

        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new EmptyResponseCallback() {

            @Override
            public void onError(int code, String msg) {
                onUploadDone();
            }

            @Override
            public void onSuccessData(JSONObject data) {
                List<QNToken> tokenList = ResponseParser.parseQNTokens(data.toString());
                if (tokenList != null && tokenList.size() > 0) {
                    // The default branch runs only for a type other than 1 or 2, which startUpload
                    // never passes.
                    switch (type) {
                        case 1:
                            // Key and token are passed on without a blank check, unlike in the
                            // audio and image tasks.
                            uploadThumb(tokenList.get(0).photo, tokenList.get(0).token);
                            break;
                        case 2:
                            uploadFile(tokenList.get(0).photo, tokenList.get(0).token);
                            break;
                        default:
                            onUploadDone();
                    }
                } else {
                    onUploadDone();
                }
            }
        });
    }

    private void uploadFile(String key, String token) {
        QiNiuManager.getInstance().upload(videoMessage.getSource(), key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The key is stored only when info.isOK() is true; onUploadDone runs either way and
                // decides whether the message is complete.
                if (info.isOK())
                    videoMessage.setKey(key);
                onUploadDone();
            }
        }, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return MessageUploadController.getInstance().isBusy();
            }
        }));
    }

    private void uploadThumb(String key, String token) {
        QiNiuManager.getInstance().upload(videoMessage.getThumb_source(), key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The thumbnail key is stored only when info.isOK() is true; onUploadDone runs either
                // way.
                if (info.isOK())
                    videoMessage.setThumb_key(key);
                onUploadDone();
            }
        }, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return MessageUploadController.getInstance().isBusy();
            }
        }));
    }

    /**
     * Counts finished halves; a value of two means both the thumbnail path and the video path have
     * ended.
     */
    private int doneCount = 0;

    /**
     * Set once the message has been saved and sent. After that, the other half finishing changes
     * nothing but doneCount.
     */
    private boolean sent = false;

    /**
     * Runs after each half and on every token error. Once checkCanSend() holds the message is
     * saved and sent; if both halves ended and it still cannot be sent, the id is released so a
     * later upload() can retry.
     */
    private void onUploadDone() {
        // Example: the thumbnail succeeds first and doneCount becomes 1; if checkCanSend is still
        // false, the id stays marked. The video then fails and doneCount becomes 2, so the id is
        // released without saving. The stored row then gets neither key.
        doneCount++;
        if (sent) {
            return;
        }
        if (videoMessage.checkCanSend()) {
            sent = true;
            MessageDbHelper.getInstance(AppConfig.appContext).updateOrSave(MessageUtils.toMessage(videoMessage));
            MessageUploadController.getInstance().unmarkUploading(getNativeMessageId());
            super.sendMessage();
        } else if (doneCount >= 2) {
            MessageUploadController.getInstance().unmarkUploading(getNativeMessageId());
        }
    }

    @Override
    protected int getUploadType() {
        return 2;
    }

    @Override
    public boolean checkArgs() {
        // Allows work while either key is still empty, but startUpload then requests and uploads
        // both halves again.
        Message m = MessageDbHelper.getInstance(AppConfig.appContext).queryMessageByNativeMessageId(videoMessage.getNativeMessageId());
        IMVideoMessage imAudioMessage = MessageUtils.messageToIMVideoMessage(m);
        if (imAudioMessage != null && StringUtils.isEmptyOrNull(imAudioMessage.getMessageId())
                && (StringUtils.isEmptyOrNull(imAudioMessage.getKey()) || StringUtils.isEmptyOrNull(imAudioMessage.getThumb_key()))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void startUpload() {
        Logger.logDebugTagged("ImageFileUpload", "getKeyToken");
        // This code does not fix the order in which the two halves finish. That is why
        // onUploadDone counts completions rather than assuming one comes first.
        requestUploadTokens(1);
        requestUploadTokens(2);
    }
}
