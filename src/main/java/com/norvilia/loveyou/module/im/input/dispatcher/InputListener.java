/*
 * Callback a chat screen registers with ChatInputDispatcher to receive the text and messages for
 * its group.
 */
package com.norvilia.loveyou.module.im.input.dispatcher;

import com.dalriria.leankit.model.message.IMCustomMessage;

public interface InputListener {

    void onTextInput(CharSequence sequence);

    void onMessageInput(String inputType, IMCustomMessage customMessage);

}
