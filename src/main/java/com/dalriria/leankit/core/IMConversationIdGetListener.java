/*
 * Receives a group's conversation id, or null when none exists.
 */
package com.dalriria.leankit.core;

public interface IMConversationIdGetListener {
    void onGet(String conversationId);
}
