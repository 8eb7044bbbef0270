/*
 * Dispatches a stored file message to the upload task for its type and holds the state those tasks
 * share. uploadFileMessage looks the message up by native id and stops if the row is absent or
 * already has a server message id. Otherwise it builds an image, audio or video task and calls its
 * upload(). Tasks mark and unmark native ids here, so a second upload of the same message is
 * refused while one is running. Their cancellation signals read the busy flag.
 */
package com.norvilia.loveyou.module.upload.controller;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMAudioMessage;
import com.dalriria.leankit.model.message.IMFileMessage;
import com.dalriria.leankit.model.message.IMImageMessage;
import com.dalriria.leankit.model.message.IMVideoMessage;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.upload.ProgressNotifier;
import com.norvilia.loveyou.module.upload.controller.task.AudioFileUpload;
import com.norvilia.loveyou.module.upload.controller.task.ImageFileUpload;
import com.norvilia.loveyou.module.upload.controller.task.VideoFileUpload;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.HashSet;

public class MessageUploadController {

    /**
     * Created lazily by getInstance; the private constructor keeps other classes from making a
     * second controller.
     */
    private static MessageUploadController instance = null;
    /**
     * Native ids of messages whose upload has started and not yet ended; the tasks add and remove
     * entries through the methods below.
     */
    private HashSet<String> uploadingIds = new HashSet<String>();
    private static String TAG = "MessageUploadController";
    private boolean busy = false;

    public static synchronized MessageUploadController getInstance() {
        if (instance == null) {
            synchronized (ProgressNotifier.class) {
                instance = new MessageUploadController();
            }
        }
        return instance;
    }


    private MessageUploadController() {
    }

    public void uploadFileMessage(IMFileMessage message) {
        Logger.logDebugTagged("LeanIM", "uploadFileMessage:" + message);
        Message m = MessageDbHelper.getInstance(AppConfig.appContext).queryMessageByNativeMessageId(message.getNativeMessageId());
        if (m == null) {
            Logger.logDebugTagged(TAG, "message not exist:" + message);
            return;
        }

        if (!StringUtils.isEmptyOrNull(m.getMessageId())) {
            Logger.logDebugTagged(TAG, "message already upload:" + m);
            return;
        }

        // Reset before each dispatch; every upload task returns this flag from its cancellation
        // signal.
        busy = false;

        switch (message.getMessageType()) {
            case IMImageMessage.TYPE:
                new ImageFileUpload(message).upload();
                break;
            case IMAudioMessage.TYPE:
                new AudioFileUpload(message).upload();
                break;
            case IMVideoMessage.TYPE:
                new VideoFileUpload(message).upload();
                break;
            default:
                Logger.logDebugTagged(TAG, "暂不支持:" + message);
        }
    }

    /**
     * Adding an id that is already present still leaves one entry, so a single unmarkUploading
     * call releases it.
     */
    public void markUploading(String id){
        if(!uploadingIds.contains(id)) {
            uploadingIds.add(id);
        }
    }

    public void unmarkUploading(String id){
        uploadingIds.remove(id);
    }

    public boolean isBusy(){
        return busy;
    }

    public boolean isUploading(String id) {
        return uploadingIds.contains(id);
    }
}
