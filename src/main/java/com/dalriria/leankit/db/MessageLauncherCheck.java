/*
 * Resends outgoing messages at startup. Each message returned by queryAllSendingMessage is
 * converted to an IMCustomMessage. File messages are handed to the upload engine, and any message
 * whose checkCanSend passes is sent to the push service through LeanIM.
 */
package com.dalriria.leankit.db;

import android.content.Context;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.engine.upload.IMMessageUpload;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.IMFileMessage;
import com.dalriria.leankit.util.MessageUtils;

import java.util.List;

/**
 * 消息启动检查
 */
public class MessageLauncherCheck {
    public static void check(Context context) {
        List<Message> messages = MessageDbHelper.getInstance(context).queryAllSendingMessage();
        // A null list means there is nothing to resend, so the whole pass is skipped.
        if(null != messages) {
            IMCustomMessage msg = null;
            for(Message relMessage:messages) {
                msg = MessageUtils.messageToCustomMessage(relMessage);
                // Rows the converter cannot map give null and are skipped without stopping the
                // loop.
                if(null != msg) {
                    if( msg instanceof  IMFileMessage) {
                        IMMessageUpload.getInstance().upload((IMFileMessage) msg);
                    }
                    // A file message was just queued for upload and is still tested here, so it is
                    // also sent now only when checkCanSend passes.
                    if(msg.checkCanSend()) {
                        LeanIM.getInstance().sendCMDToPushService(msg.getConversationId(),msg,msg.getMessageFlag(),null);
                    }
                }
            }
        }
    }
}
