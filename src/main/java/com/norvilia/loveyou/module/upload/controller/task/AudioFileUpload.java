/*
 * Uploads the source file of an audio message, then saves and sends the message. The base class's
 * upload() calls checkArgs, which rereads the stored row and allows work only while both the
 * message id and the key are empty. startUpload then requests one token of type 3. A usable key
 * and token lead to uploadFile. A token error, an empty list, or a blank key or token go straight
 * to onUploadDone. Each path ends in onUploadDone, which saves the message, releases its native id
 * and hands it to sendMessage.
 */
package com.norvilia.loveyou.module.upload.controller.task;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMAudioMessage;
import com.dalriria.leankit.model.message.IMFileMessage;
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

public class AudioFileUpload extends FileMessageUpload {

    public AudioFileUpload(IMFileMessage message) {
        super(message);
    }

    private void uploadFile(String key, String token) {
        QiNiuManager.getInstance().upload(message.getSource(), key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The key is stored only when info.isOK() is true, but both branches finish the task,
                // so the message is saved and its id released either way.
                if (info.isOK()) {
                    message.setKey(key);
                    onUploadDone();
                } else {
                    onUploadDone();
                }
            }
        }, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The cancellation signal reads the controller's busy flag, which
                // uploadFileMessage sets to false before each dispatch.
                return MessageUploadController.getInstance().isBusy();
            }
        }));
    }

    /**
     * Saving happens even after a failure, so the stored row then has no key. Because the id is
     * released here, a later upload() for the same message passes the in-flight check again.
     * sendMessage sends only if checkCanSend holds.
     */
    private void onUploadDone() {
        MessageDbHelper.getInstance(AppConfig.appContext).updateOrSave(MessageUtils.toMessage(message));
        MessageUploadController.getInstance().unmarkUploading(getNativeMessageId());
        super.sendMessage();
    }

    @Override
    protected int getUploadType() {
        return 3;
    }

    @Override
    protected boolean checkArgs() {
        // Reads the stored copy rather than the in-memory message. A key saved by an earlier
        // finished upload makes this return false, so no second upload starts.
        Message m = MessageDbHelper.getInstance(AppConfig.appContext).queryMessageByNativeMessageId(message.getNativeMessageId());
        IMAudioMessage imAudioMessage = MessageUtils.messageToIMAudioMessage(m);
        if (imAudioMessage != null && StringUtils.isEmptyOrNull(imAudioMessage.getMessageId())
                && StringUtils.isEmptyOrNull(imAudioMessage.getKey())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void startUpload() {
        Logger.logDebugTagged("AudioFileUpload", "getKeyToken");
        Params params = new Params();
        params.put("size", 1);
        params.put("type", getUploadType());

        HTTP_REQUEST.TOKEN_GENERATE.execute(params, new EmptyResponseCallback() {
            @Override
            public void onError(int code, String msg) {
                onUploadDone();
            }

            @Override
            public void onSuccessData(JSONObject data) {
                // Only the first token is used. Its photo field serves as the storage key, and the
                // request above asks for a single one with size 1.
                List<QNToken> tokenList = ResponseParser.parseQNTokens(data.toString());
                if (tokenList != null && tokenList.size() > 0) {
                    String key = tokenList.get(0).photo;
                    String token = tokenList.get(0).token;
                    if (!StringUtils.isEmptyOrNull(key) && !StringUtils.isEmptyOrNull(token)) {
                        uploadFile(key, token);
                    } else {
                        onUploadDone();
                    }

                } else {
                    onUploadDone();
                }

            }
        });
    }
}
