// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), which no registry serves: a
// conversation as one client sees it.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts on an in-process IMServer record for join, send and member reads, under the IMServer class
 * lock, where the LeanCloud SDK talks to its cloud IM service.
 */
public class AVIMConversation {
    private final AVIMClient client;
    final IMServer.Record record;

    AVIMConversation(AVIMClient client, IMServer.Record record) {
        this.client = client;
        this.record = record;
    }

    public String getConversationId() {
        return record.id;
    }

    public List<String> getMembers() {
        synchronized (IMServer.class) {
            return new ArrayList<>(record.members);
        }
    }

    public Object getAttribute(String key) {
        synchronized (IMServer.class) {
            return record.attributes.get(key);
        }
    }

    public void join(final AVIMConversationCallback callback) {
        final boolean ok = client.open;
        if (ok) IMServer.join(record, client.getClientId());
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(ok ? null : client.notOpen());
            }
        });
    }

    public void sendMessage(AVIMMessage message, final AVIMConversationCallback callback) {
        AVIMException error = null;
        if (!client.open) {
            error = client.notOpen();
        } else if (!getMembers().contains(client.getClientId())) {
            error = new AVIMException(4401, client.getClientId() + " is not a member of " + record.id);
        } else {
            IMServer.send(record, client, message);
        }
        final AVIMException e = error;
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(e);
            }
        });
    }

    @Override
    public String toString() {
        return "AVIMConversation{" + record.id + ", " + record.attributes + "}";
    }
}
