/*
 * Routes a received message to at most one registered interceptor and otherwise falls back to the
 * new-message notification cache. dispatch finds the stored copy by message id to decide
 * visibility and raises the group's unread count for visible messages. It then offers the message
 * to the interceptor registered under the conversation id. If that interceptor takes it, dispatch
 * stops; if not, visible messages go to NewMessageCache. The registrations live in a static map
 * shared by every caller and guarded by the class lock.
 */
package com.norvilia.loveyou.module.im.dispatch;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupChat;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.db.GroupChatDbHelper;
import com.dalriria.leankit.db.MessageDbHelper;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.module.im.util.NewMessageCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each received (already stored) message to the open chat screens. A visible message first
 * counts as unread for its group (the chat screen clears that when it is on screen); when no
 * screen takes it, it goes into the summary notification.
 */
public class MessageDispatcher {
    /**
     * Keyed by name, in registration order. Registering a name again replaces the earlier
     * interceptor.
     */
    private static final Map<String, MessageInterceptor> interceptors = new LinkedHashMap<>();

    public static synchronized void register(MessageInterceptor interceptor) {
        interceptors.put(interceptor.getName(), interceptor);
    }

    public static synchronized void unregister(String name) {
        interceptors.remove(name);
    }

    public static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        Message stored = MessageDbHelper.getInstance(AppConfig.appContext).queryMessageByMessageId(message.getMessageId());
        // A message missing from the database counts as hidden, so it neither raises the unread
        // count nor reaches the notification. A null Hide counts as visible.
        boolean visible = stored != null && !Integer.valueOf(1).equals(stored.getHide());
        if (visible) {
            // The count rises even when an interceptor later takes the message.
            countUnread(stored.getConversationId());
        }
        List<MessageInterceptor> current;
        synchronized (MessageDispatcher.class) {
            // The copy is taken under the lock, so interceptors can register or unregister while
            // they are being called without changing the list being iterated.
            current = new ArrayList<>(interceptors.values());
        }
        for (MessageInterceptor interceptor : current) {
            // Only the interceptor whose name equals the conversation id is asked. A null
            // conversation skips all of them.
            if (conversation != null && conversation.getConversationId().equals(interceptor.getName())
                    && interceptor.intercept(message, conversation, client)) {
                // Taken by a screen, so the message goes to no notification.
                return;
            }
        }
        if (visible) {
            NewMessageCache.onMessageReceived(message, conversation, client);
        }
    }

    /** One more unread message for the conversation's group; the space list refreshes its row. */
    private static void countUnread(String conversationId) {
        Context context = AppConfig.appContext;
        GroupChat chat = GroupChatDbHelper.getInstance(context).queryGroupChatByChatId(conversationId);
        Group group = chat == null ? null : GroupCache.getInstance(context).findByGroupId(chat.getGroupId());
        // With no chat row, or no cached group for it, nothing changes and nothing is broadcast.
        if (group == null) {
            return;
        }
        // A null unread count is treated as 0.
        group.setIm_unread((group.getIm_unread() == null ? 0 : group.getIm_unread()) + 1);
        GroupCache.getInstance(context).saveGroup(group);
        HashSet<String> groupIdSet = new HashSet<String>();
        groupIdSet.add(group.getGroupId());
        Intent intent = new Intent("ACTION_IM_MESSAGE_RECEIPT");
        intent.putExtra("group_id_set", groupIdSet);
        context.sendBroadcast(intent);
    }
}
