/*
 * Robolectric tests for sending cards. The first test instantiates every page of the card type
 * adapter. Both tests then set up an IM session in which the local client "me" creates a group
 * conversation and a second client, "partner", joins it. The default message handler records
 * everything delivered to "partner" in partnerGot and passes other clients' messages to the normal
 * handling. Each asynchronous call is followed by draining the main looper, so its callback has
 * run before the next step reads the result.
 */
package com.norvilia.loveyou.module.im.input.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.im.input.manager.ChatInputManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The card type pager builds its logo pages, and a task card sent to a space reaches the partner and the task history;
 * a voice card recorded from the task screen reaches the partner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardTaskTest {

    /**
     * Runs every task queued on the main looper now, so callbacks the IM calls have posted are
     * finished when this returns.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Filled only by the handler registered in openSpaceWithPartner. JUnit creates a new instance
     * for each test, so each test starts with an empty list.
     */
    private final List<AVIMMessage> partnerGot = new ArrayList<>();

    /** Signs "me" in, opens a space's conversation and lets "partner" join it; gives group and chat id. */
    private String[] openSpaceWithPartner(Application app) {
        // Clears any DAO session and makes the db library report "me" as the current uid, the same
        // id the IM login below uses.
        DbConfig.setDaoSession(null);
        DbConfig.setOptions(new DbLibOptions().setUidProvider(new UidProvider() {
            @Override
            public String getUid() {
                return "me";
            }
        }));
        LeanIM.registerApp(app, "app", "key");
        // Replaces the default handler, so every message delivered to a client in this process
        // passes through it.
        AVIMMessageManager.registerDefaultMessageHandler(new CustomMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                // Only messages delivered to the partner are counted; deliveries to any other
                // client go through the normal handling.
                if (client.getClientId().equals("partner")) partnerGot.add(message);
                else super.onMessage(message, conversation, client);
            }

            // Left empty, so nothing happens on this path.
            @Override
            public void onReceivedMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            }
        });
        LeanIM.getInstance().initAndLogin(app, "me");
        // The nanoTime suffix gives each call its own group id, so a second test does not reuse an
        // earlier conversation.
        String groupId = "g-" + System.nanoTime();
        // A one-element array lets the anonymous callback pass the id back, because Java lambdas
        // and inner classes capture only effectively final locals.
        final String[] chatId = new String[1];
        LeanIM.getInstance().createGroupConversation(groupId, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                chatId[0] = conversation.getConversationId();
            }
        });
        // Draining here is what fills chatId[0] before the partner looks up the conversation by
        // that id.
        idle();
        AVIMClient partner = AVIMClient.getInstance("partner");
        partner.open(null);
        idle();
        // Joining makes the partner a member, so messages sent into the group are delivered to it
        // and reach the handler above.
        partner.getConversation(chatId[0]).join(null);
        idle();

        // The group id is the key for sending through ChatInputManager; the chat id is the
        // conversation id that CardQuery searches.
        return new String[]{groupId, chatId[0]};
    }

    @Test
    public void typePagesAndTaskCardToPartner() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);

        // The context is set on the field directly. Each instantiateItem call adds one child to
        // the container, so the child count must equal the number of logos.
        CardTypeAdapter adapter = new CardTypeAdapter();
        adapter.context = app;
        FrameLayout container = new FrameLayout(app);
        for (int i = 0; i < adapter.getCount(); i++) adapter.instantiateItem(container, i);
        assertEquals(CardTypeLogos.logoResIds.length, container.getChildCount());

        String[] ids = openSpaceWithPartner(app);
        String groupId = ids[0];

        // The history check below expects this card to come back with task type 3.
        ChatInputManager.getInstance().sendMessage(groupId, MessageFactory.createCardMessage(2, 3, "唱首歌给我听", null));
        idle();

        assertEquals(1, partnerGot.size());
        assertTrue(partnerGot.get(0).getContent().contains("唱首歌给我听"));
        // There is no idle between find and the asserts, so this test passes only if find calls
        // done before it returns.
        final List<IMCardMessage> history = new ArrayList<>();
        CardQuery.find(ids[1], new CallBack<IMCardMessage>() {
            @Override
            public void done(List<IMCardMessage> cards, AVException e) {
                history.addAll(cards);
            }
        });
        assertEquals(1, history.size());
        assertEquals(3, history.get(0).getTaskType());
    }

    /** From the task screen: a voice card is recorded (hold, release after 2.5 s) and reaches the partner. */
    @Test
    public void recordedVoiceCardReachesPartner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        String groupId = openSpaceWithPartner(app)[0];
        // The player reads every clip as 2.5 s long.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // The 2500 ms duration matches how long the button is held below, so the content
                // is expected to report that length.
                return new ShadowMediaPlayer.MediaInfo(2500, -1);
            }
        });

        // The group_id extra tells the task screen which space to send into.
        Intent start = new Intent(app, CardTaskActivity.class).putExtra("group_id", groupId);
        CardTaskActivity tasks = Robolectric.buildActivity(CardTaskActivity.class, start).setup().get();
        // Opens the card editor, selects page 2 of the type pager, enters the task text and sends.
        // The send is expected to start AudioTaskWindow rather than post the card directly.
        tasks.findViewById(R.id.card_send_card).performClick();
        ((ViewPager) tasks.findViewById(R.id.card_type_pager)).setCurrentItem(2);
        ((EditText) tasks.findViewById(R.id.card_content_input)).setText("唱首歌给我听吧");
        tasks.findViewById(R.id.card_send).performClick();

        // Uses the intent the task screen just started. visible() attaches the window, so touch
        // events reach its views.
        AudioTaskWindow window = Robolectric.buildActivity(AudioTaskWindow.class,
                shadowOf(tasks).getNextStartedActivity()).setup().visible().get();
        View button = window.findViewById(R.id.recordview);
        // A press at (5,5) at time 0. idleFor then moves the looper clock 2.5 s forward while the
        // button is held, and the release is stamped at 2500 ms.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 5, 5, 0));
        // The extra second lets the work queued after the release run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // After sending, the window finishes itself. The partner got exactly one message, and it
        // carries both the typed text and a duration field.
        assertTrue(window.isFinishing());
        assertEquals(1, partnerGot.size());
        String content = partnerGot.get(0).getContent();
        assertTrue(content, content.contains("唱首歌给我听吧") && content.contains("duration"));
    }
}
