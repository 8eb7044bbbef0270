// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), which no registry serves: receives the messages delivered to an open client.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }

    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
