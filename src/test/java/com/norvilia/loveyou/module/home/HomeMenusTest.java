package com.norvilia.loveyou.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.group.SendConfirmMsgActivity;
import com.norvilia.loveyou.module.group.setting.GroupSettingActivity;
import com.norvilia.loveyou.module.home.adapter.model.GroupMenuType;
import com.norvilia.loveyou.module.setting.AppSettingActivity;
import com.norvilia.loveyou.module.setting.LockListActivity;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.ui.view.SwitchView;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The side menus' jobs (H2, H4-H7) from the home screen, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Api.setServer(server.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadCheckService.class),
                Robolectric.setupService(UploadCheckService.class).onBind(null));
    }

    // H2: the left menu shows the user's nick; its rows open the lock list and the settings hub.
    @Test
    public void personMenuShowsTheNickAndOpensSettings() throws Exception {
        login("13500000101");
        UserSession.setNickName("Ann");
        HomePageActivity home = home(null);
        assertEquals("Ann", ((TextView) home.findViewById(R.id.left_menu_nickname)).getText().toString());
        home.findViewById(R.id.pwd_lock_layout).performClick();
        assertNotNull(started(home, LockListActivity.class));
        home.findViewById(R.id.account_setting_layout).performClick();
        assertNotNull(started(home, AppSettingActivity.class));
    }

    // H4: two join requests wait in the list; one is rejected, the other accepted and its sender given a remark.
    @Test
    public void joinRequestsAreRejectedOrAcceptedWithARemark() throws Exception {
        String b = login("13500000102").getUid();
        String a = login("13500000103").getUid();
        String invite = "[{\"friend_uid\":\"" + b + "\"}]";
        String kept = new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Ours", "user_json", invite,
                "request_message", "Al")).getData().getString("groupId");
        String refused = new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Theirs", "user_json", invite))
                .getData().getString("groupId");
        login("13500000102");
        HomePageActivity home = home(null);

        row(home, 2, refused).findViewById(R.id.btn_delete).performClick();
        until(() -> row(home, 2, refused) == null);
        row(home, 2, kept).findViewById(R.id.btn_accept).performClick();
        SendConfirmMsgActivity remark = Robolectric.buildActivity(SendConfirmMsgActivity.class,
                started(home, SendConfirmMsgActivity.class)).setup().get();
        assertEquals("Al", ((TextView) remark.findViewById(R.id.input_message)).getText().toString());
        ((TextView) remark.findViewById(R.id.input_message)).setText("Alan");
        remark.findViewById(R.id.finish).performClick();
        until(remark::isFinishing);

        JSONObject space = call(HTTP_REQUEST.GROUP_RETRIEVE, "group_id", kept).getJSONObject("data");
        for (int i = 0; i < space.getJSONArray("users").length(); i++) {
            JSONObject user = space.getJSONArray("users").getJSONObject(i);
            if (user.getString("uid").equals(a)) assertEquals("Alan", user.getString("remark"));
            if (user.getString("uid").equals(b)) assertEquals(1, user.getInt("userStatus"));
        }
        assertEquals(kept, UserSession.getCurrentGroupId());
    }

    // H5: a hidden space moves to the hidden section, its settings show it hidden; locked, the section opens
    // again with the bound mobile and password; unhidden, the space is back among the user's spaces.
    @Test
    public void hiddenSpaceIsLockedInTheSafeboxAndUnhidden() throws Exception {
        login("13500000104");
        String keep = newSpace("Keep");
        String secret = newSpace("Secret");
        HomePageActivity home = home(keep);

        row(home, 3, secret).findViewById(R.id.btn_hide).performClick();
        until(() -> row(home, 5, secret) != null);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class,
                new Intent().putExtra("group_id", secret)).setup().get();
        assertTrue(((SwitchView) settings.findViewById(R.id.setting_hide_switch).findViewById(R.id.item_switch)).isOpened());

        row(home, 4, null).performClick();
        until(() -> row(home, 6, null) != null && row(home, 5, secret) == null);
        row(home, 6, null).performClick();
        VerifySafeBoxActivity verify = Robolectric.buildActivity(VerifySafeBoxActivity.class,
                started(home, VerifySafeBoxActivity.class)).setup().get();
        ((TextView) verify.findViewById(R.id.user_phone)).setText("13500000104");
        ((TextView) verify.findViewById(R.id.user_password)).setText("secret1");
        verify.findViewById(R.id.open_safebox).performClick();
        until(() -> row(home, 5, secret) != null);

        row(home, 5, secret).findViewById(R.id.btn_cancel).performClick();
        until(() -> row(home, 3, secret) != null);
    }

    // ---- helpers

    private static UserInfo login(String mobile) throws Exception {
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", mobile, "nation_code", "86");
        call(HTTP_REQUEST.PSW_UPDATE, "mobile", mobile, "password", RequestSigner.md5("secret1"), "nation_code", "86",
                "code", server.lastCode(mobile));
        JSONObject reply = call(HTTP_REQUEST.USER_LOGIN, "mobile", mobile, "password", RequestSigner.md5("secret1"), "nation_code", "86");
        UserInfo info = ResponseParser.parseUserInfo(reply.toString());
        UserSession.saveUserInfo(info);
        return info;
    }

    private static String newSpace(String name) throws Exception {
        return new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", name)).getData().getString("groupId");
    }

    /** Pulls the server's changes into the database, as the app does at home. */
    private static void sync() throws Exception {
        boolean[] synced = {false};
        UploadStateNotifier.getInstance().addListener(synced, changed -> synced[0] = true);
        Robolectric.setupService(UploadCheckService.class).checkServerUpdate();
        until(() -> synced[0]);
    }

    private static HomePageActivity home(String groupId) throws Exception {
        sync();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class);
        if (groupId != null) intent.putExtra("group_id", groupId);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        until(() -> true);
        return home;
    }

    /** The row of the space list of that kind (and space, when given), built as the list builds it. */
    private static View row(Activity home, int type, String groupId) {
        ListView list = home.findViewById(R.id.friends_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            GroupMenuType item = (GroupMenuType) adapter.getItem(i);
            if (item != null && item.type == type && (groupId == null || groupId.equals(item.groupId))) return adapter.getView(i, null, list);
        }
        return null;
    }

    private static Intent started(Activity from, Class<?> cls) throws Exception {
        Intent[] seen = {null};
        until(() -> {
            for (Intent i; seen[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) seen[0] = i;
            }
            return seen[0] != null;
        });
        return seen[0];
    }

    private static void until(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (done.call()) return;
        }
        assertTrue("timed out", done.call());
    }

    private static JSONObject call(HTTP_REQUEST request, Object... kv) throws Exception {
        Params params = new Params();
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        JSONObject[] reply = {null};
        boolean[] done = {false};
        request.execute(params, new EmptyResponseCallback() {
            // onSuccess() runs before the reply is handed on: wait for the reply or the error.
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; done[0] = true; }
            @Override public void onError(int code, String msg) { done[0] = true; }
        });
        until(() -> done[0]);
        assertNotNull(request + " failed", reply[0]);
        return reply[0];
    }
}
