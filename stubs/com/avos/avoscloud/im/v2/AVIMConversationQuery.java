// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), which no registry serves:
// finds conversations by attribute ("attr.KEY") or name.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters in-process IMServer records where LeanCloud queries its cloud service; a closed client
 * gets a null list and its not-open error.
 */
public class AVIMConversationQuery {
    private final AVIMClient client;
    private final Map<String, Object> equalTo = new HashMap<>();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> result = new ArrayList<>();
        if (client.open) {
            for (IMServer.Record r : IMServer.find(equalTo)) {
                result.add(new AVIMConversation(client, r));
            }
        }
        IMServer.post(new Runnable() {
            @Override
            public void run() {
                callback.done(client.open ? result : null, client.open ? null : client.notOpen());
            }
        });
    }
}
