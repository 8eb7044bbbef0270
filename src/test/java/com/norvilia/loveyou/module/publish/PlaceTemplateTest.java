package com.norvilia.loveyou.module.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.app.config.HouseTemplateStore;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.map.MapActivity;
import com.norvilia.loveyou.module.group.setting.GroupSettingActivity;
import com.norvilia.loveyou.module.template.HouseTemplateProvider;
import com.norvilia.loveyou.module.template.PictureTemplateActivity;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.request.RequestManager;
import com.norvilia.loveyou.utils.JsonWrapper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Random;
import java.util.concurrent.Callable;

/** P6-P9 on the publish screen and the node detail: place, templates and import, voice text, photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTemplateTest {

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
        JSONObject reply = call(HTTP_REQUEST.THIRD_PARTY_LOGIN, "open_id", "open-" + new Random().nextLong(), "login_type", 2);
        UserSession.saveUserInfo(ResponseParser.parseUserInfo(reply.toString()));
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("loveyou.location");
        System.clearProperty("loveyou.address");
    }

    // P6: the place button opens the map in pick mode; the device's fix is picked, geocoded and handed back.
    @Test
    public void placeIsPickedOnTheMap() {
        System.setProperty("loveyou.location", "31.2304,121.4737");
        System.setProperty("loveyou.address", "上海市黄浦区人民大道200号");
        PublishTimeLineActivity publish = Robolectric.buildActivity(PublishTimeLineActivity.class,
                new Intent(app, PublishTimeLineActivity.class)).setup().get();
        publish.findViewById(R.id.input_location).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), started.intent.getComponent().getClassName());
        final MapActivity map = Robolectric.buildActivity(MapActivity.class, started.intent).setup().get();
        final TextView title = (TextView) map.findViewById(R.id.address_layout).findViewById(R.id.title);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return title.getText().length() > 0; } });
        assertEquals("黄浦区人民大道200号", title.getText().toString());
        map.findViewById(R.id.action_text_menu).performClick();
        Intent result = Shadows.shadowOf(map).getResultIntent();
        publish.onActivityResult(55, Activity.RESULT_OK, result);
        Location picked = result.getParcelableExtra("location");
        assertEquals("黄浦区人民大道200号", picked.getAddress());
        assertEquals(31.2304, picked.getLatLng().latitude, 1e-4);
    }

    // P7: the home's template refresh fills the cache; a space's cover is then set from the template list.
    @Test
    public void spaceCoverIsTakenFromTheTemplates() {
        HouseTemplateProvider.refreshTemplates();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return !HouseTemplateStore.getInstance(app).getTemplates().isEmpty(); } });
        assertTrue(HouseTemplateProvider.pickRandomTemplate().houseTemplatePhoto.startsWith("template_"));
        final String groupId = new JsonWrapper(call(HTTP_REQUEST.GROUP_BUILD, "group_name", "Ours")).getData().getString("groupId");
        final boolean[] synced = {false};
        UploadStateNotifier.getInstance().addListener(this, new UploadStateNotifier.StateListener() {
            @Override public void onStateChanged(boolean changed) { synced[0] = true; }
        });
        Robolectric.setupService(UploadCheckService.class).checkServerUpdate();
        waitUntil(new Callable<Boolean>() { public Boolean call() { return synced[0]; } });

        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class,
                new Intent(app, GroupSettingActivity.class).putExtra("group_id", groupId)).setup().get();
        settings.findViewById(R.id.setting_group_background).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.commendatory_layout).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        final PictureTemplateActivity templates = Robolectric.buildActivity(PictureTemplateActivity.class, started.intent).setup().get();
        final ListView list = (ListView) templates.findViewById(android.R.id.list);
        waitUntil(new Callable<Boolean>() { public Boolean call() { return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(); } });
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.front_layout).performClick();
        assertTrue(templates.isFinishing());
        settings.onActivityResult(started.requestCode, Activity.RESULT_OK, Shadows.shadowOf(templates).getResultIntent());
        waitUntil(new Callable<Boolean>() { public Boolean call() {
            return "template_1.png".equals(GroupCache.getInstance(app).findByGroupId(groupId).getGroupBackground()); } });
    }

    private static JSONObject call(HTTP_REQUEST request, Object... kv) {
        Params params = new Params();
        for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
        final JSONObject[] reply = {null};
        request.execute(params, new EmptyResponseCallback() {
            @Override public void onSuccessData(JSONObject data) { reply[0] = data; }
        });
        waitUntil(new Callable<Boolean>() { public Boolean call() { return reply[0] != null; } });
        return reply[0];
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
