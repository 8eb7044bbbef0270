/*
 * Routes chat input from input panels to the one listener registered for each group id, held in a
 * process-wide singleton. Panels call dispatchText or dispatchMessage with a group id, and the
 * dispatcher looks up that group's InputListener and forwards the call. Input for a group with no
 * registered listener is silently dropped.
 */
package com.norvilia.loveyou.module.im.input.dispatcher;

import com.dalriria.leankit.model.message.IMCustomMessage;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ChatInputDispatcher {

    private static ChatInputDispatcher instance;
    /**
     * Keyed by group id, so a second addListener for the same id replaces the first.
     * ConcurrentHashMap rejects null values, so a null listener makes put throw.
     */
    private ConcurrentHashMap<String, InputListener> listeners = new ConcurrentHashMap<>();

    public static synchronized ChatInputDispatcher getInstance() {
        if (instance == null) {
            synchronized (ChatInputDispatcher.class) {
                instance = new ChatInputDispatcher();
            }
        }
        return instance;
    }

    private ChatInputDispatcher() {
        listeners = new ConcurrentHashMap<>();
    }

    public void removeListener(String groupId) {
        if (StringUtils.isEmptyOrNull(groupId)) {
            return;
        }
        listeners.remove(groupId);
    }

    public void addListener(String groupId, InputListener listener) {
        if (StringUtils.isEmptyOrNull(groupId)) {
            return;
        }
        listeners.put(groupId, listener);
    }

    public void dispatchText(String groupId, CharSequence text) {
        // Null or empty text never reaches the listener, and no error is raised.
        if (StringUtils.isEmptyOrNull(groupId) || text == null || StringUtils.isEmptyOrNull(text.toString())) {
            return;
        }
        InputListener listener = listeners.get(groupId);
        if (listener != null) {
            listener.onTextInput(text);
        }
    }

    public void dispatchMessage(String groupId, String inputType, IMCustomMessage message) {
        if (message == null || StringUtils.isEmptyOrNull(groupId)) {
            return;
        }
        InputListener listener = listeners.get(groupId);
        if (listener != null) {
            listener.onMessageInput(inputType, message);
        }
    }
}
