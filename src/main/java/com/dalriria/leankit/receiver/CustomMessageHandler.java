package com.dalriria.leankit.receiver;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.GroupChatDbHelper;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.IMReadCallBackMessage;
import com.dalriria.leankit.util.MessageUtils;

/**
 * Saves each message delivered to the signed-in user's client, then hands it to the app
 * (which reads it back from the database). A read receipt marks the message it answers.
 */
public abstract class CustomMessageHandler extends AVIMMessageHandler {

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        // A null client skips this check, so its message is stored as if it were meant for the
        // signed-in user.
        if (client != null && !client.getClientId().equals(LeanIM.getInstance().selfUid())) {
            return;
        }
        // Stores each delivered message as a row before anything else. Read receipts are then
        // applied to the message they answer, and a conversation that carries a group id is
        // recorded against it. onReceivedMessage runs last, so by then the subclass can read the
        // stored row back.
        MessageDbHelper db = MessageDbHelper.getInstance(LeanIM.getContext());
        Message row = MessageUtils.toMessage(message);
        // The receipt itself is stored as well; toMessage has already marked receipt rows hidden.
        db.updateOrSave(row);
        if (row.getMessageType() == IMReadCallBackMessage.TYPE) {
            IMCustomMessage receipt = MessageUtils.messageToCustomMessage(row);
            // getMsgId names the acknowledged message. A receipt that does not parse, or that
            // points at a message not in the database, is skipped.
            Message read = receipt == null ? null : db.queryMessageByMessageId(((IMReadCallBackMessage) receipt).getMsgId());
            if (read != null) {
                // The receipt's own timestamp becomes the answered message's receipt timestamp.
                read.setReceiptTimestamp(row.getTimestamp());
                db.updateOrSave(read);
            }
        }
        // A conversation with a group-id attribute is saved as a group id to conversation id pair.
        Object groupId = conversation == null ? null : conversation.getAttribute(LeanIM.ATTR_GROUP_ID);
        if (groupId != null) {
            GroupChatDbHelper.getInstance(LeanIM.getContext()).save(groupId.toString(), conversation.getConversationId());
        }
        onReceivedMessage(message, conversation, client);
    }

    public abstract void onReceivedMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
