package com.norvilia.loveyou.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The account jobs (A4-A10) from the login screen, on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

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
        UserSession.logout();
    }

    private static void until(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
        }
        throw new AssertionError("timed out");
    }

    private static Intent nextStarted(final Activity from, final Class<?> expected) throws Exception {
        final Intent[] seen = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i = shadowOf(from).getNextStartedActivity();
                if (i != null && expected.getName().equals(i.getComponent().getClassName())) seen[0] = i;
                return seen[0] != null;
            }
        });
        return seen[0];
    }

    private static void call(HTTP_REQUEST request, Object... kv) throws Exception {
        Params params = new Params();
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        final boolean[] done = {false};
        request.execute(params, new EmptyResponseCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** A user registered by SMS code, as the register screen does it. */
    private static void registered(String mobile, String password) throws Exception {
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", mobile, "nation_code", "86");
        call(HTTP_REQUEST.PSW_UPDATE, "mobile", mobile, "password", RequestSigner.md5(password), "nation_code", "86",
                "code", server.lastCode(mobile));
    }

    @Test
    public void mobileLoginAnswersAWrongPasswordThenOpensPersonSetup() throws Exception {
        registered("13700000001", "secret1");
        LoginActivity guide = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isOut", true)).setup().get();
        guide.findViewById(R.id.user_login).performClick();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class,
                nextStarted(guide, UserLoginActivity.class)).setup().get();

        ((EditText) login.findViewById(R.id.user_phone)).setText("13700000001");
        ((EditText) login.findViewById(R.id.user_password)).setText("wrong11");
        login.findViewById(R.id.login).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("", UserSession.getUserId());

        ((EditText) login.findViewById(R.id.user_password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        nextStarted(login, PersonSetActivity.class);
        assertEquals(1, UserSession.getLoginType());
    }

    @Test
    public void qqSignInLogsInAThirdPartyUserAndCancelDoesNothing() throws Exception {
        LoginActivity guide = Robolectric.buildActivity(LoginActivity.class).setup().get();
        guide.findViewById(R.id.qq_login).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertEquals(0, UserSession.getLoginType());

        Tencent.answerLogin(new JSONObject().put("openid", "qq-open-1").put("access_token", "at1"),
                new JSONObject().put("nickname", "Qin").put("gender", "女"));
        guide.findViewById(R.id.qq_login).performClick();
        nextStarted(guide, PersonSetActivity.class);
        assertEquals(3, UserSession.getLoginType());
        assertEquals("qq-open-1", UserSession.getRegion());
        assertEquals("Qin", UserSession.getNickName());
    }
}
