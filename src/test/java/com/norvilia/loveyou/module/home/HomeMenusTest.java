/*
 * Exercises the home page's side menus against a test server started once for the class. `setUp`
 * clears the spaces left in the shared database and caches and binds the update service before
 * each test. Each test then signs a user in and builds spaces through `call`. `home` opens the
 * page with its space list showing, and the tests tap rows of the space list, which `row` and
 * `shown` build straight from the adapter by row type and space id. Screens started from the home
 * page or the settings are picked up with `started`, then built by Robolectric, with results fed
 * back through `receiveResult`. Server replies arrive on other threads, so every wait goes through
 * `until`, which pumps the main looper for up to 10 seconds.
 */
package com.norvilia.loveyou.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalriria.dblib.android.DaoSession;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.base.BaseApplication;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.module.common.WebViewActivity;
import com.norvilia.loveyou.module.group.SendConfirmMsgActivity;
import com.norvilia.loveyou.module.group.setting.GroupSettingActivity;
import com.norvilia.loveyou.module.group.setting.GroupSettingNameActivity;
import com.norvilia.loveyou.module.group.setting.GroupSettingVerifyPwdActivity;
import com.norvilia.loveyou.module.home.adapter.model.GroupMenuType;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.qrcode.scan.ScanActivity;
import com.norvilia.loveyou.module.setting.AppSettingActivity;
import com.norvilia.loveyou.module.setting.LockListActivity;
import com.norvilia.loveyou.module.setting.PersonSettingActivity;
import com.norvilia.loveyou.module.setting.SearchActivity;
import com.norvilia.loveyou.module.template.PictureTemplateActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The side menus' jobs from the home screen, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {

    /**
     * One server for the whole class, started before the first test and stopped after the last.
     */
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
        Application app = RuntimeEnvironment.getApplication();
        // Points requests at the test server before each test.
        Api.setServer(server.getBaseUrl());
        QiNiuManager.init(app); // the upload host follows the server setting
        // One database serves the whole test run: drop the spaces that earlier tests' users stored, as a logout would.
        DaoSession db = BaseApplication.getDaoSession(app);
        db.getGroupDao().deleteAll();
        db.getGroupMemberDao().deleteAll();
        // The two caches are emptied as well as the tables.
        GroupCache.getInstance(app).clearCache();
        GroupMemberCache.getInstance(app).clearCache();
        // When the app binds `UploadCheckService`, Robolectric returns this service's binder, so
        // the home page can bind without a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadCheckService.class),
                Robolectric.setupService(UploadCheckService.class).onBind(null));
    }

    // The left menu shows the user's nick, kept up to date; its rows open the profile, the lock list, the
    // help page and the settings hub.
    @Test
    public void personMenuShowsTheNickAndOpensSettings() throws Exception {
        login("13500000101");
        HomePageActivity home = home(null);
        TextView nick = home.findViewById(R.id.left_menu_nickname);
        assertEquals(UserSession.getNickName(), nick.getText().toString());
        // The nick is changed in the session and the self-update broadcast is sent; the left menu
        // text must follow it.
        UserSession.setNickName("Ann");
        home.sendBroadcast(new Intent("ACTION_SELF_UPDATE"));
        until(() -> "Ann".equals(nick.getText().toString()));

        home.findViewById(R.id.left_menu_avatar).performClick();
        // Each tap is matched by `started`, which drains started intents up to the first for the
        // given screen and drops any others.
        assertNotNull(started(home, PersonSettingActivity.class));
        home.findViewById(R.id.pwd_lock_layout).performClick();
        assertNotNull(started(home, LockListActivity.class));
        home.findViewById(R.id.feedback_layout).performClick();
        assertEquals(ApiConfig.Help_Center.toString(), started(home, WebViewActivity.class).getStringExtra("url"));
        home.findViewById(R.id.account_setting_layout).performClick();
        assertNotNull(started(home, AppSettingActivity.class));
    }

    // Two join requests wait in the list; one is rejected, the other accepted and its sender given a remark.
    @Test
    public void joinRequestsAreRejectedOrAcceptedWithARemark() throws Exception {
        // User b logs in first and a last, so a is the session user who builds both spaces and
        // invites b.
        String b = login("13500000102").getUid();
        String a = login("13500000103").getUid();
        // A one-element JSON array naming b as the friend to invite into each space.
        String invite = "[{\"friend_uid\":\"" + b + "\"}]";
        String kept = new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Ours", "user_json", invite,
                "request_message", "Al")).getData().getString("groupId");
        String refused = new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Theirs", "user_json", invite))
                .getData().getString("groupId");
        // Logging in again as b makes b the session user who sees both requests.
        login("13500000102");
        HomePageActivity home = home(null);

        // Rejecting removes the row of type 2 for that space; the wait ends when it is gone.
        shown(home, 2, refused).findViewById(R.id.btn_delete).performClick();
        until(() -> row(home, 2, refused) == null);
        // Accepting opens the remark screen, which starts with the request message "Al".
        shown(home, 2, kept).findViewById(R.id.btn_accept).performClick();
        SendConfirmMsgActivity remark = Robolectric.buildActivity(SendConfirmMsgActivity.class,
                started(home, SendConfirmMsgActivity.class)).setup().get();
        assertEquals("Al", ((TextView) remark.findViewById(R.id.input_message)).getText().toString());
        ((TextView) remark.findViewById(R.id.input_message)).setText("Alan");
        remark.findViewById(R.id.finish).performClick();
        until(remark::isFinishing);
        // Once accepted, the kept space shows up as a row of type 3.
        shown(home, 3, kept);

        // The server's copy of the space is checked member by member: a carries the new remark and
        // b has status 1.
        JSONObject space = call(HTTP_REQUEST.GROUP_RETRIEVE, "group_id", kept).getJSONObject("data");
        for (int i = 0; i < space.getJSONArray("users").length(); i++) {
            JSONObject user = space.getJSONArray("users").getJSONObject(i);
            if (user.getString("uid").equals(a)) assertEquals("Alan", user.getString("remark"));
            if (user.getString("uid").equals(b)) assertEquals(1, user.getInt("userStatus"));
        }
        // Accepting the request also makes the kept space current.
        assertEquals(kept, UserSession.getCurrentGroupId());
    }

    // A hidden space moves to the hidden section, its settings show it hidden; locked, the section opens
    // again with the bound mobile and password; unhidden, the space is back among the user's spaces.
    @Test
    public void hiddenSpaceIsLockedInTheSafeboxAndUnhidden() throws Exception {
        login("13500000104");
        // Two spaces, so the other space stays listed while "Secret" is hidden.
        String keep = newSpace("Keep");
        String secret = newSpace("Secret");
        HomePageActivity home = home(keep);

        // Hiding moves the space's row from type 3 to type 5, and the space's settings show the
        // hide switch on.
        shown(home, 3, secret).findViewById(R.id.btn_hide).performClick();
        shown(home, 5, secret);
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class,
                new Intent().putExtra("group_id", secret)).setup().get();
        assertTrue(((SwitchView) settings.findViewById(R.id.setting_hide_switch).findViewById(R.id.item_switch)).isOpened());

        // Tapping the type 4 row, which matches any space, makes a type 6 row appear and removes
        // the hidden space's type 5 row.
        shown(home, 4, null).performClick();
        until(() -> row(home, 6, null) != null && row(home, 5, secret) == null);
        // The type 6 row opens the safebox check. It is passed the user's own mobile and the
        // password set at login, "secret1".
        shown(home, 6, null).performClick();
        VerifySafeBoxActivity verify = Robolectric.buildActivity(VerifySafeBoxActivity.class,
                started(home, VerifySafeBoxActivity.class)).setup().get();
        ((TextView) verify.findViewById(R.id.user_phone)).setText("13500000104");
        ((TextView) verify.findViewById(R.id.user_password)).setText("secret1");
        verify.findViewById(R.id.open_safebox).performClick();
        // Cancelling the hide on the type 5 row brings the space back as type 3.
        shown(home, 5, secret).findViewById(R.id.btn_cancel).performClick();
        shown(home, 3, secret);
    }

    // The add menu opens; its items create a space (which is then opened), search by id and scan.
    @Test
    public void addMenuCreatesASpaceSearchesAndScans() throws Exception {
        login("13500000105");
        String first = newSpace("First");
        HomePageActivity home = home(first);
        // The add menu's items are all found inside this popup layout.
        View popup = home.findViewById(R.id.popup_layout);
        shown(home, 3, first);
        while (shadowOf(home).getNextStartedActivity() != null) ; // the list's own switch to the first space
        home.findViewById(R.id.add_friend).performClick();
        until(() -> popup.getVisibility() == View.VISIBLE);

        // Creating a space starts a home page for the new space. Its id must differ from the first
        // space's, and it must appear among the type 3 rows.
        popup.findViewById(R.id.add_two_persons_space).performClick();
        String created = started(home, HomePageActivity.class).getStringExtra("group_id");
        assertTrue(created != null && !created.equals(first));
        shown(home, 3, created);
        popup.findViewById(R.id.search_invite).performClick();
        assertNotNull(started(home, SearchActivity.class));
        // After the search item, the popup is expected to close before the scan item is tapped.
        until(() -> popup.getVisibility() == View.GONE);
        popup.findViewById(R.id.qrcode_scan).performClick();
        assertNotNull(started(home, ScanActivity.class));
    }

    // From a space's row, its settings rename it, give it a cover from the album and from the templates, hide
    // it and leave it.
    @Test
    public void spaceSettingsRenameCoverHideAndExit() throws Exception {
        login("13500000106");
        String ours = newSpace("Ours");
        newSpace("Other");
        HomePageActivity home = home(ours);
        // The row's setup button opens that space's settings.
        shown(home, 3, ours).findViewById(R.id.setup).performClick();
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class,
                started(home, GroupSettingActivity.class)).setup().get();

        settings.findViewById(R.id.setting_group_name).performClick();
        GroupSettingNameActivity name = Robolectric.buildActivity(GroupSettingNameActivity.class,
                started(settings, GroupSettingNameActivity.class)).setup().get();
        ((TextView) name.findViewById(R.id.input_group_name)).setText("Nest");
        // The rename is saved from the screen's text menu action; the screen finishes when done.
        name.findViewById(R.id.action_text_menu).performClick();
        until(name::isFinishing);
        // Robolectric does not hand the rename screen's result back by itself, so it is delivered
        // to the settings by hand.
        shadowOf(settings).receiveResult(new Intent(settings, GroupSettingNameActivity.class), Activity.RESULT_OK, null);
        until(() -> "Nest".equals(((TextView) settings.findViewById(R.id.setting_group_name)
                .findViewById(R.id.item_message)).getText().toString()));

        settings.findViewById(R.id.setting_group_background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.local_gallery_layout).performClick();
        // An 8 by 8 JPEG is written to the cache directory and returned as the album pick.
        File photo = new File(settings.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(settings).receiveResult(started(settings, PhotosSelectActivity.class), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Locally the cover is stored as the picked file's path, while the server keeps a URL
        // ending in ".jpg".
        until(() -> photo.getPath().equals(GroupCache.getInstance(settings).findByGroupId(ours).getGroupBackground()));
        assertTrue(call(HTTP_REQUEST.GROUP_RETRIEVE, "group_id", ours).getJSONObject("data").getString("groupBackground").endsWith(".jpg"));

        settings.findViewById(R.id.setting_group_background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.commendatory_layout).performClick();
        // A template cover is returned as a parcelable with the type extra 1, in place of the
        // template screen's result.
        WMHouseTemplate cover = new WMHouseTemplate();
        cover.houseTemplatePhoto = "template_2.png";
        shadowOf(settings).receiveResult(started(settings, PictureTemplateActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("type", 1).putExtra("houseTemplate", (Parcelable) cover));
        until(() -> "template_2.png".equals(GroupCache.getInstance(settings).findByGroupId(ours).getGroupBackground()));
        JSONObject space = call(HTTP_REQUEST.GROUP_RETRIEVE, "group_id", ours).getJSONObject("data");
        assertEquals("Nest", space.getString("groupName"));
        // The server holds both the new name and the template cover, the latter ending in
        // "/file/template_2.png".
        assertTrue(space.getString("groupBackground").endsWith("/file/template_2.png"));

        SwitchView hide = settings.findViewById(R.id.setting_hide_switch).findViewById(R.id.item_switch);
        // The hide switch turns on only after its change goes through, so the test waits for
        // `isOpened`.
        hide.performClick();
        until(hide::isOpened);

        settings.findViewById(R.id.exit_group).performClick();
        // Leaving needs confirmation in a message dialog. Afterwards the cached space remains,
        // with status 99.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_sure).performClick();
        until(settings::isFinishing);
        assertEquals(99, (int) GroupCache.getInstance(settings).findByGroupId(ours).getStatus());
    }

    // With no space to list (the home shows the empty zone), the space list stops loading and says so.
    @Test
    public void emptySpaceListEndsLoading() throws Exception {
        login("13500000107");
        sync();
        // The "empty" extra opens the home page without a space.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("empty", true)).setup().get();
        View status = home.findViewById(R.id.status_layout);
        // Loading is awaited to end; then the empty view must be shown.
        until(() -> status.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, status.findViewById(R.id.empty_layout).getVisibility());
    }

    // The last space the user has can't be left.
    @Test
    public void lastSpaceCannotBeLeft() throws Exception {
        login("13500000108");
        String only = newSpace("Only");
        sync();
        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class,
                new Intent().putExtra("group_id", only)).setup().get();
        boolean[] checked = {false};
        // `AsyncTask.execute` uses the serial executor, which runs tasks one at a time in
        // submission order. The flag is therefore set only after tasks the screen queued earlier.
        AsyncTask.execute(() -> checked[0] = true); // runs after the screen's own check of the other spaces
        until(() -> checked[0]);
        settings.findViewById(R.id.exit_group).performClick();
        // With one space left, tapping exit only shows the toast and opens no dialog.
        assertEquals(settings.getString(R.string.remain_one_space_at_least), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // Re-entering the account password shows it on demand and confirms it with the server.
    @Test
    public void accountPasswordIsShownAndVerified() throws Exception {
        login("13500000109");
        GroupSettingVerifyPwdActivity verify = Robolectric.buildActivity(GroupSettingVerifyPwdActivity.class).setup().get();
        EditText password = verify.findViewById(R.id.newpwd_input_password);
        password.setText("secret1");
        // The toggle switches the field to `HideReturnsTransformationMethod`, which shows the
        // typed text.
        verify.findViewById(R.id.switch_password).performClick();
        assertEquals(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        verify.findViewById(R.id.action_text_menu).performClick();
        until(verify::isFinishing);
        // The verified password comes back as a true "result" extra in the screen's result intent.
        assertTrue(shadowOf(verify).getResultIntent().getBooleanExtra("result", false));
    }

    // ---- helpers

    private static UserInfo login(String mobile) throws Exception {
        // The code the server issued is sent along with the password update, which sets the
        // password to the MD5 of "secret1".
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", mobile, "nation_code", "86");
        call(HTTP_REQUEST.PSW_UPDATE, "mobile", mobile, "password", RequestSigner.md5("secret1"), "nation_code", "86",
                "code", server.lastCode(mobile));
        JSONObject reply = call(HTTP_REQUEST.USER_LOGIN, "mobile", mobile, "password", RequestSigner.md5("secret1"), "nation_code", "86");
        // The login reply becomes the session's user, so every later request acts as this mobile.
        UserInfo info = ResponseParser.parseUserInfo(reply.toString());
        UserSession.saveUserInfo(info);
        return info;
    }

    /**
     * Builds a space as the session user and returns the id from the reply's data.
     */
    private static String newSpace(String name) throws Exception {
        return new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", name)).getData().getString("groupId");
    }

    /** Pulls the server's changes into the database, as the app does at home. */
    private static void sync() throws Exception {
        boolean[] synced = {false};
        // The listener is registered under the flag array itself, since this static method has no
        // instance.
        UploadStateNotifier.getInstance().addListener(synced, changed -> synced[0] = true);
        Robolectric.setupService(UploadCheckService.class).checkServerUpdate();
        until(() -> synced[0]);
    }

    private static HomePageActivity home(String groupId) throws Exception {
        // Syncs before building, so the page reads the spaces the test just created from the
        // database.
        sync();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class);
        if (groupId != null) intent.putExtra("group_id", groupId);
        // `visible` attaches the window, so the list lays out its child views.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the start's own menu close
        home.openRightMenu(); // the space list shows, so each change below redraws it
        // A condition that is true at once, so this runs exactly one 10 ms looper pass after
        // opening the menu.
        until(() -> true);
        return home;
    }

    /** The row of the space list of that kind (and space, when given), built as the list builds it. */
    private static View row(Activity home, int type, String groupId) {
        // Each item is cast to `GroupMenuType`. A null groupId matches any row of the type; for
        // example, type 4 with null returns the first type 4 row.
        ListView list = home.findViewById(R.id.friends_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            GroupMenuType item = (GroupMenuType) adapter.getItem(i);
            // The row is built fresh by the adapter, with its click handling attached, rather than
            // taken from the screen.
            if (item != null && item.type == type && (groupId == null || groupId.equals(item.groupId))) return adapter.getView(i, null, list);
        }
        return null;
    }

    private static View shown(Activity home, int type, String groupId) throws Exception {
        // Waits for the row, then builds it again, so the returned view reflects the list at that
        // moment.
        until(() -> row(home, type, groupId) != null);
        return row(home, type, groupId);
    }

    private static Intent started(Activity from, Class<?> cls) throws Exception {
        Intent[] seen = {null};
        until(() -> {
            // Started intents are drained until one names the wanted class. Intents for other
            // screens are consumed and lost.
            for (Intent i; seen[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) seen[0] = i;
            }
            return seen[0] != null;
        });
        return seen[0];
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Each pass runs 10 ms of main looper time, checks the condition, then sleeps 5 ms, for up
        // to 10000 ms of real time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (done.call()) return;
        }
        // After the deadline the condition is checked once more, and the assertion fails with
        // "timed out" if it still does not hold.
        assertTrue("timed out", done.call());
    }

    private static JSONObject call(HTTP_REQUEST request, Object... kv) throws Exception {
        Params params = new Params();
        // Arguments come as key, value pairs with string keys; an odd count throws on the missing
        // value.
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        JSONObject[] reply = {null};
        boolean[] done = {false};
        request.execute(params, new EmptyResponseCallback() {
            // onSuccess() runs before the reply is handed on: wait for the reply or the error.
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; done[0] = true; }
            // An error only ends the wait; the reply stays null, so the assertion below fails
            // naming the request.
            @Override public void onError(int code, String msg) { done[0] = true; }
        });
        until(() -> done[0]);
        assertNotNull(request + " failed", reply[0]);
        return reply[0];
    }
}
