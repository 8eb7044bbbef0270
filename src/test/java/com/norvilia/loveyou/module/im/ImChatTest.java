/*
 * Robolectric tests of the IM layer alone, with no app screens, between the signed-in client "me"
 * and a client "partner" in the same process. Setup points the message database at the uid "me",
 * registers LeanIM, and installs a handler. That handler records what the partner receives and, on
 * each received message, looks up that message's stored row. It then logs in "me", creates a
 * uniquely named group conversation and has the partner join it. One test checks that an incoming
 * message is stored before the handler sees it and that a read receipt reaches the partner and
 * marks the row; the other checks that a stored unsent message is delivered by
 * PendingMessageSender.
 */
package com.norvilia.loveyou.module.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.dalriria.dblib.android.Message;
import com.dalriria.dblib.config.DbConfig;
import com.dalriria.dblib.config.DbLibOptions;
import com.dalriria.dblib.config.UidProvider;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMTextMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.receiver.CustomMessageHandler;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.im.core.PendingMessageSender;
import com.norvilia.loveyou.module.im.util.ReadReceiptSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Chat between the signed-in user "me" and a partner whose client runs in the same process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImChatTest {
    private Application app;
    private final List<AVIMMessage> partnerGot = new ArrayList<>();
    /**
     * Each entry is the database row found when the handler ran; a null entry would mean the
     * message was not yet stored.
     */
    private final List<Message> handlerSaw = new ArrayList<>();
    private AVIMConversation partnerSide;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signInAndMeetPartner() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        DbConfig.setDaoSession(null);
        // Gives the message database the uid "me", so the stored rows belong to the signed-in
        // user.
        DbConfig.setOptions(new DbLibOptions().setUidProvider(new UidProvider() {
            @Override
            public String getUid() {
                return "me";
            }
        }));
        LeanIM.registerApp(app, "app", "key");
        AVIMMessageManager.registerDefaultMessageHandler(new CustomMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client.getClientId().equals("partner")) partnerGot.add(message);
                else super.onMessage(message, conversation, client);
            }

            @Override
            public void onReceivedMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                // The lookup happens inside the callback, so the recorded row shows what was
                // stored by the time the handler was called.
                handlerSaw.add(MessageDbHelper.getInstance(app).queryMessageByMessageId(message.getMessageId()));
            }
        });
        LeanIM.getInstance().initAndLogin(app, "me");
        final String[] conversationId = new String[1];
        // nanoTime makes the group name differ for each test run in the same process.
        LeanIM.getInstance().createGroupConversation("g-" + System.nanoTime(), new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                conversationId[0] = conversation.getConversationId();
            }
        });
        // A single idle must be enough for the callback to run, since conversationId[0] is read
        // two steps later.
        idle();
        AVIMClient partner = AVIMClient.getInstance("partner");
        partner.open(null);
        idle();
        partnerSide = partner.getConversation(conversationId[0]);
        partnerSide.join(null);
        idle();
    }

    @Test
    public void partnerMessageIsStoredBeforeTheHandlerSeesItAndGetsAReceipt() {
        partnerSide.sendMessage(MessageUtils.toAVIMMessage(MessageFactory.createTextMessage("hello")), null);
        idle();

        // Exactly one received message is recorded, and its stored row carries the partner as
        // sender and "hello" as text.
        assertEquals(1, handlerSaw.size());
        assertNotNull(handlerSaw.get(0));
        assertEquals("partner", handlerSaw.get(0).getFrom());
        assertEquals("hello", MessageUtils.messageToIMTextMessage(handlerSaw.get(0)).getText());

        // reading the chat acknowledges the newest received message to its sender
        ReadReceiptSender.sendReadReceiptById(app, partnerSide.getConversationId());
        idle();
        assertEquals(1, partnerGot.size());
        // The receipt reaching the partner names the acknowledged message id, and the stored row's
        // receive status becomes 1.
        assertTrue(partnerGot.get(0).getContent().contains(handlerSaw.get(0).getMessageId()));
        assertEquals(1, (int) MessageDbHelper.getInstance(app).queryMessageByMessageId(handlerSaw.get(0).getMessageId()).getReceiveStatus());
    }

    @Test
    public void messageLeftSendingIsSentAtStart() throws Exception {
        // Saved with sender "me" in the shared conversation but never sent, as if left unsent
        // before the app started.
        IMTextMessage pending = MessageFactory.createTextMessage("left over");
        pending.getRow().setConversationId(partnerSide.getConversationId());
        pending.getRow().setFrom("me");
        MessageDbHelper.getInstance(app).updateOrSave(MessageUtils.toMessage(pending));

        PendingMessageSender.sendPendingMessages();
        // Polls for up to 500 rounds of 10 ms, about 5 s, sleeping so off-thread sending can
        // progress and idling so its callbacks run.
        for (int i = 0; i < 500 && partnerGot.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }

        assertEquals(1, partnerGot.size());
        assertTrue(partnerGot.get(0).getContent().contains("left over"));
        // The row is found by its local id. After the send it must be marked sent and hold the
        // same message id the partner received.
        Message row = MessageDbHelper.getInstance(app).queryMessageByNativeMessageId(pending.getNativeMessageId());
        assertEquals(MessageDbHelper.STATUS_SENT, (int) row.getStatus());
        assertEquals(partnerGot.get(0).getMessageId(), row.getMessageId());
    }
}
