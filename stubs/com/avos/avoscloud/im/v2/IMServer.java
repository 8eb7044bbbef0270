// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), which no registry serves: the
// in-process part that plays LeanCloud's real-time server: the clients opened in this process and
// the conversations (members, attributes). Results and deliveries run on the main thread, as the
// SDK's callbacks do.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class IMServer {
    static class Record {
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String name;
        String creator;
        final List<String> members = new ArrayList<>();
        final Map<String, Object> attributes = new HashMap<>();
    }

    static final Map<String, AVIMClient> clients = new HashMap<>();
    static final Map<String, Record> conversations = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    static void post(Runnable r) {
        main.post(r);
    }

    static synchronized Record create(String creator, List<String> members, String name, Map<String, Object> attributes) {
        Record r = new Record();
        r.name = name;
        r.creator = creator;
        r.members.add(creator);
        if (members != null) {
            for (String m : members) {
                if (!r.members.contains(m)) r.members.add(m);
            }
        }
        if (attributes != null) r.attributes.putAll(attributes);
        conversations.put(r.id, r);
        return r;
    }

    static synchronized void join(Record r, String clientId) {
        if (!r.members.contains(clientId)) r.members.add(clientId);
    }

    static synchronized List<Record> find(Map<String, Object> equalTo) {
        List<Record> found = new ArrayList<>();
        for (Record r : conversations.values()) {
            boolean ok = true;
            for (Map.Entry<String, Object> e : equalTo.entrySet()) {
                // Only "attr." keys and "name" can match here; any other key finds nothing.
                // LeanCloud's conversation query also filters on the other fields of a
                // conversation.
                Object v = e.getKey().startsWith("attr.") ? r.attributes.get(e.getKey().substring(5))
                        : "name".equals(e.getKey()) ? r.name : null;
                if (v == null || !v.equals(e.getValue())) {
                    ok = false;
                    break;
                }
            }
            if (ok) found.add(r);
        }
        return found;
    }

    /** Stamps the message and hands a copy to every other member's open client. */
    static void send(final Record r, AVIMClient sender, AVIMMessage message) {
        List<String> targets;
        synchronized (IMServer.class) {
            message.conversationId = r.id;
            message.from = sender.getClientId();
            message.messageId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            message.timestamp = System.currentTimeMillis();
            targets = new ArrayList<>(r.members);
        }
        for (String member : targets) {
            if (member.equals(sender.getClientId())) continue;
            final AVIMClient target;
            synchronized (IMServer.class) {
                target = clients.get(member);
            }
            // Members without an open client in this process get nothing, and nothing is kept for
            // them. The LeanCloud server stores messages for offline members.
            if (target == null || !target.open) continue;
            final AVIMMessage copy = message.copy();
            post(new Runnable() {
                @Override
                public void run() {
                    AVIMMessageHandler handler = AVIMMessageManager.defaultHandler;
                    if (handler != null && target.open) {
                        handler.onMessage(copy, new AVIMConversation(target, r), target);
                    }
                }
            });
        }
    }
}
