/*
 * Checks the home page for a user who owns two spaces, against a test server that is started once
 * for the class. The single test signs the user in through the server's code, password and login
 * requests, builds both spaces, and runs an update sync so the database holds them. It then opens
 * the home page on one space, checks the fragments and the space list, and taps each space's row
 * to switch spaces. The private helpers pump Robolectric's main looper while server replies arrive
 * on other threads: `call` turns a request into a blocking call, and `waitFor` polls a one-element
 * flag with a 10-second limit.
 */
package com.norvilia.loveyou.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import com.dalriria.leankit.core.LeanIM;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.home.adapter.GroupMenuListView;
import com.norvilia.loveyou.module.home.adapter.model.GroupMenuType;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home shell and its space list, for a user with two spaces on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Shared by every test in the class; tests reach it through `getBaseUrl` and read the codes it
     * issues with `lastCode`.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server after all tests in the class have run.
        server.stop();
    }

    // The shell places the zone and both menus; the space list holds the user's space, which is the
    // one selected.
    @Test
    public void homeShowsTheZoneAndTheSpaceList() {
        Context context = RuntimeEnvironment.getApplication();
        // Requests go to the test server from here on.
        Api.setServer(server.getBaseUrl());
        // When the app binds `UploadCheckService`, Robolectric hands back this service's binder,
        // so the home page's binding succeeds without a real service.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, UploadCheckService.class), Robolectric.setupService(UploadCheckService.class).onBind(null));
        String mobile = "13500000001";
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", mobile, "nation_code", "86");
        // The code issued by the previous request is read back from the server and verified before
        // the password can be set.
        call(HTTP_REQUEST.CODE_VERIFY, "mobile", mobile, "code", server.lastCode(mobile));
        call(HTTP_REQUEST.PSW_UPDATE, "mobile", mobile, "password", RequestSigner.md5("a"), "nation_code", "86");
        // The password is sent as the MD5 of "a", the same form in which it was set.
        JSONObject login = call(HTTP_REQUEST.USER_LOGIN, "mobile", mobile, "password", RequestSigner.md5("a"), "nation_code", "86");
        // The login reply is parsed into the session's user, which every later request acts as.
        UserSession.saveUserInfo(ResponseParser.parseUserInfo(login.toString()));
        // Two spaces are built. The first is opened, and both are switched to below.
        String groupId = new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Ours")).getData().getString("groupId");
        String other = new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Other")).getData().getString("groupId");
        final boolean[] synced = {false};
        // Any state report from the sync sets the flag that `waitFor` polls.
        UploadStateNotifier.getInstance().addListener(this, new UploadStateNotifier.StateListener() {
            @Override public void onStateChanged(boolean changed) { synced[0] = true; }
        });
        Robolectric.setupService(UploadCheckService.class).checkServerUpdate();
        waitFor(synced);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(context, HomePageActivity.class).putExtra("group_id", groupId)).setup().get();
        // Runs the looper a fixed 20 rounds to let the shell place its fragments before they are
        // looked up.
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("left"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("right"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("home"));
        // The user logged in after the app start, so the home page opens the chat session.
        assertEquals(UserSession.getUserId(), LeanIM.getInstance().selfUid());

        ListAdapter spaces = ((GroupMenuListView) home.findViewById(R.id.friends_list)).getAdapter();
        boolean space = false;
        // Rows that are not `GroupMenuType`, such as headers, are skipped. The flag is set if any
        // space row carries the opened space's id.
        for (int i = 0; i < spaces.getCount(); i++) {
            Object item = spaces.getItem(i);
            if (!(item instanceof GroupMenuType)) continue;
            GroupMenuType row = (GroupMenuType) item;
            space |= groupId.equals(row.groupId);
        }
        assertTrue("the user's space", space);
        assertEquals(groupId, UserSession.getCurrentGroupId());

        // With the right menu open, a tap on one row and then another redraws the shown list each time.
        GroupMenuListView list = home.findViewById(R.id.friends_list);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the start's own menu close
        // The first pass selects the opened space again and the second switches to the other
        // space; each must become the session's current space.
        for (String id : new String[] {groupId, other}) {
            // The menu is reopened each pass, and given time to settle, so its rows are laid out
            // before they are tapped.
            home.openRightMenu();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // Only rows on screen have child views. Child i maps to adapter position first visible
            // + i; with the first visible at 2, child 0 is item 2.
            for (int i = 0; i < list.getChildCount(); i++) {
                Object item = spaces.getItem(list.getFirstVisiblePosition() + i);
                if (item instanceof GroupMenuType && id.equals(((GroupMenuType) item).groupId))
                    list.getChildAt(i).findViewById(R.id.frame_dark_view).performClick();
            }
            // After the tap the looper gets time to run the switch before the current space is
            // checked.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(id, UserSession.getCurrentGroupId());
        }
    }

    private static void idle() {
        // A fixed count of looper passes with no condition; the yield gives other threads a chance
        // between passes.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    private static void waitFor(boolean[] flag) {
        // Polls until the flag is set or 10000 ms have passed, pumping the looper so callbacks
        // posted to the main thread can run.
        for (long end = System.currentTimeMillis() + 10000; !flag[0] && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        // On timeout the assertion fails with "not reached".
        assertTrue("not reached", flag[0]);
    }

    private static JSONObject call(HTTP_REQUEST request, Object... kv) {
        Params params = new Params();
        // Arguments come as key, value pairs. Keys must be strings, and an odd count throws on the
        // missing value.
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        final JSONObject[] reply = {null};
        final boolean[] done = {false};
        request.execute(params, new EmptyResponseCallback() {
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; done[0] = true; }
            // An error only ends the wait; the null reply then fails the assertion below, naming
            // the request.
            @Override public void onError(int status, String msg) { done[0] = true; }
        });
        waitFor(done);
        assertNotNull(request + " failed", reply[0]);
        return reply[0];
    }
}
