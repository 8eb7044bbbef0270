/*
 * Resends locally stored unsent messages on a background thread. It reads them from the DAO
 * wrapper, converts each back to a library custom message, starts an upload for file messages, and
 * pushes any message that reports it can be sent through the push service.
 */
package com.norvilia.loveyou.module.im.core;

import android.os.AsyncTask;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.engine.upload.IMMessageUpload;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.IMFileMessage;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.im.cache.MessageDaoWrapper;

import java.util.List;

public class PendingMessageSender {


    public static void sendPendingMessages() {
        // Runs on AsyncTask's shared serial executor, so the database read and sends stay off the
        // caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                MessageDaoWrapper dao = MessageDaoWrapper.getInstance(AppConfig.appContext);
                List<Message> messageList = dao.getUnsentMessages();
                if (messageList != null) {
                    for (Message message : messageList) {

                        IMCustomMessage customMessage = MessageUtils.messageToCustomMessage(message);
                        // A null list sends nothing, and messages that fail to convert are
                        // skipped.
                        if (customMessage != null) {
                            if (customMessage instanceof IMFileMessage) {
                                IMMessageUpload.getInstance().upload((IMFileMessage) customMessage);
                            }

                            // Each converted message, file or not, is pushed only when
                            // checkCanSend returns true. The rest stay unsent.
                            if (customMessage.checkCanSend()){
                                LeanIM.getInstance().sendCMDToPushService(customMessage.getConversationId(), customMessage, customMessage.getMessageFlag(), null);
                            }
                        }

                    }
                }
            }
        });
    }

}
