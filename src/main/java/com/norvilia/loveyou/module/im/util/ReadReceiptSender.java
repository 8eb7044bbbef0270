/*
 * Sends read receipts for received chat messages when the user has read-back turned on. Both entry
 * points set the message's receive status to 1, save it through MessageDbHelper, then send a
 * read-callback message with the original id and type to the same conversation. They differ only
 * in how the message is found.
 */
package com.norvilia.loveyou.module.im.util;

import android.content.Context;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMReadCallBackMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.module.im.cache.MessageDaoWrapper;
import com.norvilia.loveyou.utils.StringUtils;

/**
 * 发送已读回执 工具类
 */
public class ReadReceiptSender {

    public static void sendReadReceipt(Context context, Message message) {
        if (context == null || message == null) {
            return;
        }
        if (!UserSession.isImReadBack()) {
            return;
        }
        // Only a message with read status 0 and a non-empty id qualifies, since the receipt is
        // built from that id.
        if (message.getReadStatus() == 0 && !StringUtils.isEmptyOrNull(message.getMessageId())) {
            message.setReceiveStatus(1);
            // The status is saved before the send, with no callback, so the local record changes
            // whatever happens to the receipt.
            MessageDbHelper.getInstance(context).updateOrSave(message);
            IMReadCallBackMessage mMessage = MessageFactory.createReadCallBackMessage(message.getMessageId(), message.getMessageType());
            LeanIM.getInstance().sendMessageToConversation(message.getConversationId(), mMessage, null);
        }
    }

    public static void sendReadReceiptById(Context context, String msgId) {
        if (context == null || StringUtils.isEmptyOrNull(msgId)) {
            return;
        }
        if (!UserSession.isImReadBack()) {
            return;
        }
        // The lookup itself selects the message, and a null result sends nothing.
        Message message = MessageDaoWrapper.getInstance(context).findUnreadMessage(msgId);
        if (message != null) {
            message.setReceiveStatus(1);
            MessageDbHelper.getInstance(context).updateOrSave(message);
            IMReadCallBackMessage mMessage = MessageFactory.createReadCallBackMessage(message.getMessageId(), message.getMessageType());
            LeanIM.getInstance().sendMessageToConversation(message.getConversationId(), mMessage, null);
        }
    }
}
