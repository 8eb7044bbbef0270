package com.norvilia.loveyou.module.im.dispatch;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each received (already stored) message to the open chat screens. When none of them shows
 * it, a visible message counts as unread for its group and goes into the summary notification.
 */
public class MessageDispatcher {
    private static final Map<String, MessageInterceptor> interceptors = new LinkedHashMap<>();

    public static synchronized void register(MessageInterceptor interceptor) {
        interceptors.put(interceptor.getName(), interceptor);
    }

    public static synchronized void unregister(String name) {
        interceptors.remove(name);
    }

    public static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        List<MessageInterceptor> current;
        synchronized (MessageDispatcher.class) {
            current = new ArrayList<>(interceptors.values());
        }
        for (MessageInterceptor interceptor : current) {
            if (conversation != null && conversation.getConversationId().equals(interceptor.getName())
                    && interceptor.intercept(message, conversation, client)) {
                return;
            }
        }
        Message stored = MessageDbHelper.getInstance(AppConfig.appContext).queryMessageByMessageId(message.getMessageId());
        if (stored == null || Integer.valueOf(1).equals(stored.getHide())) {
            return;
        }
        GroupChat chat = GroupChatDbHelper.getInstance(AppConfig.appContext).queryGroupChatByChatId(stored.getConversationId());
        Group group = chat == null ? null : GroupCache.getInstance(AppConfig.appContext).findByGroupId(chat.getGroupId());
        if (group != null) {
            group.setIm_unread((group.getIm_unread() == null ? 0 : group.getIm_unread()) + 1);
            GroupCache.getInstance(AppConfig.appContext).saveGroup(group);
        }
        NewMessageCache.onMessageReceived(message, conversation, client);
    }
}
