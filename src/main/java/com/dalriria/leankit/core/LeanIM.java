/*
 * Wraps the AVOSCloud IM client for the signed-in user and ties each app group to a conversation.
 * initAndLogin creates and opens the client, and obtainClient hands it to callers, queuing them
 * until the open ends. Group lookups read the local GroupChat table first, then query the server
 * by the group_id attribute, join when needed and store the id they find. Sending stores the row
 * as sending, hands it to the conversation, and finish stores the final status. All of this state
 * lives in the single getInstance object and is guarded by its monitor.
 */
package com.dalriria.leankit.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.dalriria.dblib.android.GroupChat;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.db.GroupChatDbHelper;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.engine.upload.IMMessageUpload;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.IMFileMessage;
import com.dalriria.leankit.model.user.IMUserProvider;
import com.dalriria.leankit.util.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM entry point: one client for the signed-in user, a conversation per group (attribute
 * group_id, remembered in GroupChat), and sending. Every message is saved before it goes out
 * and updated with the server's id and the result.
 */
public class LeanIM {
    public static final String ATTR_GROUP_ID = "group_id";
    private static LeanIM instance;
    private static IMUserProvider imUserProvider;
    /**
     * Set by registerApp, or else by the first initAndLogin. The database helpers and broadcasts
     * use it, so it must be set before any lookup or send.
     */
    private static Context appContext;

    private AVIMClient client;
    private String selfUid;
    /**
     * True only after the current client's open has succeeded. A failed open leaves it false, so
     * the next obtainClient tries the open again.
     */
    private volatile boolean opened;
    private boolean opening;
    /**
     * opening marks an open in flight. This list holds the callbacks that arrive meanwhile; they
     * are answered and cleared when that open ends.
     */
    private final List<AVIMClientCallback> waiting = new ArrayList<>();

    public static synchronized LeanIM getInstance() {
        if (instance == null) {
            instance = new LeanIM();
        }
        return instance;
    }

    public static void registerApp(Application application, String appId, String appKey) {
        appContext = application.getApplicationContext();
        AVOSCloud.initialize(application, appId, appKey);
    }

    public static void setImUserProvider(IMUserProvider provider) {
        imUserProvider = provider;
    }

    public static IMUserProvider getImUserProvider() {
        return imUserProvider;
    }

    public static Context getContext() {
        return appContext;
    }

    /** Opens the client of this user; a previous user's client is closed. */
    public synchronized void initAndLogin(Context context, String uid) {
        // If the uid matches the current client, the method returns without reopening, even if
        // that client's open failed; obtainClient retries the open later.
        if (appContext == null) appContext = context.getApplicationContext();
        if (client != null && client.getClientId().equals(uid)) return;
        // A different user's client is closed without waiting for it. opened is reset so that
        // callers queue until the new client is open.
        if (client != null) client.close(null);
        selfUid = uid;
        opened = false;
        client = AVIMClient.getInstance(uid);
        openClient();
    }

    private void openClient() {
        opening = true;
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
                List<AVIMClientCallback> callbacks;
                // The flags and the queue change under the LeanIM monitor, but the callbacks run
                // after it is released, so they can call back into LeanIM. On failure, every
                // queued callback gets a null client together with the error.
                synchronized (LeanIM.this) {
                    opening = false;
                    opened = e == null;
                    callbacks = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (AVIMClientCallback cb : callbacks) cb.done(e == null ? c : null, e);
            }
        });
    }

    public String selfUid() {
        return selfUid == null ? "" : selfUid;
    }

    /** The open client, once open; an error when nobody is signed in. */
    public void obtainClient(AVIMClientCallback callback) {
        // Three cases: with no client, error 1001 is returned at once. With a client that is not
        // yet open, the callback is queued, and an open starts only if none is in flight. With an
        // open client, the callback is answered at once, outside the lock.
        synchronized (this) {
            if (client == null) {
                callback.done(null, new AVIMException(1001, "IM not logged in"));
                return;
            }
            if (!opened) {
                waiting.add(callback);
                if (!opening) openClient();
                return;
            }
        }
        callback.done(client, null);
    }

    private void remember(String groupId, AVIMConversation conversation) {
        // Stores the mapping from groupId to conversation id in the local table. Later lookups and
        // obtainConversationIdByGroupId read this table first.
        GroupChatDbHelper.getInstance(appContext).save(groupId, conversation.getConversationId());
    }

    /** The group's conversation, joined if this user is not yet a member; null if none exists. */
    public void getConversationByGroupId(final String groupId, final IMConversationGetListener listener) {
        findConversation(groupId, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                // Any error is dropped here. The listener sees null both when no conversation
                // exists and when the lookup or join failed.
                listener.onGet(conversation);
            }
        });
    }

    /** As above, with the error of a failed lookup or join. */
    private void findConversation(final String groupId, final AVIMConversationCreatedCallback callback) {
        obtainClient(new AVIMClientCallback() {
            @Override
            public void done(final AVIMClient c, AVIMException e) {
                if (e != null) {
                    callback.done(null, e);
                    return;
                }
                // The stored conversation id is used only if the client knows that conversation
                // and this user is already a member; otherwise the server is queried.
                GroupChat chat = GroupChatDbHelper.getInstance(appContext).queryGroupChatByGroupId(groupId);
                AVIMConversation known = chat == null ? null : c.getConversation(chat.getChatId());
                if (known != null && known.getMembers().contains(selfUid)) {
                    callback.done(known, null);
                    return;
                }
                // For groupId "g1" the query asks for attr.group_id equal to "g1". Only the first
                // match is used.
                c.getQuery().whereEqualTo("attr." + ATTR_GROUP_ID, groupId).findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> conversations, AVIMException e) {
                        if (e != null) {
                            callback.done(null, e);
                            return;
                        }
                        if (conversations == null || conversations.isEmpty()) {
                            // No error and no conversation is how callers learn that none exists;
                            // createGroupConversation relies on this to decide to create one.
                            callback.done(null, null);
                            return;
                        }
                        final AVIMConversation conversation = conversations.get(0);
                        // The id is stored before any join, so it is kept even if the join then
                        // fails.
                        remember(groupId, conversation);
                        if (conversation.getMembers().contains(selfUid)) {
                            callback.done(conversation, null);
                        } else {
                            conversation.join(new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {
                                    callback.done(e == null ? conversation : null, e);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /** Creates the group's conversation, or gives the one another member already made. */
    public void createGroupConversation(final String groupId, final AVIMConversationCreatedCallback callback) {
        findConversation(groupId, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation existing, AVIMException error) {
                // Only the case of no conversation and no error goes on to create one. An existing
                // conversation or a failed lookup is passed straight through.
                if (existing != null || error != null) {
                    callback.done(existing, error);
                    return;
                }
                obtainClient(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient c, AVIMException e) {
                        if (e != null) {
                            callback.done(null, e);
                            return;
                        }
                        Map<String, Object> attributes = new HashMap<>();
                        attributes.put(ATTR_GROUP_ID, groupId);
                        // Creates the conversation with no initial members, named after the group
                        // and carrying group_id so the attribute query can find it later. On
                        // success its id is stored locally.
                        c.createConversation(Collections.<String>emptyList(), groupId, attributes, new AVIMConversationCreatedCallback() {
                            @Override
                            public void done(AVIMConversation conversation, AVIMException e) {
                                if (conversation != null) remember(groupId, conversation);
                                callback.done(conversation, e);
                            }
                        });
                    }
                });
            }
        });
    }

    public void joinConversationByGroupId(String groupId) {
        // Called only for its side effects: the lookup joins this user and stores the conversation
        // id. The result is not used.
        getConversationByGroupId(groupId, new IMConversationGetListener() {
            @Override
            public void onGet(AVIMConversation conversation) {
            }
        });
    }

    public void obtainConversationIdByGroupId(String groupId, final IMConversationIdGetListener listener) {
        // A stored id is returned at once, with no network call and no membership check. Only a
        // group with no stored id goes through the server lookup.
        GroupChat chat = GroupChatDbHelper.getInstance(appContext).queryGroupChatByGroupId(groupId);
        if (chat != null) {
            listener.onGet(chat.getChatId());
            return;
        }
        getConversationByGroupId(groupId, new IMConversationGetListener() {
            @Override
            public void onGet(AVIMConversation conversation) {
                listener.onGet(conversation == null ? null : conversation.getConversationId());
            }
        });
    }

    public void sendMessageToGroupId(final String groupId, final IMCustomMessage message, final MessageSendCallback callback) {
        createGroupConversation(groupId, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                if (conversation == null) {
                    // When creation yields neither a conversation nor an error, a generic
                    // exception is built so that the callback still receives a failure.
                    if (callback != null) callback.onFailure(e != null ? e : new AVIMException(0, "no conversation for " + groupId));
                    return;
                }
                sendMessageToConversation(conversation.getConversationId(), message, callback);
            }
        });
    }

    public void sendMessageToConversation(String conversationId, IMCustomMessage message, MessageSendCallback callback) {
        send(conversationId, message, callback);
    }

    /**
     * Sends with the given message flag (a pending message resent keeps its own). As with a send
     * handed to the push service, its end is told to the app ("ACTION_REFRESH_IM"), so an open
     * chat shows the row as sent or failed.
     */
    public void sendCMDToPushService(String conversationId, IMCustomMessage message, Integer flag, final MessageSendCallback callback) {
        // The flag is written on the row before send copies the row for storage, so the stored
        // message carries the flag.
        message.getRow().setMessageFlag(flag);
        send(conversationId, message, new MessageSendCallback() {
            @Override
            public void onSuccess(Message stored) {
                // A message that cannot be sent yet is reported as a success by send at once. In
                // that case this broadcast fires while the row is still marked sending.
                appContext.sendBroadcast(new Intent("ACTION_REFRESH_IM"));
                if (callback != null) callback.onSuccess(stored);
            }

            @Override
            public void onFailure(AVIMException e) {
                appContext.sendBroadcast(new Intent("ACTION_REFRESH_IM"));
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    private void send(final String conversationId, final IMCustomMessage message, final MessageSendCallback callback) {
        // A null message is ignored, and the callback is never called.
        if (message == null) return;
        final MessageDbHelper db = MessageDbHelper.getInstance(appContext);
        Message row = message.getRow();
        // These fields are set on the message's row before conversion, so the stored copy is
        // marked outgoing (ioType 0), from this user, and sending.
        row.setConversationId(conversationId);
        row.setFrom(selfUid());
        row.setIoType(0);
        row.setStatus(MessageDbHelper.STATUS_SENDING);
        final Message stored = MessageUtils.toMessage(message);
        // The row is stored before any network work, so the chat can show it as sending even if
        // the send never completes.
        db.updateOrSave(stored);
        if (!message.checkCanSend()) {
            // a file not uploaded yet: the upload sends it when done
            if (message instanceof IMFileMessage) {
                IMMessageUpload.getInstance().upload((IMFileMessage) message);
            }
            // Reports success at once with the row still marked sending; this method never moves
            // it to sent or failed.
            if (callback != null) callback.onSuccess(stored);
            return;
        }
        obtainClient(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
                // A failed obtainClient yields a null client. Either that or a conversation the
                // client does not know ends in finish with a failure.
                final AVIMConversation conversation = c == null ? null : c.getConversation(conversationId);
                if (conversation == null) {
                    finish(stored, null, e != null ? e : new AVIMException(0, "no conversation " + conversationId), callback);
                    return;
                }
                final AVIMMessage avimMessage = MessageUtils.toAVIMMessage(message);
                conversation.sendMessage(avimMessage, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        finish(stored, avimMessage, e, callback);
                    }
                });
            }
        });
    }

    private void finish(Message stored, AVIMMessage sent, AVIMException e, MessageSendCallback callback) {
        if (e == null) {
            // sent is non-null here, because finish receives a null message only together with an
            // error.
            stored.setMessageId(sent.getMessageId());
            stored.setTimestamp(sent.getTimestamp());
            stored.setStatus(MessageDbHelper.STATUS_SENT);
        } else {
            stored.setStatus(MessageDbHelper.STATUS_FAILED);
        }
        // Writes the same stored object again with its final status, plus the server id and
        // timestamp on success, and then informs the callback.
        MessageDbHelper.getInstance(appContext).updateOrSave(stored);
        if (callback != null) {
            if (e == null) callback.onSuccess(stored);
            else callback.onFailure(e);
        }
    }
}
