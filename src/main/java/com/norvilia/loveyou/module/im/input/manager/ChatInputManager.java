package com.norvilia.loveyou.module.im.input.manager;

import android.content.Intent;

import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.core.MessageSendCallback;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.avos.avoscloud.im.v2.AVIMException;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.utils.ToastUtils;

/**
 * Sends a message of any type from the screens outside the chat (cards, PiTu, GIF panels) to a
 * space; the chat list reloads through "ACTION_REFRESH_IM" once it is sent.
 */
public class ChatInputManager {

    private static ChatInputManager instance;

    public static synchronized ChatInputManager getInstance() {
        if (instance == null) {
            instance = new ChatInputManager();
        }
        return instance;
    }

    public void sendMessage(String groupId, IMCustomMessage message) {
        LeanIM.getInstance().sendMessageToGroupId(groupId, message, new MessageSendCallback() {
            @Override
            public void onSuccess(Message message) {
                AppConfig.appContext.sendBroadcast(new Intent("ACTION_REFRESH_IM"));
            }

            @Override
            public void onFailure(AVIMException e) {
                ToastUtils.showToast(e.getMessage());
            }
        });
    }
}
