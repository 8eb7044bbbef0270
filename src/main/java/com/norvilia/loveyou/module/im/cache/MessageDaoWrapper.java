/*
 * Reads the message table through MessageDbHelper from one process-wide instance holding the
 * application context. loadMessagesBefore pages backward through a conversation with a (timestamp,
 * native id) cursor. Passing the first message of a returned page back in gives the page before
 * it. loadConversationMessages is the same call.
 */
package com.norvilia.loveyou.module.im.cache;

import android.content.Context;

import com.dalriria.dblib.android.Message;
import com.dalriria.dblib.android.MessageDao;
import com.dalriria.leankit.db.MessageDbHelper;

import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * The chat list's reads of the message table: pages of a conversation, unsent messages, the
 * message to acknowledge. Hidden rows (read receipts) are never listed.
 */
public class MessageDaoWrapper {
    private static MessageDaoWrapper instance;
    private Context context;

    private MessageDaoWrapper(Context context) {
        // Keeping the application context means the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageDaoWrapper getInstance(Context context) {
        // The context of later calls is ignored; init is the way to replace it.
        if (instance == null) {
            instance = new MessageDaoWrapper(context);
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private MessageDbHelper db() {
        return MessageDbHelper.getInstance(context);
    }

    /**
     * Up to count visible messages before (timestamp, nativeMessageId), oldest first; a timestamp
     * of 0 gives the newest page.
     */
    public List<Message> loadMessagesBefore(String conversationId, long timestamp, String nativeMessageId, int count) {
        QueryBuilder<Message> qb = db().query();
        qb.where(MessageDao.Properties.ConversationId.eq(conversationId));
        // Rows whose Hide is null count as visible; only Hide equal to 1 is left out.
        qb.whereOr(MessageDao.Properties.Hide.isNull(), MessageDao.Properties.Hide.notEq(1));
        if (timestamp != 0) {
            if (nativeMessageId == null) {
                qb.where(MessageDao.Properties.Timestamp.lt(timestamp));
            } else {
                // Ties on timestamp are broken by native id, so messages sharing a timestamp are
                // neither lost nor repeated across pages. Example: cursor (100, "b") keeps (99,
                // any) and (100, "a"), but not (100, "b") or (100, "c").
                qb.whereOr(MessageDao.Properties.Timestamp.lt(timestamp),
                        qb.and(MessageDao.Properties.Timestamp.eq(timestamp), MessageDao.Properties.NativeMessageId.lt(nativeMessageId)));
            }
        }
        // Sorted newest first so the limit keeps the count messages closest to the cursor, then
        // reversed so the page reads oldest first.
        List<Message> page = qb.orderDesc(MessageDao.Properties.Timestamp, MessageDao.Properties.NativeMessageId)
                .limit(count).list();
        Collections.reverse(page);
        return page;
    }

    public List<Message> loadConversationMessages(String conversationId, long timestamp, String nativeMessageId, int count) {
        return loadMessagesBefore(conversationId, timestamp, nativeMessageId, count);
    }

    public List<Message> getUnsentMessages() {
        return db().queryAllSendingMessage();
    }

    /** The newest received message of the conversation whose read receipt is not sent yet. */
    public Message findUnreadMessage(String conversationId) {
        // Only the newest match by timestamp is taken. Messages without a MessageId are skipped.
        List<Message> list = db().query().where(MessageDao.Properties.ConversationId.eq(conversationId),
                MessageDao.Properties.IoType.eq(1), MessageDao.Properties.ReceiveStatus.eq(0),
                MessageDao.Properties.MessageId.isNotNull())
                .whereOr(MessageDao.Properties.Hide.isNull(), MessageDao.Properties.Hide.notEq(1))
                .orderDesc(MessageDao.Properties.Timestamp).limit(1).list();
        // An empty result gives null.
        return list.isEmpty() ? null : list.get(0);
    }
}
