/*
 * Robolectric tests that drive settings screens end to end: logout, nickname and password changes,
 * font choice, the number lock and its failure limit, the feedback form, binding and unbinding QQ,
 * and sharing a node to another space. Most tests first register a user on the local server, then
 * click real views and follow started activities through started. They confirm the effect in
 * UserSession, a local cache or a fresh server call. Screens that finish after a server reply are
 * awaited with isFinishing.
 */
package com.norvilia.loveyou.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.module.lockscreen.number.Key12View;
import com.norvilia.loveyou.module.lockscreen.number.LockScreen;
import com.norvilia.loveyou.module.lockscreen.number.LockSettingActivity;
import com.norvilia.loveyou.module.login.LoginActivity;
import com.norvilia.loveyou.utils.StringUtils;

import android.support.v4.app.Fragment;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.cache.ThirdAccountCache;
import com.norvilia.loveyou.handler.IncrementHandler;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.utils.ResultArray;
import com.norvilia.loveyou.module.setting.bind.BindSuccessActivity;
import com.norvilia.loveyou.module.setting.bind.RemoveBindActivity;
import com.norvilia.loveyou.module.share.EmptyShareActivity;
import com.norvilia.loveyou.module.share.ShareReceiverActivity;
import com.norvilia.loveyou.module.share.adapter.Receiver;
import com.tencent.tauth.Tencent;
import org.json.JSONObject;
import org.robolectric.Shadows;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings jobs and sharing from their screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends SettingsTestBase {

    /**
     * Feeds the digits to the keypad one key at a time.
     */
    private static void type(Key12View keys, String digits) {
        for (char c : digits.toCharArray()) keys.notifyKey(c);
    }

    @Test
    public void logoutFromSettingsClearsSessionAndOpensLogin() throws Exception {
        register("13900000001", "secret1");
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_logout).performClick();
        // Logout first asks for confirmation; the latest dialog's sure button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        waitUntil("login opened", () -> started(LoginActivity.class) != null);
        // After logout no user id may remain in the session.
        assertTrue(StringUtils.isEmptyOrNull(UserSession.getUserId()));
    }

    @Test
    public void nicknameIsSavedOnServerAndSession() throws Exception {
        register("13900000002", "secret2");
        // The screen expects the current nickname under origin_nickname.
        Intent intent = new Intent(app, ModifyNameActivity.class).putExtra("origin_nickname", UserSession.getNickName());
        ModifyNameActivity screen = Robolectric.buildActivity(ModifyNameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.modify_nickname)).setText("小明");
        screen.findViewById(R.id.action_text_menu).performClick();
        // Finishing is the signal that the save is done; the session and result code are checked
        // only after it.
        waitUntil("saved", screen::isFinishing);
        assertEquals("小明", UserSession.getNickName());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
    }

    @Test
    public void passwordChangeTakesEffectOnServer() throws Exception {
        register("13900000003", "secret3");
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.modify_old_password)).setText("secret3");
        ((EditText) screen.findViewById(R.id.modify_new_password)).setText("newpass3");
        screen.findViewById(R.id.action_text_menu).performClick();
        waitUntil("changed", screen::isFinishing);
        // A fresh login with the new password, hashed with RequestSigner.md5 as every login here
        // is, must return a token.
        assertNotNull(data(call(HTTP_REQUEST.USER_LOGIN, "mobile", "13900000003",
                "password", RequestSigner.md5("newpass3"), "nation_code", "86")).getString("userToken"));
    }

    @Test
    public void pickedFontIsKept() {
        ModifyFontActivity screen = Robolectric.buildActivity(ModifyFontActivity.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // The adapter counts header views among its positions, so headerCount + 1 is the second
        // font row; clicking it must store that font's path in the session.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).performClick();
        assertEquals("fonts/hkyt_w3.ttf", UserSession.getSystemFontName());
    }

    @Test
    public void numberLockIsSetFromTheLockList() {
        LockListActivity locks = Robolectric.buildActivity(LockListActivity.class).setup().get();
        // Choosing lock type 1 must start LockSettingActivity, which is then built from that same
        // intent so its extras carry over.
        locks.onLockTypeSelected(1);
        Intent intent = started(LockSettingActivity.class);
        LockSettingActivity setting = Robolectric.buildActivity(LockSettingActivity.class, intent).setup().get();
        Key12View keys = setting.findViewById(R.id.key12view);
        // The same four digits are typed twice; the checks follow at once, so finishing and saving
        // happen during the key presses.
        type(keys, "2580");
        type(keys, "2580");
        assertTrue(setting.isFinishing());
        assertEquals(1, UserSession.getLockType());
        assertEquals("2580", UserSession.getLockPassword());
    }

    @Test
    public void fifthWrongCodeOnTheGateLogsOut() throws Exception {
        register("13900000005", "secret5");
        UserSession.setLockType(1);
        UserSession.setLockPassword("1111");
        LockScreen gate = Robolectric.buildActivity(LockScreen.class).setup().get();
        Key12View keys = gate.findViewById(R.id.key12view);
        // Four wrong codes must leave a message with "1次"; the fifth wrong code must start login
        // and reset the lock type to 0.
        for (int i = 0; i < 4; i++) type(keys, "2222");
        assertTrue(((TextView) gate.findViewById(R.id.lock_message)).getText().toString().contains("1次"));
        type(keys, "2222");
        assertNotNull(started(LoginActivity.class));
        assertEquals(0, UserSession.getLockType());
    }

    @Test
    public void feedbackScreenHandsTheUserToTheFeedbackForm() throws Exception {
        UserInfo me = register("13900000006", "secret6");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Fragment form = screen.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The feedback fragment must receive the registered user's uid as an argument.
        assertEquals(me.getUid(), form.getArguments().getString("uid"));
    }

    @Test
    public void qqIsBoundThenUnboundWithThePassword() throws Exception {
        register("13900000007", "secret7");
        // The QQ login answer and profile are set before the click; open id oq7 is what the final
        // lookup uses.
        Tencent.answerLogin(new JSONObject().put("openid", "oq7").put("access_token", "t7").put("expires_in", "3600"),
                new JSONObject().put("nickname", "q7"));
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_qq).performClick();
        // Binding counts as done once a third-party account with login type 3 is cached.
        waitUntil("bound", () -> ThirdAccountCache.getInstance(app).findByLoginType(3) != null);
        // A second click on the now bound row leads to BindSuccessActivity; each following screen
        // is built from the intent the previous one started.
        settings.findViewById(R.id.setting_qq).performClick();
        BindSuccessActivity bound = Robolectric.buildActivity(BindSuccessActivity.class, started(BindSuccessActivity.class)).setup().get();
        bound.findViewById(R.id.unbind_button).performClick();
        RemoveBindActivity remove = Robolectric.buildActivity(RemoveBindActivity.class, started(RemoveBindActivity.class)).setup().get();
        ((EditText) remove.findViewById(R.id.user_password)).setText("secret7");
        // Unbinding is submitted with the account password typed above.
        remove.findViewById(R.id.action_text_menu).performClick();
        waitUntil("unbound", remove::isFinishing);
        // findByLoginType matches only status below 90, so the unbound account is looked up by its open id.
        assertEquals(99, ThirdAccountCache.getInstance(app).findByOpenId("oq7").getStatus().intValue());
    }

    @Test
    public void nodeIsSharedToAChosenSpace() throws Exception {
        register("13900000009", "secret9");
        // Two spaces are built and the node goes only to the first, so finding a message for it in
        // the second proves the share.
        String home = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Ours")).getString("groupId");
        String other = data(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Other")).getString("groupId");
        String nodeId = data(call(HTTP_REQUEST.NODE_BUILD, "group_list", home, "json", "{\"content\":\"share me\"}"))
                .getArray("nodes").getItem(0).getString("nodeId");
        // The server's increment is applied locally with a no-op callback, so the node and both
        // groups exist in the local caches the share reads.
        new IncrementHandler(app).syncFromServer(call(HTTP_REQUEST.INCREMENT_UPDATE).toString(), date -> { });
        WMNode node = new WMNode();
        node.nodeId = nodeId;
        // The share needs both the server node id and the local native id.
        node.native_id = NodeManager.getInstance(app).findByNodeId(nodeId).getNative_id();
        ArrayList<WMNode> nodes = new ArrayList<>(Collections.singletonList(node));
        EmptyShareActivity share = Robolectric.buildActivity(EmptyShareActivity.class,
                new Intent().putParcelableArrayListExtra("nodes", nodes)).setup().get();
        Receiver receiver = new Receiver();
        receiver.addGroup(GroupCache.getInstance(app).findByGroupId(other));
        // The receiver pick is answered as if ShareReceiverActivity returned RESULT_OK with a
        // Receiver holding the second space; the started intent ties the result to its request.
        Shadows.shadowOf(share).receiveResult(started(ShareReceiverActivity.class), Activity.RESULT_OK, new Intent().putExtra("receiver", receiver));
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.txt1);
        // The progress dialog's txt1 reading "发送完成" marks the send as finished.
        waitUntil("sent", () -> "发送完成".equals(status.getText().toString()));
        ResultArray msgs = data(call(HTTP_REQUEST.INCREMENT_UPDATE)).getArray("groupMsgs");
        boolean sharedThere = false;
        // Any group message in the second space counts; the loop ORs over all of them.
        for (int i = 0; i < msgs.length(); i++) sharedThere |= other.equals(msgs.getItem(i).getString("groupId"));
        assertTrue(sharedThere);
    }
}
