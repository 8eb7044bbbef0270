/*
 * Base for the per-type upload tasks. upload() refuses a message whose native id the controller
 * already marks. It then asks the subclass to check its arguments, marks the id and starts the
 * subclass upload. Subclasses must unmark the id when they finish.
 */
package com.norvilia.loveyou.module.upload.controller.task;

import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMFileMessage;
import com.dalriria.config.Logger;
import com.norvilia.loveyou.module.upload.controller.MessageUploadController;

public abstract class FileMessageUpload {
    IMFileMessage message;

    public FileMessageUpload(IMFileMessage message) {
        this.message = message;
    }

    protected abstract int getUploadType();

    protected abstract boolean checkArgs();

    protected abstract void startUpload();

    public String getNativeMessageId(){
        return message.getNativeMessageId();
    }

    public void upload(){
        if(MessageUploadController.getInstance().isUploading(getNativeMessageId())){
            Logger.logDebugTagged("FileMessageUpload","is alread in upload ");
            return;
        }

        if (!checkArgs()) {
            Logger.logDebugTagged("FileMessageUpload","checkArgs false");
            return;
        }


       // Marking comes after checkArgs, so a refused message never leaves its id marked.
       MessageUploadController.getInstance().markUploading(getNativeMessageId());

        startUpload();
    }

    public void sendMessage() {
        // Returns without sending when checkCanSend is false; otherwise the message goes to the
        // push service with its conversation id and flag.
        if (!message.checkCanSend())
            return;
        LeanIM.getInstance().sendCMDToPushService(message.getConversationId(), message, message.getMessageFlag(), null);
    }
}
