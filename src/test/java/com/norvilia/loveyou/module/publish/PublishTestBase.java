package com.norvilia.loveyou.module.publish;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.request.RequestManager;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Random;
import java.util.concurrent.Callable;

/** A replacement server on loopback for each test, with a new third-party user logged in on it; uploads as on Wi-Fi. */
public abstract class PublishTestBase {

    protected StubServer server;
    protected Application app;

    @Before
    public void logIn() throws Exception {
        // Native graphics are first used on the test thread: a first use from one of the app's threads can abort the JVM.
        new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).drawColor(Color.WHITE);
        server = new StubServer().start(0);
        Api.setServer(server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadCheckService.class), Robolectric.setupService(UploadCheckService.class).onBind(null));
        RequestManager.init(app);
        QiNiuManager.init(app); // the upload host follows the server set above
        UploadController.setAutoUpload(true); // as on Wi-Fi; Robolectric's default network is mobile
        JSONObject reply = call(HTTP_REQUEST.THIRD_PARTY_LOGIN, "open_id", "open-" + new Random().nextLong(), "login_type", 2);
        UserSession.saveUserInfo(ResponseParser.parseUserInfo(reply.toString()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A space on the server (with the given nodes), synced into the database as the change probe does. */
    protected String newSpace(String... nodes) {
        String groupId = new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Ours")).getData().getString("groupId");
        for (String node : nodes) call(HTTP_REQUEST.NODE_BUILD, "group_list", groupId, "json", node);
        final boolean[] synced = {false};
        UploadStateNotifier.getInstance().addListener(this, changed -> synced[0] = true);
        Robolectric.setupService(UploadCheckService.class).checkServerUpdate();
        waitUntil(() -> synced[0]);
        UploadStateNotifier.getInstance().removeListeners(this);
        return groupId;
    }

    protected static JSONObject call(HTTP_REQUEST request, Object... kv) {
        Params params = new Params();
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        final JSONObject[] reply = {null};
        request.execute(params, new EmptyResponseCallback() {
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; }
        });
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(5)) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) return;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }
}
