/*
 * Robolectric tests of the account screens (login, SMS registration, password reset, QQ sign-in,
 * profile setup, history import and mobile change) against one StubServer shared by the whole
 * class. Before each test, requests are pointed at that server and the session is logged out.
 * Helpers build account state with direct HTTP requests, such as registering by SMS code and
 * logging in. The tests then drive activities by clicks and typed text and follow the screens they
 * open with nextStarted. Every wait for an asynchronous result goes through until, which drains
 * the main looper in small steps and polls a condition for up to 10 seconds.
 */
package com.norvilia.loveyou.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.dataloading.HistoryLoadActivity;
import com.norvilia.loveyou.module.dataloading.HistoryLoadService;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.stubserver.StubServer;
import com.tencent.tauth.Tencent;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The account jobs through their screens, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class and shared by all tests; stopServer shuts it down after the
        // last one.
        server = new StubServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Each test begins with requests going to the stub and no user in the session; getUserId
        // is "" in that state, as the wrong-password test asserts.
        Api.setServer(server.getBaseUrl());
        UserSession.logout();
    }

    /**
     * Each pass runs the main-looper tasks due in the next 10 ms, then checks the condition, so a
     * result posted during that idle is seen in the same pass. Passes are 5 ms apart, and after 10
     * s it fails with "timed out".
     */
    private static void until(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (done.call()) return;
        }
        throw new AssertionError("timed out");
    }

    /**
     * Each poll removes the next started intent from the shadow's queue. Intents for other classes
     * are therefore dropped, and the first one naming the expected class is returned.
     */
    private static Intent nextStarted(Activity from, Class<?> expected) throws Exception {
        Intent[] seen = new Intent[1];
        until(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && expected.getName().equals(i.getComponent().getClassName())) seen[0] = i;
            return seen[0] != null;
        });
        return seen[0];
    }

    /**
     * kv alternates key and value. For example, ("mobile", "137…", "nation_code", "86") gives two
     * params. The reply data is returned, or null if onError fired.
     */
    private static JSONObject call(HTTP_REQUEST request, Object... kv) throws Exception {
        Params params = new Params();
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        JSONObject[] reply = new JSONObject[1];
        boolean[] done = {false};
        request.execute(params, new EmptyResponseCallback() {
            // onSuccess() runs before the reply is handed on: wait for the reply or the error.
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; done[0] = true; }
            // Setting done on error too means the wait ends and null is returned, instead of
            // timing out.
            @Override public void onError(int code, String msg) { done[0] = true; }
        });
        until(() -> done[0]);
        return reply[0];
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** A mobile registered by SMS code, then logged out (as after NewPwdActivity). */
    private static void registered(String mobile, String password) throws Exception {
        // Asks for a code, then sets the password using the code the stub recorded for this
        // mobile. The password is sent as its MD5, as the login below also does.
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", mobile, "nation_code", "86");
        call(HTTP_REQUEST.PSW_UPDATE, "mobile", mobile, "password", RequestSigner.md5(password), "nation_code", "86",
                "code", server.lastCode(mobile));
    }

    private static void loggedIn(String mobile, String password) throws Exception {
        registered(mobile, password);
        // Logs in with the same MD5 password and stores the parsed user in the session, so screens
        // opened next find a logged-in user.
        JSONObject reply = call(HTTP_REQUEST.USER_LOGIN, "mobile", mobile, "password", RequestSigner.md5(password));
        UserSession.saveUserInfo(ResponseParser.parseUserInfo(reply.toString()));
    }

    private static void codeSent(String mobile) throws Exception {
        // Waits until the stub has recorded a code for this mobile, which is how the tests know
        // the code request was made.
        until(() -> server.lastCode(mobile) != null);
    }

    @Test
    public void mobileLoginAnswersAWrongPasswordThenOpensPersonSetup() throws Exception {
        registered("13700000001", "secret1");
        LoginActivity guide = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isOut", true)).setup().get();
        // This click opens UserLoginActivity, and the test builds that activity from the intent
        // the click started.
        guide.findViewById(R.id.user_login).performClick();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, nextStarted(guide, UserLoginActivity.class)).setup().get();

        text(login, R.id.user_phone, "13700000001");
        text(login, R.id.user_password, "wrong11");
        login.findViewById(R.id.login).performClick();
        // A wrong password ends in the password-error toast and leaves no user id in the session.
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", UserSession.getUserId());

        text(login, R.id.user_password, "secret1");
        login.findViewById(R.id.login).performClick();
        nextStarted(login, PersonSetActivity.class);
        // A mobile login sets login type 1; the QQ test expects 3.
        assertEquals(1, UserSession.getLoginType());
    }

    @Test
    public void registerBySmsCodeCountsDownAndRefusesAWrongCode() throws Exception {
        // The code is later checked as sent to this session mobile, so the screen registers the
        // number already stored in the session.
        UserSession.setMobile("13700000005");
        NewPwdActivity register = Robolectric.buildActivity(NewPwdActivity.class).setup().get();
        TextView send = register.findViewById(R.id.show_validate);
        send.performClick();
        // One idle shows the first countdown step, 59. Moving the clock 1 s forward gives 58.
        ShadowLooper.idleMainLooper();
        assertEquals("重发(59)", send.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重发(58)", send.getText().toString());
        codeSent("13700000005");

        text(register, R.id.newpwd_input_password, "secret5");
        // Chooses a code that can't match the real one: 111111 if the stub's code is 000000,
        // otherwise 000000.
        text(register, R.id.password_validate, "000000".equals(server.lastCode("13700000005")) ? "111111" : "000000");
        register.findViewById(R.id.next).performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        text(register, R.id.password_validate, server.lastCode("13700000005"));
        register.findViewById(R.id.next).performClick();
        nextStarted(register, PersonSetActivity.class);
        assertEquals("13700000005", UserSession.getMobile());
    }

    @Test
    public void forgotPasswordResetsByCodeAndLogsIn() throws Exception {
        registered("13700000006", "secret6");
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, new Intent().putExtra("mobile", "13700000006")).setup().visible().get();
        TextView send = forget.findViewById(R.id.base_vc_show_validate);
        // The colour is read before the number is checked, so the change once the button is
        // enabled can be compared against it.
        int unchecked = send.getCurrentTextColor();
        forget.findViewById(R.id.base_vc_register_phone).requestFocus();
        forget.findViewById(R.id.base_vc_register_validate).requestFocus(); // leaving the number checks it
        // Waits for the number check that moving focus away starts, which enables the send button.
        until(send::isEnabled);
        assertNotEquals(unchecked, send.getCurrentTextColor());
        forget.findViewById(R.id.base_vc_register_nation).performClick();
        // The nation field opens the country code picker. Reading the intent here removes it from
        // the queue, so nextStarted below sees only later ones.
        assertEquals(CountryCodeActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        forget.findViewById(R.id.base_vc_show_validate).performClick();
        codeSent("13700000006");
        text(forget, R.id.base_vc_register_validate, server.lastCode("13700000006"));
        forget.findViewById(R.id.next).performClick();
        NewPasswordActivity reset = Robolectric.buildActivity(NewPasswordActivity.class, nextStarted(forget, NewPasswordActivity.class)).setup().get();

        text(reset, R.id.newpwd_input_password, "newpass6");
        reset.findViewById(R.id.next).performClick();
        nextStarted(reset, PersonSetActivity.class);
        assertEquals(1, UserSession.getLoginType());
    }

    @Test
    public void numberRetypedWhileTheCodeIsAskedForStillGetsTheCode() throws Exception {
        registered("13700000009", "secret9");
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, new Intent().putExtra("mobile", "13700000009")).setup().visible().get();
        TextView send = forget.findViewById(R.id.base_vc_show_validate);
        forget.findViewById(R.id.base_vc_register_phone).requestFocus();
        forget.findViewById(R.id.base_vc_register_validate).requestFocus();
        until(send::isEnabled);
        // No code has been sent before the click.
        assertNull(server.lastCode("13700000009"));
        send.performClick();
        // The number is set again right after the click, while the code request is under way. The
        // code must still arrive, and the button stays disabled.
        text(forget, R.id.base_vc_register_phone, "13700000009");
        codeSent("13700000009");
        assertFalse(send.isEnabled());
    }

    @Test
    public void qqSignInLogsInAThirdPartyUserAndCancelDoesNothing() throws Exception {
        // Before any login answer is set, a QQ click starts no screen and the login type stays 0.
        LoginActivity guide = Robolectric.buildActivity(LoginActivity.class).setup().get();
        guide.findViewById(R.id.qq_login).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertEquals(0, UserSession.getLoginType());

        // Supplies the openid, token and profile that the second click uses. The result is login
        // type 3, with the openid and nickname saved in the session.
        Tencent.answerLogin(new JSONObject().put("openid", "qq-open-1").put("access_token", "at1"),
                new JSONObject().put("nickname", "Qin").put("gender", "女"));
        guide.findViewById(R.id.qq_login).performClick();
        nextStarted(guide, PersonSetActivity.class);
        assertEquals(3, UserSession.getLoginType());
        assertEquals("qq-open-1", UserSession.getOpenId());
        assertEquals("Qin", UserSession.getNickName());
    }

    @Test
    public void personSetupSavesNickAvatarAndBirthdayThenOpensHome() throws Exception {
        loggedIn("13700000008", "secret8");
        PersonSetActivity setup = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
        // Results are injected directly. The one with request code 0x21 carries the nickname, and
        // the one with 17 carries the picture's file URI.
        setup.onActivityResult(0x21, Activity.RESULT_OK, new Intent().putExtra("nickname", "Ann"));
        File png = new File(setup.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a small 8x8 PNG, so the avatar step gets a real image to decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        setup.onActivityResult(17, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // photoUrl is private and read by reflection. It becomes non-empty once the picture has
        // been handled, and the avatar is later expected to be a URL under the stub's /file/ path.
        Field photo = PersonSetActivity.class.getDeclaredField("photoUrl");
        photo.setAccessible(true);
        until(() -> ((String) photo.get(setup)).length() > 0);
        setup.findViewById(R.id.birthday_layout).performClick();
        // Confirms the birthday popup with its preset value, which is enough to make the saved
        // birthday non-empty.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure).performClick();

        setup.findViewById(R.id.sure).performClick();
        nextStarted(setup, HomePageActivity.class);
        assertEquals("Ann", UserSession.getNickName());
        assertTrue(UserSession.getBirthday().length() > 0);
        assertTrue(UserSession.getAvatar().startsWith(server.getBaseUrl() + "/file/"));
    }

    @Test
    public void historyLoadImportsTheSpacesAndOpensHome() throws Exception {
        loggedIn("13700000009", "secret9");
        // Creates a space named "Us" for 2 people on the server, so the history load has a group
        // to import.
        call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Us", "max_group_person_num", "2");
        HistoryLoadService service = Robolectric.buildService(HistoryLoadService.class).create().get();
        // Makes bindService to HistoryLoadService return this instance's binder, so the activity
        // binds to the service the test controls.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), HistoryLoadService.class), service.onBind(null));
        HistoryLoadActivity load = Robolectric.buildActivity(HistoryLoadActivity.class).setup().get();
        // The start command is run by hand with an empty lastDate.
        service.onStartCommand(new Intent(load, HistoryLoadService.class).putExtra("lastDate", ""), 0, 1);

        Intent home = nextStarted(load, HomePageActivity.class);
        // One active group is cached afterwards, and the home screen is opened with a non-empty
        // group_id.
        assertEquals(1, GroupCache.getInstance(load).listActiveGroups().size());
        assertFalse(home.getStringExtra("group_id").isEmpty());
    }

    @Test
    public void changingTheMobileLogsOutToTheLoginScreen() throws Exception {
        loggedIn("13700000010", "secret10");
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        // Enters the new number, waits for its code, enters the code and confirms with the menu
        // action.
        text(change, R.id.base_vc_register_phone, "13700000011");
        change.findViewById(R.id.base_vc_show_validate).performClick();
        codeSent("13700000011");
        text(change, R.id.base_vc_register_validate, server.lastCode("13700000011"));
        change.findViewById(R.id.action_text_menu).performClick();

        // Changing the mobile returns to LoginActivity with isOut true and clears the session's
        // user id.
        Intent login = nextStarted(change, LoginActivity.class);
        assertTrue(login.getBooleanExtra("isOut", false));
        assertEquals("", UserSession.getUserId());
    }
}
