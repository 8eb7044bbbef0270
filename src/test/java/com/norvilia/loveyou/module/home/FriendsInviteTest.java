package com.norvilia.loveyou.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Friends, search, invites and the empty zone (H8-H11), against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsInviteTest extends SettingsTestBase {

    /** Pulls the user's changes from the server into the database, as the home page does on resume. */
    private void sync() throws Exception {
        boolean[] synced = {false};
        UploadStateNotifier.getInstance().addListener(this, changed -> synced[0] = true);
        Robolectric.setupService(UploadCheckService.class).checkServerUpdate();
        waitUntil("synced", () -> synced[0]);
    }

    // H8: the two steps send the request with its message; the friend receives it and sets a remark.
    @Test
    public void friendRequestInTwoStepsReachesTheFriend() throws Exception {
        UserInfo friend = register("13700000001", "pw1");
        UserInfo me = register("13700000002", "pw2");
        Intent open = new Intent(app, FriendAddStep1Activity.class)
                .putExtra("uid", friend.getUid()).putExtra("avatar", friend.photo).putExtra("name", "Bo");
        FriendAddStep1Activity step1 = Robolectric.buildActivity(FriendAddStep1Activity.class, open).setup().get();
        ((EditText) step1.findViewById(R.id.input_message)).setText("Al here");
        step1.findViewById(R.id.finish).performClick();
        Intent next = started(FriendAddStep2Activity.class);
        FriendAddStep2Activity step2 = Robolectric.buildActivity(FriendAddStep2Activity.class, next).setup().get();
        ((EditText) step2.findViewById(R.id.input_message)).setText("Al+Bo");
        step2.findViewById(R.id.finish).performClick();
        Intent[] home = {null};
        waitUntil("space opened", () -> (home[0] = started(HomePageActivity.class)) != null);
        String groupId = home[0].getStringExtra("group_id");

        register("13700000001", "pw1");
        sync();
        GroupMember mine = GroupMemberCache.getInstance(app).findSelfInGroup(groupId);
        assertEquals("Al here", mine.getRequestMessage());
        Intent confirm = new Intent(app, SendConfirmMsgActivity.class).putExtra("groupId", groupId).putExtra("requestMessage", "Al here");
        SendConfirmMsgActivity remark = Robolectric.buildActivity(SendConfirmMsgActivity.class, confirm).setup().get();
        assertEquals("Al here", ((EditText) remark.findViewById(R.id.input_message)).getText().toString());
        remark.findViewById(R.id.finish).performClick();
        waitUntil("remark saved", remark::isFinishing);
        assertEquals("Al here", GroupMemberCache.getInstance(app).findMember(groupId, me.getUid()).getRemark());
    }

    /** Types the keyword, taps search and waits for the result rows; returns the first row's view. */
    private View search(SearchActivity screen, String keyword) throws Exception {
        ((EditText) screen.findViewById(R.id.input_search)).setText(keyword);
        screen.findViewById(R.id.button).performClick();
        ListView list = screen.findViewById(R.id.result_list);
        waitUntil("results shown", () -> screen.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE
                && list.getAdapter().getCount() > 0);
        return list.getAdapter().getView(0, null, list);
    }

    // H9: a friend found by mobile is listed with "add", which opens the first step of adding.
    @Test
    public void searchFindsAFriendToAdd() throws Exception {
        UserInfo friend = register("13700000011", "pw11");
        register("13700000012", "pw12");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View row = search(screen, "13700000011");
        assertEquals("搜索到的好友", ((TextView) screen.findViewById(R.id.result_header)).getText().toString());
        assertEquals(friend.nickName, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("添加", ((TextView) row.findViewById(R.id.button)).getText().toString());
        row.findViewById(R.id.button).performClick();
        assertEquals(friend.getUid(), started(FriendAddStep1Activity.class).getStringExtra("uid"));
    }

    // A space found by id is joined; its creator, now sharing that space, can still get a new two-person space.
    @Test
    public void searchJoinsASpaceThenStartsANewOneWithItsCreator() throws Exception {
        UserInfo owner = register("13700000021", "pw21");
        String groupId = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Den", "max_group_person_num", "3")).getString("groupId");
        register("13700000022", "pw22");
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(screen, groupId).findViewById(R.id.button).performClick();
        waitUntil("joined", screen::isFinishing);
        assertNotNull(GroupMemberCache.getInstance(app).findSelfInGroup(groupId));

        screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View row = search(screen, "13700000021");
        assertEquals("查看", ((TextView) row.findViewById(R.id.button)).getText().toString());
        row.findViewById(R.id.button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.build_two_person_space).performClick();
        Intent add = started(FriendAddStep1Activity.class);
        assertNotNull("friend add opened", add);
        assertEquals(owner.getUid(), add.getStringExtra("uid"));
    }
}
