/*
 * Keeps incoming chat messages for the signed-in user in static collections and refreshes a
 * summary notification after each one. onMessageReceived drops null messages, messages for another
 * client id, messages that cannot be parsed and read receipts. It then records the message and its
 * sender. clear resets both collections, so the next count starts from zero.
 */
package com.norvilia.loveyou.module.im.util;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.dalriria.dblib.android.Message;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.IMReadCallBackMessage;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.receiver.PushNotifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存新收到的聊天消息，并为用户显示汇总通知
 */
public class NewMessageCache {

    /**
     * App-wide state: messages counts every accepted message, while senderIds holds each sender
     * only once.
     */
    public static List<IMCustomMessage> messages = new ArrayList<>();
    public static HashSet<String> senderIds = new HashSet<>();

    public static void clear() {
        messages.clear();
        senderIds.clear();
    }

    public static void onMessageReceived(AVIMMessage message, AVIMConversation conversation, AVIMClient client){
        if(message==null){
            return ;
        }
        //如果消息接受方uid与本地uid不符，跳过
        if(client!=null&&!UserSession.getUserId().equals(client.getClientId())){
            return ;
        }
        Message msg = MessageUtils.toMessage(message);
        IMCustomMessage customMessage = MessageUtils.messageToCustomMessage(msg);
        if(customMessage==null){
            return ;
        }
        if(customMessage.getMessageType()==IMReadCallBackMessage.TYPE){
            return ;
        }
        messages.add(customMessage);
        if (!senderIds.contains(customMessage.getFrom())) {
            senderIds.add(customMessage.getFrom());
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("msgType", 10);
            extra.put("useSound", 1);
            extra.put("chatId", customMessage.getConversationId());
            // The alert counts distinct senders and total messages; for example, three messages
            // from two people read 2个联系人发来3条新消息. chatId holds only the latest message's
            // conversation.
            extra.put("alert", senderIds.size() + "个联系人发来" + messages.size() + "条新消息");
            PushNotifier.showPushNotification(AppConfig.appContext, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
