/*
 * Robolectric tests that drive the zone page's chat tab end to end, both as the signed-in user and
 * as a second IM client, "partner", that runs in the same process. setUp registers a fresh user,
 * builds a group, waits for the upload check service to report, starts the session, swaps in a
 * message handler, creates the group conversation and has the partner join it. Each test opens
 * HomePageActivity on that group, clicks the chat tab and works the real views. It then waits,
 * through idleUntil, until partnerGot or the adapter rows reach the expected state, so each send
 * is checked on both sides. The helpers find child fragments, read the list's Message rows and
 * build touch events; idle and idleUntil pump the main looper and yield so background work can
 * post back.
 */
package com.norvilia.loveyou.module.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps2d.model.LatLng;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.dalriria.dblib.android.Message;
import com.dalriria.emoji.EmojiManager;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.db.MessageDbHelper;
import com.dalriria.leankit.model.message.IMTextMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMHalfPiTu;
import com.dalriria.leankit.receiver.CustomMessageHandler;
import com.dalriria.leankit.ui.IMConversationAdapter;
import com.dalriria.leankit.util.MessageUtils;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.home.HomeInitializer;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.im.dispatch.MessageDispatcher;
import com.norvilia.loveyou.module.im.input.emoji.EmojiFragment;
import com.norvilia.loveyou.module.im.input.emoji.emojis.define.GifEmoFragment;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiDownloadState;
import com.norvilia.loveyou.module.im.input.emoji.emojis.system.SysFragment;
import com.norvilia.loveyou.module.im.input.pitu.TuPreviewActivity;
import com.norvilia.loveyou.module.im.input.voice.VoiceChatInputFragment;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.map.MapActivity;
import com.norvilia.loveyou.module.setting.SettingsTestBase;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.module.video.VideoPlayerActivity;
import com.norvilia.loveyou.ui.popup.PhotoViewPopup;
import com.norvilia.loveyou.module.zone.ZoneHomeFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The chat tab of a space on the zone page, with a partner in the conversation: the list, sending each type, the rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoveApplication.class)
public class ChatSendTest extends SettingsTestBase {

    /**
     * Static, so it outlives the per-test instances JUnit creates and every setUp in one run
     * registers a new number: the first gets "13700001000", the next "13700001001".
     */
    private static int users = 0;
    private String groupId;
    private String chatId;
    /**
     * Filled by the handler below with each message that reaches the partner's client; tests count
     * it to know how many sends have arrived.
     */
    private final List<AVIMMessage> partnerGot = new ArrayList<>();

    /** A user with one space, signed in as at a start with the user stored; the partner's client runs in this process. */
    @Before
    public void setUp() throws Exception {
        QiNiuManager.init(app);
        register("1370000" + (1000 + users++), "a");
        // The group's id comes from the "groupId" field of the GROUP_BUILD response data, and
        // openChat later passes it as the "group_id" extra.
        groupId = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Ours")).getString("groupId");
        // A one-element array, because the listener lambda can only capture an effectively final
        // variable.
        final boolean[] synced = {false};
        UploadStateNotifier.getInstance().addListener(this, changed -> synced[0] = true);
        Robolectric.setupService(UploadCheckService.class).checkServerUpdate();
        // Continues only once the upload check has notified a change. The listener is removed
        // right after, so later notifications in the tests no longer touch this array.
        idleUntil(() -> synced[0]);
        UploadStateNotifier.getInstance().removeListeners(this);

        HomeInitializer.initSession(app);
        // Messages delivered to the partner's client are captured for assertions. All others go
        // through the normal handling in super.onMessage, so the user's side still stores and
        // shows them.
        AVIMMessageManager.registerDefaultMessageHandler(new CustomMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client.getClientId().equals("partner")) partnerGot.add(message);
                else super.onMessage(message, conversation, client);
            }

            @Override
            public void onReceivedMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                // Received messages are passed to MessageDispatcher in place of the superclass
                // handling.
                MessageDispatcher.dispatch(message, conversation, client);
            }
        });
        LeanIM.getInstance().createGroupConversation(groupId, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                // Runs asynchronously, so chatId stays null until the looper has run the callback;
                // idleUntil below waits for that.
                chatId = conversation.getConversationId();
            }
        });
        idleUntil(() -> chatId != null);
        // Each partner step is idled before the next, so the client is open before it fetches the
        // conversation, and it has joined before any test sends.
        AVIMClient.getInstance("partner").open(null);
        idle();
        AVIMClient.getInstance("partner").getConversation(chatId).join(null);
        idle();
    }

    private ZoneHomeFragment openChat() {
        // Starts the home page on this test's group, waits for its fragments, then clicks the chat
        // tab. The returned fragment is the handle that list, rows and the view lookups work from.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(app, HomePageActivity.class).putExtra("group_id", groupId)).setup().get();
        idle();
        ZoneHomeFragment zone = (ZoneHomeFragment) home.getSupportFragmentManager().findFragmentByTag("home");
        zone.getView().findViewById(R.id.zone_tab_chat).performClick();
        idle();
        return zone;
    }

    /**
     * Returns the first fragment in the manager that is an instance of type, or null when none is.
     * Callers dereference the result at once.
     */
    private static <T> T child(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static ListView list(ZoneHomeFragment zone) {
        // The message list is the android.R.id.list view inside ZoneChatFragment, a child fragment
        // of the zone page.
        return (ListView) child(zone.getChildFragmentManager(), ZoneChatFragment.class).getView().findViewById(android.R.id.list);
    }

    private static List<Message> rows(ZoneHomeFragment zone) {
        List<Message> rows = new ArrayList<>();
        // Adapter items that are not Message are skipped, so an index in the result can differ
        // from the same row's adapter position.
        for (int i = 0; i < list(zone).getAdapter().getCount(); i++) {
            Object item = list(zone).getAdapter().getItem(i);
            if (item instanceof Message) rows.add((Message) item);
        }
        return rows;
    }

    private static String text(Message row) {
        return MessageUtils.messageToIMTextMessage(row).getText();
    }

    private static void drag(View view, int action, int y) {
        // Each call stamps both its down time and its event time with the current uptime. The x
        // coordinate is fixed at 10, so only y varies.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    // The chat tab lists the newest 20 stored messages, oldest first; a pull at the top puts the older ones above.
    @Test
    public void chatListsPagesOfTwentyAndOlderOnPull() {
        // Stores 25 text messages from the partner, m0 to m24, with timestamps 1000 to 1024, so
        // that sorting by time matches their numbering.
        for (int i = 0; i < 25; i++) {
            IMTextMessage text = MessageFactory.createTextMessage("m" + i);
            text.getRow().setConversationId(chatId);
            text.getRow().setFrom("partner");
            text.getRow().setIoType(1);
            text.getRow().setTimestamp(1000L + i);
            MessageDbHelper.getInstance(app).updateOrSave(MessageUtils.toMessage(text));
        }
        ZoneHomeFragment zone = openChat();
        // The first page holds the newest 20 of the 25: 25 minus 20 leaves m0 to m4 out, so the
        // list runs from m5 to m24.
        idleUntil(() -> rows(zone).size() == 20);
        assertEquals("m5", text(rows(zone).get(0)));
        assertEquals("m24", text(rows(zone).get(19)));

        ListView list = list(zone);
        // The list gets a real 480x800 size, and its selection is set to the first row, so the
        // drag below starts with the list at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.setSelection(0);
        list.layout(0, 0, 480, 800);
        drag(list, MotionEvent.ACTION_DOWN, 100);
        // Ten moves of 40 px take the finger from y=100 down to y=500, a 400 px pull, before it is
        // lifted there.
        for (int i = 1; i <= 10; i++) drag(list, MotionEvent.ACTION_MOVE, 100 + i * 40);
        drag(list, MotionEvent.ACTION_UP, 500);
        // Advances the main looper by 600 ms so delayed work posted by the pull can run before
        // waiting for the five older rows.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        idleUntil(() -> rows(zone).size() == 25);
        assertEquals("m0", text(rows(zone).get(0)));
    }

    private static View cell(Fragment page, int position) {
        // Takes the first child of the panel page's ViewPager and asks that page's grid adapter
        // for a fresh view of the given cell.
        GridView grid = (GridView) ((ViewGroup) page.getView().findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.grid);
        return grid.getAdapter().getView(position, null, grid);
    }

    // Emojis from the panel join the typed text (the delete key takes the last whole emoji) and send delivers them;
    // a GIF of an installed pack goes out as a GIF.
    @Test
    public void textWithEmojiAndGifReachThePartner() throws Exception {
        // Writes an installed-pack directory and JSON for pack "7" with one GIF entry, "[hug]", so
        // the emoji panel has a GIF page to show.
        new File(EmojiDownloadState.getInstallDir("7")).mkdirs();
        FileWriter json = new FileWriter(EmojiDownloadState.getJsonPath("7"));
        json.write("{\"data\":[{\"expression\":\"[hug]\",\"key\":\"hug\",\"name\":\"hug.gif\",\"type\":1}]}");
        json.close();
        ZoneHomeFragment zone = openChat();
        EditText input = (EditText) zone.getView().findViewById(R.id.im_content_input);
        input.setText("hi");
        // The cursor is placed after "hi", so panel emojis are inserted at the end of the text.
        input.setSelection(2);
        zone.getView().findViewById(R.id.im_menu_emoji_click).performClick();
        idle();
        EmojiFragment panel = child(zone.getChildFragmentManager(), EmojiFragment.class);
        SysFragment sys = child(panel.getChildFragmentManager(), SysFragment.class);
        // Two taps on cell 0 add the first popular emoji twice. The tap on cell 20 then removes
        // the last whole emoji, leaving "hi" plus one emoji, as said expects.
        cell(sys, 0).performClick();
        cell(sys, 0).performClick();
        cell(sys, 20).performClick();
        String said = "hi" + EmojiManager.getPopularEmojis(app).get(0).text;
        assertEquals(said, input.getText().toString());

        zone.getView().findViewById(R.id.chat_send).performClick();
        // After the send, the partner's copy must contain the text, the input must be cleared, and
        // the sent text must be the first row.
        idleUntil(() -> partnerGot.size() == 1);
        assertTrue(partnerGot.get(0).getContent().contains(said));
        assertEquals("", input.getText().toString());
        assertEquals(said, text(rows(zone).get(0)));

        ((ViewPager) panel.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        // Tapping the GIF page's first cell sends it at once, with no send click. Its row is the
        // second one, of message type 9.
        cell(child(panel.getChildFragmentManager(), GifEmoFragment.class), 0).performClick();
        idleUntil(() -> partnerGot.size() == 2 && rows(zone).size() == 2);
        assertTrue(partnerGot.get(1).getContent().contains("[hug]"));
        assertEquals(9, (int) rows(zone).get(1).getMessageType());
    }

    /** The picker, camera or map the zone page just opened answers with data. */
    private static void answer(HomePageActivity home, Intent data) {
        ShadowActivity shadow = Shadows.shadowOf(home);
        // Takes the next activity started for a result and answers it with RESULT_OK and data.
        // Each answer consumes one start, so menu clicks and answers must come in the same order.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        idle();
    }

    private File picture(String name) throws Exception {
        // Writes a 60x40 black JPEG into the app's cache dir and returns the file.
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    // Voice, picture, video and place go out from the chat's menus (files uploaded first), a puzzle from its preview;
    // the partner's card and puzzle arrive live; each type has its row, and taps open the photo viewer, the map, the
    // video player, and the partner's puzzle in this space.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyTypeIsSentDrawnAndOpened() throws Exception {
        // The MediaPlayer shadow reports a 3000 ms duration, with no preparation delay, for any
        // source, so voice playback setup can complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The "video" holds the same JPEG bytes under an .mp4 name. Its duration (4000 ms), size
        // (60x40) and a frame are supplied to the metadata retriever shadow for this path.
        File video = picture("clip.mp4");
        DataSource clip = DataSource.toDataSource(video.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "60");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "40");
        ShadowMediaMetadataRetriever.addFrame(clip, -1, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        ZoneHomeFragment zone = openChat();
        HomePageActivity home = (HomePageActivity) zone.getActivity();
        View root = zone.getView();

        root.findViewById(R.id.im_menu_voice_click).performClick();
        idle();
        View record = child(zone.getChildFragmentManager(), VoiceChatInputFragment.class).getView().findViewById(R.id.recordview);
        // Holds the record view for 3 seconds of looper time, then releases it and lets 1 more
        // second run, so the recording can finish and send.
        drag(record, MotionEvent.ACTION_DOWN, 10);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        drag(record, MotionEvent.ACTION_UP, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        root.findViewById(R.id.im_menu_pic_click).performClick();
        answer(home, new Intent().setData(Uri.fromFile(picture("pick.jpg"))));
        // Once uploaded and sent, the picture's row leaves "sending" while the chat stays open.
        idleUntil(() -> rows(zone).stream().anyMatch(m -> m.getMessageType() == 2 && m.getStatus() == MessageDbHelper.STATUS_SENT));
        // A long click on the picture menu opens the video picker, answered with the clip file.
        root.findViewById(R.id.im_menu_pic_click).performLongClick();
        answer(home, new Intent().setData(Uri.fromFile(video)));
        root.findViewById(R.id.im_menu_location_click).performClick();
        Location place = new Location();
        place.setAddress("Park");
        place.setLatLng(new LatLng(31.2, 121.5));
        // The map screen's answer is a Location under the "location" extra, carrying an address
        // and a coordinate.
        answer(home, new Intent().putExtra("location", place));
        IMHalfPiTu shot = new IMHalfPiTu();
        shot.setSourceAddr(picture("left.jpg").getAbsolutePath());
        shot.setStatus(1);
        IMHalfPiTu template = new IMHalfPiTu();
        template.setImage("bg_template_city_right");
        // Sends a puzzle from TuPreviewActivity: a filled half from a local picture and a template
        // half, for this group.
        Robolectric.buildActivity(TuPreviewActivity.class, new Intent(app, TuPreviewActivity.class).putExtra("group_id", groupId)
                .putExtra("message", MessageFactory.createPiTuMessage(0, "", "", shot, template))).setup().get()
                .findViewById(R.id.action_send).performClick();
        // Voice, picture, video, place and puzzle make five sends. Their types, sorted by the
        // TreeSet, are 2 picture, 3 voice, 5 place, 6 video and 10 puzzle, matching the row
        // providers checked below.
        idleUntil(() -> partnerGot.size() == 5);
        TreeSet<Integer> sent = new TreeSet<>();
        for (AVIMMessage m : partnerGot) sent.add(MessageUtils.toMessage(m).getMessageType());
        assertEquals("[2, 3, 5, 6, 10]", sent.toString());
        // Each send's end reloads the list from the database; the partner answers once every row shows as sent and no
        // reload is still on its way, as a late one would replace the rows that arrive live.
        idleUntil(() -> rows(zone).size() == 5 && rows(zone).stream().allMatch(m -> m.getStatus() == MessageDbHelper.STATUS_SENT)
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle();

        // The partner sends a card (type 8) and a puzzle built from the same halves, bringing the
        // list to seven rows.
        AVIMConversation partnerSide = AVIMClient.getInstance("partner").getConversation(chatId);
        partnerSide.sendMessage(MessageUtils.toAVIMMessage(MessageFactory.createCardMessage(2, 3, "唱首歌给我听", null)), null);
        partnerSide.sendMessage(MessageUtils.toAVIMMessage(MessageFactory.createPiTuMessage(0, "", "", shot, template)), null);
        idleUntil(() -> rows(zone).size() == 7);
        // Drawn as on screen: the partner's puzzle, its template half still open (with the camera), is the last row.
        root.getRootView().draw(new Canvas(Bitmap.createBitmap(root.getRootView().getWidth(), root.getRootView().getHeight(), Bitmap.Config.ARGB_8888)));

        ListView list = list(zone);
        // Both maps are keyed by message type. A later row of a type overwrites an earlier one, so
        // tap.get(10) is the partner's puzzle, the last row, and not the one sent here.
        Map<Integer, String> drawnBy = new TreeMap<>();
        Map<Integer, View> tap = new TreeMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (!(list.getAdapter().getItem(i) instanceof Message)) continue;
            // Builds each row's view from the adapter and reads its ViewHolder from the tag. This
            // gives the provider that draws the row and the view its tap goes to.
            IMConversationAdapter.ViewHolder holder = (IMConversationAdapter.ViewHolder) list.getAdapter().getView(i, null, list).getTag();
            int type = ((Message) list.getAdapter().getItem(i)).getMessageType();
            drawnBy.put(type, holder.itemProvider.getClass().getSimpleName());
            tap.put(type, holder.itemProvider.getEventView(holder.contentView));
        }
        assertEquals("{2=ImageMessageProvider, 3=AudioMessageProvider, 5=LocationMessageProvider, 6=VideoMessageProvider, "
                + "8=CardMessageProvider, 10=PiTuMessageProvider}", drawnBy.toString());
        // The picture's tap shows PhotoViewPopup; place, video and puzzle taps each start an
        // activity, which getNextStartedActivity reads in order.
        tap.get(2).performClick();
        assertTrue(Shadows.shadowOf(app).getLatestPopupWindow() instanceof PhotoViewPopup);
        tap.get(5).performClick();
        assertEquals(MapActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap.get(6).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap.get(10).performClick();
        Intent puzzle = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(PiTuActivity.class.getName(), puzzle.getComponent().getClassName());
        // The puzzle is opened in this space: its intent carries the test's group id.
        assertEquals(groupId, puzzle.getStringExtra("group_id"));
    }

    private static void idle() {
        // Pumps the main looper a fixed 20 times, yielding between rounds so other threads can
        // post their results. It waits for no condition.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    private static void idleUntil(BooleanSupplier check) {
        // Pumps the looper until check holds, or until 10 seconds of wall-clock time have passed.
        // It then asserts check one last time, so a timeout fails with "not reached".
        for (long end = System.currentTimeMillis() + 10000; !check.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue("not reached", check.getAsBoolean());
    }
}
