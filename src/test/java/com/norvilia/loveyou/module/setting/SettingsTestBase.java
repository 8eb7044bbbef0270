package com.norvilia.loveyou.module.setting;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The replacement server on loopback, and a user registered on it and logged in. */
public abstract class SettingsTestBase {

    protected static StubServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer().start(0);
        System.setProperty("loveyou.server", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Native graphics are first used on the test thread: a first use from one of the app's threads can abort the JVM.
        new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).drawColor(Color.WHITE);
        Api.setServer(server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // The system binds the upload service in-process; the host here hands back its binder.
        UploadCheckService service = Robolectric.buildService(UploadCheckService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadCheckService.class), service.onBind(null));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(5);
        }
        assertTrue(what, condition.call());
    }

    protected static JSONObject call(HTTP_REQUEST request, Object... kv) throws Exception {
        Params params = new Params();
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        final JSONObject[] reply = {null};
        request.execute(params, new EmptyResponseCallback() {
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; }
            @Override public void onError(int code, String msg) { reply[0] = new JSONObject(); }
        });
        waitUntil(request + " answered", () -> reply[0] != null);
        return reply[0];
    }

    /** Registers the mobile with the password by SMS code, logs in and keeps the session. */
    protected static UserInfo register(String mobile, String password) throws Exception {
        call(HTTP_REQUEST.SECURITY_CODE_GENERATE, "mobile", mobile, "nation_code", "86");
        call(HTTP_REQUEST.CODE_VERIFY, "mobile", mobile, "code", server.lastCode(mobile));
        call(HTTP_REQUEST.PSW_UPDATE, "mobile", mobile, "password", RequestSigner.md5(password), "nation_code", "86");
        JSONObject login = call(HTTP_REQUEST.USER_LOGIN, "mobile", mobile, "password", RequestSigner.md5(password), "nation_code", "86");
        UserInfo info = ResponseParser.parseUserInfo(login.toString());
        UserSession.saveUserInfo(info);
        return info;
    }

    /** The next activity of that class started since the last look, or null. */
    protected Intent started(Class<?> cls) {
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    protected static JsonWrapper data(JSONObject reply) {
        return new JsonWrapper(reply).getData();
    }
}
