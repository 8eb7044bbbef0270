// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), which no registry serves: one
// user's IM client; clients of one id are one object per process.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.List;
import java.util.Map;

public class AVIMClient {
    /**
     * Stored but never called in this stub, since connections here never pause, resume or go
     * offline; the LeanCloud SDK calls this handler on those connection events.
     */
    static AVIMClientEventHandler eventHandler;
    private final String clientId;
    volatile boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        synchronized (IMServer.class) {
            AVIMClient client = IMServer.clients.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                IMServer.clients.put(clientId, client);
            }
            return client;
        }
    }

    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        eventHandler = handler;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * This always succeeds, with no login or network step. The SDK's open can fail and then hands
     * the error to the callback.
     */
    public void open(final AVIMClientCallback callback) {
        open = true;
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(AVIMClient.this, null);
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        open = false;
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(AVIMClient.this, null);
            }
        });
    }

    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        final AVIMConversation conversation = open
                ? new AVIMConversation(this, IMServer.create(clientId, members, name, attributes)) : null;
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, conversation == null ? notOpen() : null);
            }
        });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** The conversation of that id as this client sees it; null when the server has none. */
    public AVIMConversation getConversation(String conversationId) {
        IMServer.Record r;
        synchronized (IMServer.class) {
            r = IMServer.conversations.get(conversationId);
        }
        return r == null ? null : new AVIMConversation(this, r);
    }

    AVIMException notOpen() {
        return new AVIMException(1001, "client " + clientId + " is not open");
    }
}
