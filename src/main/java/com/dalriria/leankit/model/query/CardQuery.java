/*
 * Reads the card messages of one conversation from the local database, newest first, and hands
 * them to the callback synchronously on the calling thread.
 */
package com.dalriria.leankit.model.query;

import com.dalriria.dblib.android.Message;
import com.dalriria.dblib.android.MessageDao;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/** The task cards of a conversation, newest first. */
public class CardQuery {
    public static void find(String chatId, CallBack<IMCardMessage> callBack) {
        List<IMCardMessage> cards = new ArrayList<>();
        // A null chatId skips the query, but the callback still runs, with an empty list.
        if (chatId != null) {
            MessageDbHelper db = MessageDbHelper.getInstance(LeanIM.getContext());
            List<Message> rows = db.query().where(MessageDao.Properties.ConversationId.eq(chatId),
                    MessageDao.Properties.MessageType.eq(IMCardMessage.TYPE))
                    .orderDesc(MessageDao.Properties.Timestamp).list();
            for (Message row : rows) {
                IMCardMessage card = MessageUtils.messageToIMCardMessage(row);
                // Rows whose content does not parse into a card are dropped, so the list never
                // holds null.
                if (card != null) cards.add(card);
            }
        }
        // The error argument is null here; a failed parse shows up as a shorter list, not as an
        // error.
        callBack.done(cards, null);
    }
}
