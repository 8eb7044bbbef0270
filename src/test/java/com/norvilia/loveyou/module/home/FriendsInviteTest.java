package com.norvilia.loveyou.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.group.FriendAddStep1Activity;
import com.norvilia.loveyou.module.group.FriendAddStep2Activity;
import com.norvilia.loveyou.module.group.SendConfirmMsgActivity;
import com.norvilia.loveyou.module.setting.SettingsTestBase;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
