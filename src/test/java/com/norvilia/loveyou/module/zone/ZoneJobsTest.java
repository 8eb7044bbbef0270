/*
 * Robolectric tests of a shared space against a local server, run under LoveApplication: timeline
 * sync, the zone page, the node detail pager, comments and time-limited messages. setUp builds
 * each test's world in a fixed order: a first user creates a space, and a second user joins it and
 * posts a node with text, a video and an audio entry. The session then returns to the first user,
 * and sync runs the change probe until UploadStateNotifier reports. Tests open activities with
 * intents, run the main looper with idle or idleUntil, then read views, caches and managers.
 * Server calls go through call, which fails the test when a request errors.
 */
package com.norvilia.loveyou.module.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.dblib.android.Comment;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.GroupMsg;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.CommentCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.app.base.PageType;
import com.norvilia.loveyou.module.detailFix.FixDetailActivity;
import com.norvilia.loveyou.module.detailFix.MsgPromptActivity;
import com.norvilia.loveyou.module.detailFix.adapter.NodeBao;
import com.norvilia.loveyou.module.detailFix.details.GroupMsgDetailFragment;
import com.norvilia.loveyou.module.group.zone.ZoneNodeFragment;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Zone page, timeline, sync, node detail, comments and the time-limited prompt, on the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoveApplication.class)
public class ZoneJobsTest {

    private static StubServer server;
    /**
     * Counts logins so each registration gets a new mobile: 0 gives "1380000" + "0100", that is
     * 13800000100, and the next is 13800000101.
     */
    private static int users = 0;
    private Context context;
    /**
     * Id of the space made in setUp, used by every test.
     */
    private String groupId;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new user with one space, where a partner has posted a node (text, a video, an audio), synced into the database. */
    @Before
    public void setUp() {
        // Native graphics are first used on the test thread: a first use from one of the app's threads can abort the JVM.
        new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).drawColor(Color.WHITE);
        Api.setServer(server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        // Binding UploadCheckService hands back the binder of an instance set up here.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, UploadCheckService.class), Robolectric.setupService(UploadCheckService.class).onBind(null));
        // The first user owns the space, and its session is the one the tests run under.
        UserInfo me = login();
        groupId = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Ours")).getString("groupId");
        // The second user becomes the session for joining and posting.
        login();
        // The group id is given as the invite code.
        call(HTTP_REQUEST.GROUP_JOIN_BY_CODE, "invite_code", groupId);
        // The partner's node has the content first words and two photos entries: type 2 with a
        // video key, and type 3 with an audio key.
        call(HTTP_REQUEST.NODE_BUILD, "group_list", groupId, "json", "{\"content\":\"first words\",\"photos\":["
                + "{\"key\":\"template_1.png\",\"videoKey\":\"clip.mp4\",\"type\":2},{\"key\":\"voice.mp3\",\"type\":3}]}");
        // The first user's info is saved back before syncing, so the node arrives as the
        // partner's.
        UserSession.saveUserInfo(me);
        sync();
    }

    /** Registers a new user on the server and signs in as that user. */
    private static UserInfo login() {
        String mobile = "1380000" + String.format("%04d", 100 + users++);
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", mobile, "nation_code", "86");
        call(HTTP_REQUEST.CODE_VERIFY, "mobile", mobile, "code", server.lastCode(mobile));
        call(HTTP_REQUEST.PSW_UPDATE, "mobile", mobile, "password", RequestSigner.md5("a"), "nation_code", "86");
        JSONObject login = call(HTTP_REQUEST.USER_LOGIN, "mobile", mobile, "password", RequestSigner.md5("a"), "nation_code", "86");
        UserInfo info = ResponseParser.parseUserInfo(login.toString());
        UserSession.saveUserInfo(info);
        return info;
    }

    // The change probe finds the new node, the chain lands it in the database, the timeline lists it.
    private void sync() {
        // Any state change counts as the end of the probe; the listener is keyed by this and
        // removed afterwards, so listeners don't pile up over repeated syncs.
        final boolean[] done = {false};
        UploadStateNotifier.getInstance().addListener(this, new UploadStateNotifier.StateListener() {
            @Override public void onStateChanged(boolean changed) { done[0] = true; }
        });
        UploadCheckService service = Robolectric.setupService(UploadCheckService.class);
        service.checkServerUpdate();
        waitFor(done);
        UploadStateNotifier.getInstance().removeListeners(this);
    }

    @Test
    public void syncBringsTheNodeIntoTheTimeline() {
        // Listing from 0 returns every message of the space; only the partner's node is there.
        List<GroupMsg> msgs = GroupMsgManager.getInstance(context).listByGroup(groupId, 0L);
        assertEquals(1, msgs.size());
        // Grouped by day, the first day holds that one message.
        assertEquals(1, GroupMsgManager.getInstance(context).groupByDay(msgs).get(0).itemDataList.size());
    }

    // From the home page the zone resolves the space, shows its name, and the node tab lists the node below the tabs.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zonePageShowsTheSpaceAndItsTimeline() {
        Intent intent = new Intent(context, HomePageActivity.class).putExtra("group_id", groupId);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        idle();
        // The zone page is the fragment tagged home and must resolve the space from the group_id
        // extra.
        ZoneHomeFragment zone = (ZoneHomeFragment) home.getSupportFragmentManager().findFragmentByTag("home");
        assertEquals(groupId, zone.getGroupId());
        assertEquals("Ours", ((TextView) zone.getView().findViewById(R.id.action_bar_center_title)).getText().toString());
        // Switching to the node tab must show the node input, hide the chat input and give the two
        // tabs different backgrounds.
        zone.getView().findViewById(R.id.zone_tab_node).performClick();
        idle();
        assertEquals(View.VISIBLE, zone.getView().findViewById(R.id.node_input_layout).getVisibility());
        assertEquals(View.GONE, zone.getView().findViewById(R.id.chat_input_layout).getVisibility());
        assertNotEquals(tabColor(zone, R.id.zone_tab_chat), tabColor(zone, R.id.zone_tab_node));
        ZoneNodeFragment nodes = null;
        // Finds the node list among the zone's child fragments; the last match is kept.
        for (android.support.v4.app.Fragment f : zone.getChildFragmentManager().getFragments()) {
            if (f instanceof ZoneNodeFragment) nodes = (ZoneNodeFragment) f;
        }
        ListView list = (ListView) nodes.getView().findViewById(android.R.id.list);
        // Header and footer views are subtracted, leaving the one data row.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The list sits below the tabs.
        View tabs = zone.getView().findViewById(R.id.zone_tab_node);
        int[] tabsAt = new int[2], rowAt = new int[2];
        tabs.getLocationInWindow(tabsAt);
        // Child indexes count only visible rows, so the first data row is headerCount minus
        // firstVisiblePosition; with one header and the list at its top that is child 1.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).getLocationInWindow(rowAt);
        assertTrue("row at " + rowAt[1] + ", tabs end at " + (tabsAt[1] + tabs.getHeight()), rowAt[1] >= tabsAt[1] + tabs.getHeight());
        // The row opens on the partner's video; once its thumbnail has come, the page is drawn with the play icon.
        final ImageView video = (ImageView) list.findViewById(R.id.photo);
        // Drawing waits for the drawable, so the thumbnail is part of what is drawn.
        idleUntil(() -> video.getDrawable() != null);
        View root = home.getWindow().getDecorView();
        // The whole window is drawn into a bitmap of its size; the test passes if drawing
        // completes.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static int tabColor(ZoneHomeFragment zone, int id) {
        // getCurrent gives the drawable for the view's present state, which must be a
        // ColorDrawable; its color is what the tabs compare.
        return ((ColorDrawable) zone.getView().findViewById(id).getBackground().getCurrent()).getColor();
    }

    /**
     * Opens FixDetailActivity on the first message as one page of type 3, whose NodeBao carries
     * the message id and the native id of its first node. The first fragment of the activity is
     * returned as the detail.
     */
    private GroupMsgDetailFragment openDetail() {
        GroupMsg msg = GroupMsgManager.getInstance(context).listByGroup(groupId, 0L).get(0);
        NodeBao bao = new NodeBao();
        bao.type = 3;
        bao.msg_id = msg.getGroupMsgId();
        bao.native_node_id = GroupDataHelper.toWMGroupMsg(context, msg).nodes.get(0).native_id;
        List<PageType> pages = new ArrayList<>();
        pages.add(new PageType(3, bao));
        Intent intent = new Intent(context, FixDetailActivity.class).putExtra("page_list", (java.io.Serializable) pages);
        FixDetailActivity activity = Robolectric.buildActivity(FixDetailActivity.class, intent).setup().get();
        idle();
        return (GroupMsgDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    // The detail pager shows the partner's node: its text, and a row for its video (3) and its audio (4).
    @Test
    public void detailShowsTheNodeText() {
        final ListView list = (ListView) openDetail().getView().findViewById(android.R.id.list);
        // The detail is read in the background, so the rows are checked until it has come.
        idleUntil(new Check() { public boolean ok() {
            boolean found = false;
            List<Integer> types = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh with getView to read its content text, and the view
                // types are collected to require both 3 and 4.
                View row = list.getAdapter().getView(i, null, list);
                TextView text = (TextView) row.findViewById(R.id.node_content);
                found |= text != null && "first words".contentEquals(text.getText());
                types.add(list.getAdapter().getItemViewType(i));
            }
            return found && types.contains(3) && types.contains(4); } });
    }

    // A detail page whose node is no longer in the database stays open when the timeline is told to refresh.
    @Test
    public void detailOfAMissingNodeOutlivesAZoneRefresh() {
        NodeBao bao = new NodeBao();
        // No local node has the native id gone, and the page uses type 0.
        bao.native_node_id = "gone";
        List<PageType> pages = new ArrayList<>();
        pages.add(new PageType(0, bao));
        Intent intent = new Intent(context, FixDetailActivity.class).putExtra("page_list", (java.io.Serializable) pages);
        FixDetailActivity activity = Robolectric.buildActivity(FixDetailActivity.class, intent).setup().get();
        idle();
        // The refresh broadcast names the same missing node; the activity must still be open
        // afterwards.
        context.sendBroadcast(new Intent("ACTION_REFRESH_ZONE").putExtra("node_native_id", "gone"));
        idle();
        assertFalse(activity.isFinishing());
    }

    // A comment is added on the server and cached with its space, then deleted.
    @Test
    public void commentIsAddedThenDeleted() {
        GroupMsgDetailFragment detail = openDetail();
        // Posted with empty params; the wait ends once the cache holds a comment for the node.
        detail.insertComment(new Params(), "nice", null);
        idleUntil(new Check() { public boolean ok() { return latestComment() != null; } });
        final Comment comment = latestComment();
        // The cached comment must carry the space's group id.
        assertEquals(groupId, comment.getGroupId());
        detail.deleteComment(new Params(), comment);
        // After deletion the comment is still found in the cache, now with status 99.
        idleUntil(new Check() { public boolean ok() { return CommentCache.getInstance(context).findByCommentId(comment.getComment_id()).getStatus() == 99; } });
    }

    private Comment latestComment() {
        // Looks comments up by space and by the server node id of the first message's first node;
        // the last in the list counts as latest, null when there are none.
        List<Comment> all = CommentCache.getInstance(context).findByGroupAndNode(groupId,
                GroupDataHelper.toWMGroupMsg(context, GroupMsgManager.getInstance(context).listByGroup(groupId, 0L).get(0)).nodes.get(0).nodeId);
        return all == null || all.isEmpty() ? null : all.get(all.size() - 1);
    }

    // A time-limited message is announced first; reading it opens the node detail.
    @Test
    public void limitedMessagePromptOpensTheNode() {
        // The user has opened the space's timeline once, so later messages count as unread (not joining history).
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(context, HomePageActivity.class).putExtra("group_id", groupId)).setup().get();
        idle();
        home.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.zone_tab_node).performClick();
        idleUntil(new Check() { public boolean ok() {
            GroupMember self = GroupMemberCache.getInstance(context).findSelfInGroup(groupId);
            // The wait ends when the two times differ, which opening the node tab must cause.
            return !self.getRefreshEnterTime().equals(self.getEnterGroupTime()); } });
        // A second node with live_time 10 gives a time-limited message.
        call(HTTP_REQUEST.NODE_BUILD, "group_list", groupId, "live_time", 10, "json", "{\"content\":\"gone soon\"}");
        sync();
        GroupMsg limited = null;
        for (GroupMsg m : GroupMsgManager.getInstance(context).listByGroup(groupId, 0L)) {
            // The limited message is one with a positive effect time; the last such is kept.
            if (m.getEffectTime() != null && m.getEffectTime() > 0) limited = m;
        }
        Intent intent = new Intent(context, MsgPromptActivity.class)
                .putExtra("group_msg", (android.os.Parcelable) GroupDataHelper.toWMGroupMsg(context, limited)).putExtra("type", 3);
        Activity prompt = Robolectric.buildActivity(MsgPromptActivity.class, intent).setup().get();
        View read = prompt.findViewById(R.id.btn_tip_read);
        assertEquals(View.VISIBLE, read.getVisibility());
        // Clicking read must start FixDetailActivity with a non-empty page list.
        read.performClick();
        Intent next = Shadows.shadowOf(prompt).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FixDetailActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(((List<?>) next.getSerializableExtra("page_list")).isEmpty());
    }

    // The timeline counts an unread time-limited message on its tab and keeps it until it is read.
    @Test
    public void timelineKeepsAnUnreadLimitedMessage() {
        Intent intent = new Intent(context, HomePageActivity.class).putExtra("group_id", groupId);
        Robolectric.buildActivity(HomePageActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.zone_tab_node).performClick();
        idleUntil(new Check() { public boolean ok() {
            GroupMember self = GroupMemberCache.getInstance(context).findSelfInGroup(groupId);
            return !self.getRefreshEnterTime().equals(self.getEnterGroupTime()); } });
        call(HTTP_REQUEST.NODE_BUILD, "group_list", groupId, "live_time", 10, "json", "{\"content\":\"gone soon\"}");
        sync();
        // A second home page is built after the sync, so its tab loads the new message.
        final View zone = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentByTag("home").getView();
        zone.findViewById(R.id.zone_tab_node).performClick();
        final TextView badge = (TextView) zone.findViewById(R.id.zone_node_unread);
        idleUntil(new Check() { public boolean ok() { return badge.getVisibility() == View.VISIBLE; } });
        // The badge counts the one unread limited message while the space holds two messages.
        assertEquals("1", badge.getText().toString());
        assertEquals(2, GroupMsgManager.getInstance(context).listByGroup(groupId, 0L).size());
    }

    private interface Check { boolean ok(); }

    /**
     * Runs the main looper 20 times, yielding between runs so other threads can post their
     * results.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    /**
     * Runs the looper until the check holds or 10 s pass, yielding rather than sleeping, then
     * asserts once more so a late success still passes.
     */
    private static void idleUntil(Check check) {
        for (long end = System.currentTimeMillis() + 10000; !check.ok() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue("not reached", check.ok());
    }

    private static void waitFor(final boolean[] flag) {
        idleUntil(new Check() { public boolean ok() { return flag[0]; } });
    }

    private static JsonWrapper data(JSONObject reply) {
        return new JsonWrapper(reply).getData();
    }

    /**
     * Turns alternating key and value arguments into Params; ("group_name", "Ours") puts one pair.
     * An error also sets done, so a failed request ends the wait at once and the assertion names
     * the request instead of timing out.
     */
    private static JSONObject call(HTTP_REQUEST request, Object... kv) {
        Params params = new Params();
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        final JSONObject[] reply = {null};
        final boolean[] done = {false};
        request.execute(params, new EmptyResponseCallback() {
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; done[0] = true; }
            @Override public void onError(int status, String msg) { done[0] = true; }
        });
        waitFor(done);
        assertNotNull(request + " failed", reply[0]);
        return reply[0];
    }
}
