/*
 * Drives the friend, search and invite screens end to end against a test server, with several
 * users who are registered and switched between within each test. Each test first sets up users
 * and spaces through direct server calls and the base class's `register`, `call` and `data`
 * helpers. It then builds the screens with Robolectric, taps their views and follows the started
 * intents into the next screen. Server work finishes on other threads, so every step that waits on
 * it polls with `waitUntil` instead of asserting at once. `sync` brings the database up to date
 * whenever a test reads spaces or members from the caches.
 */
package com.norvilia.loveyou.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.module.common.SchemeDispatchActivity;
import com.norvilia.loveyou.module.group.zone.invite.InviteResultDialog;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.group.FriendAddStep1Activity;
import com.norvilia.loveyou.module.group.FriendAddStep2Activity;
import com.norvilia.loveyou.module.group.SendConfirmMsgActivity;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.module.setting.SearchActivity;
import com.norvilia.loveyou.module.setting.SettingsTestBase;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.module.zone.ZoneEmptyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Friends, search, invites and the empty zone, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsInviteTest extends SettingsTestBase {

    /** Pulls the user's changes from the server into the database, as the home page does on resume. */
    private void sync() throws Exception {
        // A one-element array, so the listener lambda can write the flag that the polling
        // condition reads.
        boolean[] synced = {false};
        // The listener is registered under this test instance; any state change it reports counts
        // as the sync being done.
        UploadStateNotifier.getInstance().addListener(this, changed -> synced[0] = true);
        // The sync is started directly on a service built by Robolectric rather than through the
        // home page.
        Robolectric.setupService(UploadCheckService.class).checkServerUpdate();
        waitUntil("synced", () -> synced[0]);
    }

    // The two steps send the request with its message; the friend receives it and sets a remark.
    @Test
    public void friendRequestInTwoStepsReachesTheFriend() throws Exception {
        // The friend is registered first and the sender second, so the sender is the session user
        // for both steps of the request.
        UserInfo friend = register("13700000001", "pw1");
        UserInfo me = register("13700000002", "pw2");
        Intent open = new Intent(app, FriendAddStep1Activity.class)
                .putExtra("uid", friend.getUid()).putExtra("avatar", friend.photo).putExtra("name", "Bo");
        // The step-1 screen gets the friend's uid, photo and a display name through its intent
        // extras.
        FriendAddStep1Activity step1 = Robolectric.buildActivity(FriendAddStep1Activity.class, open).setup().get();
        ((EditText) step1.findViewById(R.id.input_message)).setText("Al here");
        // Finishing step 1 should start step 2; `started` returns that intent, and the next line
        // builds the screen from it.
        step1.findViewById(R.id.finish).performClick();
        Intent next = started(FriendAddStep2Activity.class);
        FriendAddStep2Activity step2 = Robolectric.buildActivity(FriendAddStep2Activity.class, next).setup().get();
        ((EditText) step2.findViewById(R.id.input_message)).setText("Al+Bo");
        step2.findViewById(R.id.finish).performClick();
        // An array again, because the assignment inside the waiting lambda has to be visible
        // outside it.
        Intent[] home = {null};
        // The condition both stores the intent and tests it, so the loop ends with the opened
        // space's intent kept.
        waitUntil("space opened", () -> (home[0] = started(HomePageActivity.class)) != null);
        // The id of the space the request created is read back from the home intent and used for
        // every later check.
        String groupId = home[0].getStringExtra("group_id");

        // The friend's mobile and password are registered again, and the lookups that follow find
        // the request from the friend's side of the group.
        register("13700000001", "pw1");
        sync();
        // `findSelfInGroup` returns the friend's membership row, which carries the step-1 message.
        GroupMember mine = GroupMemberCache.getInstance(app).findSelfInGroup(groupId);
        assertEquals("Al here", mine.getRequestMessage());
        // The step-2 text became the space's name, as the stored group shows.
        assertEquals("Al+Bo", GroupCache.getInstance(app).findByGroupId(groupId).getGroupName());
        // The remark screen is opened with the request message as its starting text, which the
        // next assertion checks.
        Intent confirm = new Intent(app, SendConfirmMsgActivity.class).putExtra("groupId", groupId).putExtra("requestMessage", "Al here");
        SendConfirmMsgActivity remark = Robolectric.buildActivity(SendConfirmMsgActivity.class, confirm).setup().get();
        assertEquals("Al here", ((EditText) remark.findViewById(R.id.input_message)).getText().toString());
        remark.findViewById(R.id.finish).performClick();
        // The remark counts as saved once the screen finishes itself, so the test waits for that
        // before reading the cache.
        waitUntil("remark saved", remark::isFinishing);
        // The remark is stored on the sender's membership, looked up by the sender's uid.
        assertEquals("Al here", GroupMemberCache.getInstance(app).findMember(groupId, me.getUid()).getRemark());
    }

    /** Types the keyword, taps search and waits for the result rows; returns the first row's view. */
    private View search(SearchActivity screen, String keyword) throws Exception {
        ((EditText) screen.findViewById(R.id.input_search)).setText(keyword);
        // The search works in the background; the list is read only after the result layout is
        // visible and holds at least one row.
        screen.findViewById(R.id.button).performClick();
        ListView list = screen.findViewById(R.id.result_list);
        waitUntil("results shown", () -> screen.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE
                && list.getAdapter().getCount() > 0);
        // The row is built fresh from the adapter with no recycled view, so its button carries the
        // adapter's click handling.
        return list.getAdapter().getView(0, null, list);
    }

    // A friend found by mobile is listed with "add", which opens the first step of adding.
    @Test
    public void searchFindsAFriendToAdd() throws Exception {
        // The second user registered becomes the searcher, who looks for the first user's mobile.
        UserInfo friend = register("13700000011", "pw11");
        register("13700000012", "pw12");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View row = search(screen, "13700000011");
        assertEquals("搜索到的好友", ((TextView) screen.findViewById(R.id.result_header)).getText().toString());
        assertEquals(friend.nickName, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("添加", ((TextView) row.findViewById(R.id.button)).getText().toString());
        row.findViewById(R.id.button).performClick();
        // Tapping "add" on the row starts step 1 for the found user's uid.
        assertEquals(friend.getUid(), started(FriendAddStep1Activity.class).getStringExtra("uid"));
    }

    // A space found by id is joined; its creator, now sharing that space, is offered that space or a new two-person one.
    @Test
    public void searchJoinsASpaceThenOffersSpacesWithItsCreator() throws Exception {
        UserInfo owner = register("13700000021", "pw21");
        // The owner builds a space with a member limit of 3 and keeps its id, which later serves
        // as the search keyword.
        String groupId = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Den", "max_group_person_num", "3")).getString("groupId");
        register("13700000022", "pw22");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Tapping the first result's button joins the space, and the search screen then finishes.
        search(screen, groupId).findViewById(R.id.button).performClick();
        waitUntil("joined", screen::isFinishing);
        assertNotNull(GroupMemberCache.getInstance(app).findSelfInGroup(groupId));

        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A fresh search screen looks up the owner by mobile; now that the two users share a
        // space, the row's button reads "查看" instead of "添加".
        View row = search(screen, "13700000021");
        assertEquals("查看", ((TextView) row.findViewById(R.id.button)).getText().toString());
        row.findViewById(R.id.button).performClick();
        // Each tap on the row opens a dialog. `getLatestDialog` returns the one just opened, so
        // the two taps can pick different choices.
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_exist_space).performClick();
        assertEquals(groupId, started(HomePageActivity.class).getStringExtra("group_id"));
        row.findViewById(R.id.button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.build_two_person_space).performClick();
        Intent add = started(FriendAddStep1Activity.class);
        assertNotNull("friend add opened", add);
        assertEquals(owner.getUid(), add.getStringExtra("uid"));
    }

    // A member who finds their own full two-person space is switched to it.
    @Test
    public void searchOfOwnFullSpaceSwitchesToIt() throws Exception {
        register("13700000061", "pw61");
        // No member limit is passed here. The next user joins with the group id as the invite
        // code, so both users are members when the search runs.
        String groupId = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Pair")).getString("groupId");
        register("13700000062", "pw62");
        call(HTTP_REQUEST.GROUP_JOIN_BY_CODE, "invite_code", groupId);
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(screen, groupId).findViewById(R.id.button).performClick();
        // The finish is checked straight after the tap with no waiting, so the switch has to
        // happen within the click itself.
        assertTrue(screen.isFinishing());
    }

    /** What a browser shows for the address, redirects followed. */
    private static String browse(String url) throws Exception {
        // The page is read whole and decoded as UTF-8 text, so its links can be searched with a
        // regex.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // The owner copies the short invite link from the zone; the partner follows it into the app and joins.
    @Test
    public void partnerJoinsByTheCopiedInviteLink() throws Exception {
        // The owner builds the space and syncs, so the home page can show it from the database.
        register("13700000031", "pw31");
        String groupId = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Nest")).getString("groupId");
        sync();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(app, HomePageActivity.class).putExtra("group_id", groupId)).setup().get();
        // The avatar is tapped only once it has a click listener; a tap before the zone is bound
        // would do nothing.
        waitUntil("zone shown", () -> home.findViewById(R.id.avatar_left) != null && home.findViewById(R.id.avatar_left).hasOnClickListeners());
        home.findViewById(R.id.avatar_left).performClick();
        // The invite menu is the latest popup window shown by the app.
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.invite_by_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying may finish after the click, so the clipboard is polled for a clip.
        waitUntil("link copied", clipboard::hasPrimaryClip);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        Matcher open = Pattern.compile("haoyunicm://[^\"]+").matcher(browse(copied.substring(copied.lastIndexOf(' ') + 1)));
        assertTrue("invite page links to the app", open.find());

        register("13700000032", "pw32");
        // The partner opens the app link as a view intent. The dispatch screen is expected to
        // start the home page, whose intent the next line picks up.
        Robolectric.buildActivity(SchemeDispatchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(open.group()))).setup();
        HomePageActivity partner = Robolectric.buildActivity(HomePageActivity.class, started(HomePageActivity.class)).setup().get();
        // The join result arrives as an `InviteResultDialog`, which is awaited before its title is
        // read.
        waitUntil("result shown", () -> ShadowDialog.getLatestDialog() instanceof InviteResultDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("加入空间成功", ((TextView) result.findViewById(R.id.dialog_title)).getText().toString());
        result.findViewById(R.id.dialog_sure).performClick();
        // Confirming the dialog makes the joined space the session's current one.
        waitUntil("the space opened", () -> groupId.equals(UserSession.getCurrentGroupId()));
        // The partner's own membership row in the space is expected to have status 1.
        assertEquals(1, GroupMemberCache.getInstance(partner).findSelfInGroup(groupId).getUserStatus().intValue());
    }

    // A link with only a code joins by code; the dialog reports the join.
    @Test
    public void codeOnlyInviteLinkJoins() throws Exception {
        register("13700000051", "pw51");
        String groupId = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Loft")).getString("groupId");
        register("13700000052", "pw52");
        // The home page is given only an invite code, the group id, with the invite flag set and
        // no link.
        Robolectric.buildActivity(HomePageActivity.class, new Intent(app, HomePageActivity.class)
                .putExtra("receipt_invite", true).putExtra("invite_code", groupId)).setup();
        waitUntil("result shown", () -> ShadowDialog.getLatestDialog() instanceof InviteResultDialog);
        assertEquals("加入空间成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    // With its only space hidden and the safebox locked, home shows the empty zone, whose bar opens the space list.
    @Test
    public void lockedHiddenSpaceLeavesTheEmptyZone() throws Exception {
        register("13700000041", "pw41");
        String groupId = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Attic")).getString("groupId");
        // The space is hidden on the server with `hide_status` 1 before the sync, so the database
        // stores it as hidden.
        call(HTTP_REQUEST.GROUP_HIDE, "group_id", groupId, "hide_status", 1);
        sync();
        // The safebox is locked locally after the sync, and the home page reads that state when it
        // starts.
        UserSession.setLockSafebox(true);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        Intent[] empty = {null};
        // With no visible space, the home page starts a new home intent for the empty zone, which
        // is captured here.
        waitUntil("empty zone asked for", () -> (empty[0] = started(HomePageActivity.class)) != null);
        // That intent is delivered to the same activity through `newIntent`, rather than by
        // building a second home page.
        home.newIntent(empty[0]);
        Fragment[] zone = {null};
        // The empty zone is found by its fragment tag and counts only once its view exists, since
        // the view is clicked next.
        waitUntil("empty zone shown", () -> (zone[0] = home.get().getSupportFragmentManager().findFragmentByTag("empty")) != null
                && zone[0].getView() != null);
        assertTrue(zone[0] instanceof ZoneEmptyFragment);
        // No space is current while the empty zone is shown.
        assertEquals("", UserSession.getCurrentGroupId());
        zone[0].getView().findViewById(R.id.action_zone).performClick();
        // The tap opens the space list, shown by its right-hand container becoming visible.
        waitUntil("space list open", () -> home.get().findViewById(R.id.right_fragment_container).getVisibility() == View.VISIBLE);
    }
}
