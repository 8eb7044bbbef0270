/*
 * Maps each group id to its IM conversation id, in rows scoped to the signed-in user and cached by
 * group id. One shared instance serves all callers. Lookups by group id try the cache before the
 * database, lookups by chat id always query, and save writes to both the database and the cache.
 */
package com.dalriria.leankit.db;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalriria.dblib.android.GroupChat;
import com.dalriria.dblib.android.GroupChatDao;
import com.dalriria.dblib.helper.BaseCacheDbHelper;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Which IM conversation (chat id) belongs to which group.
 */
public class GroupChatDbHelper extends BaseCacheDbHelper<GroupChat> {
    private static GroupChatDbHelper instance;

    private GroupChatDbHelper(Context context) {
        super(context);
    }

    public static synchronized GroupChatDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GroupChatDbHelper(context);
        }
        return instance;
    }

    @Override
    public String getUniqueKey(@NonNull GroupChat obj) {
        // The cache is keyed by group id, so only lookups by group id can hit it.
        return obj.getGroupId();
    }

    private QueryBuilder<GroupChat> query() {
        QueryBuilder<GroupChat> qb = getSession().getGroupChatDao().queryBuilder();
        // With no uid set, the query spans every user's rows.
        if (getUid() != null) {
            qb.where(GroupChatDao.Properties.Uid.eq(getUid()));
        }
        return qb;
    }

    public GroupChat queryGroupChatByChatId(String chatId) {
        if (TextUtils.isEmpty(chatId)) return null;
        return unique(query().where(GroupChatDao.Properties.ChatId.eq(chatId)));
    }

    public GroupChat queryGroupChatByGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) return null;
        GroupChat cached = getInCache(groupId);
        if (cached != null) return cached;
        return unique(query().where(GroupChatDao.Properties.GroupId.eq(groupId)));
    }

    /** Records the conversation of a group (once; a known pair is left as it is). */
    public synchronized void save(String groupId, String chatId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(chatId)) return;
        GroupChat chat = queryGroupChatByGroupId(groupId);
        // Reusing the found row keeps its id, so insertOrReplace overwrites it instead of adding a
        // second row for the same group.
        if (chat != null && chatId.equals(chat.getChatId())) return;
        if (chat == null) {
            chat = new GroupChat();
            chat.setGroupId(groupId);
        }
        chat.setChatId(chatId);
        getSession().getGroupChatDao().insertOrReplace(chat);
        // Refreshing the cache lets the next lookup by group id see the new chat id.
        saveInCache(chat);
    }
}
