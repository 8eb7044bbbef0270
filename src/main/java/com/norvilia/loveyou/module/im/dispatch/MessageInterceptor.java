package com.norvilia.loveyou.module.im.dispatch;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

/** A screen that shows live messages; registered under a name (its conversation id). */
public interface MessageInterceptor {
    String getName();

    /** true when the message was shown to the user (so it is not counted as unread). */
    boolean intercept(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
