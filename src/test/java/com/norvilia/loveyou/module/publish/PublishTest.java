package com.norvilia.loveyou.module.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.publish.view.EditListView;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.request.RequestManager;
import com.norvilia.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

/** P1: a post typed and given a photo on the publish screen is saved, uploaded and built on the server. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    private StubServer server;
    private Application app;

    @Before
    public void logIn() throws Exception {
        server = new StubServer().start(0);
        Api.setServer(server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadCheckService.class), Robolectric.setupService(UploadCheckService.class).onBind(null));
        RequestManager.init(app);
        UploadController.setAutoUpload(true); // as on Wi-Fi; Robolectric's default network is mobile
        QiNiuManager.init(app);
        final JSONObject[] reply = {null};
        Params params = new Params();
        params.put("open_id", "open-" + new Random().nextLong());
        params.put("login_type", 2);
        HTTP_REQUEST.THIRD_PARTY_LOGIN.execute(params, new EmptyResponseCallback() {
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; }
        });
        waitUntil(new Callable<Boolean>() { public Boolean call() { return reply[0] != null; } });
        UserSession.saveUserInfo(ResponseParser.parseUserInfo(reply[0].toString()));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void postWithTextAndPhotoReachesServer() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[2500]); }

        final PublishTimeLineActivity activity = Robolectric.buildActivity(PublishTimeLineActivity.class,
                new Intent(app, PublishTimeLineActivity.class)).setup().get();
        EditListView editList = activity.findView(R.id.edit_list);
        editList.insertText("hello");

        ImageInfo image = new ImageInfo();
        image.path = file.getPath();
        image.mediaType = 1;
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(image);
        Intent picked = new Intent().putExtra("type", 2).putParcelableArrayListExtra("images", images);
        activity.onActivityResult(88, Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.action_text_menu).performClick();
        final String nativeId = ReflectionHelpers.getField(activity, "nativeId");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Node n = NodeManager.getInstance(app).findByNativeId(nativeId);
                return n != null && n.getNode_id() != null;
            }
        });
        Node node = NodeManager.getInstance(app).findByNativeId(nativeId);
        assertEquals("hello", node.getContent().substring(0, 5));
        Photo photo = NodeManager.getInstance(app).findWMByNativeId(nativeId).getOriPhotos().get(0);
        assertNotNull(photo.getPhoto_id());
    }

    private static void waitUntil(Callable<Boolean> condition) {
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
