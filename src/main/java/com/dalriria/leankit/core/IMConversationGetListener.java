package com.dalriria.leankit.core;

import com.avos.avoscloud.im.v2.AVIMConversation;

public interface IMConversationGetListener {
    /** null when the group has no conversation (or the client could not open). */
    void onGet(AVIMConversation conversation);
}
