package com.norvilia.loveyou.module.im.input.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.dalriria.dblib.config.DbConfig;
import com.dalriria.dblib.config.DbLibOptions;
import com.dalriria.dblib.config.UidProvider;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.query.CallBack;
import com.dalriria.leankit.model.query.CardQuery;
import com.dalriria.leankit.receiver.CustomMessageHandler;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.im.input.manager.ChatInputManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** C7: the card type pager builds its logo pages, and a task card sent to a space reaches the partner and the task history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardTaskTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typePagesAndTaskCardToPartner() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);

        CardTypeAdapter adapter = new CardTypeAdapter();
        adapter.context = app;
        FrameLayout container = new FrameLayout(app);
        for (int i = 0; i < adapter.getCount(); i++) adapter.instantiateItem(container, i);
        assertEquals(CardTypeLogos.logoResIds.length, container.getChildCount());

        DbConfig.setDaoSession(null);
        DbConfig.setOptions(new DbLibOptions().setUidProvider(new UidProvider() {
            @Override
            public String getUid() {
                return "me";
            }
        }));
        LeanIM.registerApp(app, "app", "key");
        final List<AVIMMessage> partnerGot = new ArrayList<>();
        AVIMMessageManager.registerDefaultMessageHandler(new CustomMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client.getClientId().equals("partner")) partnerGot.add(message);
                else super.onMessage(message, conversation, client);
            }

            @Override
            public void onReceivedMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            }
        });
        LeanIM.getInstance().initAndLogin(app, "me");
        String groupId = "g-" + System.nanoTime();
        final String[] chatId = new String[1];
        LeanIM.getInstance().createGroupConversation(groupId, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                chatId[0] = conversation.getConversationId();
            }
        });
        idle();
        AVIMClient partner = AVIMClient.getInstance("partner");
        partner.open(null);
        idle();
        partner.getConversation(chatId[0]).join(null);
        idle();

        ChatInputManager.getInstance().sendMessage(groupId, MessageFactory.createCardMessage(2, 3, "唱首歌给我听", null));
        idle();

        assertEquals(1, partnerGot.size());
        assertTrue(partnerGot.get(0).getContent().contains("唱首歌给我听"));
        final List<IMCardMessage> history = new ArrayList<>();
        CardQuery.find(chatId[0], new CallBack<IMCardMessage>() {
            @Override
            public void done(List<IMCardMessage> cards, AVException e) {
                history.addAll(cards);
            }
        });
        assertEquals(1, history.size());
        assertEquals(3, history.get(0).getTaskType());
    }
}
