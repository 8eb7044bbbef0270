package com.dalriria.leankit.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalriria.dblib.android.Init;
import com.dalriria.dblib.android.Message;
import com.dalriria.dblib.android.MessageDao;
import com.dalriria.dblib.helper.BaseCacheDbHelper;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * The chat messages of the signed-in user (rows of {@link MessageDao}, keyed by native id).
 * Message.status: 0 sending, 1 sent, 2 failed (SendStatusView); ioType 0 sent by us, 1 received.
 */
public class MessageDbHelper extends BaseCacheDbHelper<Message> {
    public static final int STATUS_SENDING = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_FAILED = 2;
    private static MessageDbHelper instance;

    private MessageDbHelper(Context context) {
        super(context);
    }

    public static synchronized MessageDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDbHelper(context);
        }
        return instance;
    }

    @Override
    public String getUniqueKey(@NonNull Message obj) {
        return obj.getNativeMessageId();
    }

    public MessageDao getDao() {
        return getSession().getMessageDao();
    }

    /** A query over this user's rows. */
    public QueryBuilder<Message> query() {
        QueryBuilder<Message> qb = getDao().queryBuilder();
        if (getUid() != null) {
            qb.where(MessageDao.Properties.Uid.eq(getUid()));
        }
        return qb;
    }

    public Message queryMessageByMessageId(String messageId) {
        if (TextUtils.isEmpty(messageId)) return null;
        return unique(query().where(MessageDao.Properties.MessageId.eq(messageId)));
    }

    public Message queryMessageByNativeMessageId(String nativeMessageId) {
        if (TextUtils.isEmpty(nativeMessageId)) return null;
        Message cached = getInCache(nativeMessageId);
        if (cached != null) return cached;
        return unique(query().where(MessageDao.Properties.NativeMessageId.eq(nativeMessageId)));
    }

    /** Our own messages still marked as sending, oldest first. */
    public List<Message> queryAllSendingMessage() {
        return query().where(MessageDao.Properties.Status.eq(STATUS_SENDING), MessageDao.Properties.IoType.eq(0))
                .orderAsc(MessageDao.Properties.Timestamp).list();
    }

    public void setMessageReadByConversationId(String conversationId) {
        List<Message> unread = query().where(MessageDao.Properties.ConversationId.eq(conversationId),
                MessageDao.Properties.ReadStatus.eq(Init.UNREAD)).list();
        for (Message m : unread) {
            m.setReadStatus(Init.READED);
            removeInCache(m.getNativeMessageId());
        }
        if (!unread.isEmpty()) {
            getDao().updateInTx(unread);
        }
    }

    public void updateOrSave(Message message) {
        updateOrSave(message, false);
    }

    /**
     * Saves the row over the stored one of the same native id (or, for a received message, the
     * same message id). With onlyUpdate a row not stored (e.g. deleted meanwhile) is not added.
     */
    public synchronized void updateOrSave(Message message, boolean onlyUpdate) {
        if (message == null) return;
        Message stored = queryMessageByNativeMessageId(message.getNativeMessageId());
        if (stored == null) {
            stored = queryMessageByMessageId(message.getMessageId());
            if (stored != null) message.setNativeMessageId(stored.getNativeMessageId());
        }
        if (stored == null && onlyUpdate) return;
        message.setId(stored == null ? null : stored.getId());
        getDao().insertOrReplace(message);
        saveInCache(message);
    }

    public void deleteMessageByNativeMessageId(String nativeMessageId) {
        delete(getDao(), queryMessageByNativeMessageId(nativeMessageId));
    }
}
