/*
 * Covers the publish screen and the node detail under Robolectric: picking a place on the map,
 * template covers, importing from the gallery, dictation, and the full-screen photo viewer with
 * saving. Each test builds its activities by hand from started intents, hands results back through
 * onActivityResult, and waits on the main looper with waitUntil from PublishTestBase, whose stub
 * server and fresh login serve every request. The place test sets two system properties, and
 * forgetPlace clears them after each test so later tests start without them.
 */
package com.norvilia.loveyou.module.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalriria.dblib.android.GroupMsg;
import com.iflytek.cloud.SpeechRecognizer;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.HouseTemplateStore;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.module.app.base.PageType;
import com.norvilia.loveyou.module.detailFix.FixDetailActivity;
import com.norvilia.loveyou.module.detailFix.adapter.NodeBao;
import com.norvilia.loveyou.module.group.setting.GroupSettingActivity;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.imports.ImportPhotoActivity;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.map.MapActivity;
import com.norvilia.loveyou.module.publish.view.EditListView;
import com.norvilia.loveyou.module.template.HouseTemplateProvider;
import com.norvilia.loveyou.module.template.PictureTemplateActivity;
import com.norvilia.loveyou.ui.popup.PhotoViewPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** On the publish screen and the node detail: place, templates and import, voice text, photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PlaceTemplateTest extends PublishTestBase {

    @After
    public void forgetPlace() {
        System.clearProperty("loveyou.location");
        System.clearProperty("loveyou.address");
    }

    // The place button opens the map in pick mode; the device's fix is picked, geocoded and handed back.
    @Test
    public void placeIsPickedOnTheMap() {
        // The shown title is later expected to be this address without its first three characters.
        System.setProperty("loveyou.location", "31.2304,121.4737");
        System.setProperty("loveyou.address", "上海市黄浦区人民大道200号");
        PublishTimeLineActivity publish = Robolectric.buildActivity(PublishTimeLineActivity.class,
                new Intent(app, PublishTimeLineActivity.class)).setup().get();
        // The place button starts the map for a result, and its intent is captured next.
        publish.findViewById(R.id.input_location).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), started.intent.getComponent().getClassName());
        final MapActivity map = Robolectric.buildActivity(MapActivity.class, started.intent).setup().get();
        final TextView title = (TextView) map.findViewById(R.id.address_layout).findViewById(R.id.title);
        // The title is filled asynchronously, so it is polled until it has text.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("黄浦区人民大道200号", title.getText().toString());
        // action_text_menu confirms the pick and sets the map's result intent.
        map.findViewById(R.id.action_text_menu).performClick();
        Intent result = Shadows.shadowOf(map).getResultIntent();
        // The result is handed straight to onActivityResult with request code 55.
        publish.onActivityResult(55, Activity.RESULT_OK, result);
        Location picked = result.getParcelableExtra("location");
        assertEquals("黄浦区人民大道200号", picked.getAddress());
        // Coordinates are compared with a tolerance of 1e-4.
        assertEquals(31.2304, picked.getLatLng().latitude, 1e-4);
        ListView edit = publish.findViewById(R.id.edit_list);
        boolean mapRow = false;
        // Rows are built from the adapter with no recycled view, so the check does not depend on
        // which rows are laid out; mapRow becomes true once any row holds static_map.
        for (int i = 0; i < edit.getAdapter().getCount(); i++) mapRow |= edit.getAdapter().getView(i, null, edit).findViewById(R.id.static_map) != null;
        assertTrue(mapRow);
    }

    // The home's template refresh fills the cache; a space's cover is then set from the template list.
    @Test
    public void spaceCoverIsTakenFromTheTemplates() {
        // The refresh is asynchronous, so the template store is polled until it is no longer
        // empty.
        HouseTemplateProvider.refreshTemplates();
        waitUntil(() -> !HouseTemplateStore.getInstance(app).getTemplates().isEmpty());
        // Only the name prefix is checked, because the pick is random.
        assertTrue(HouseTemplateProvider.pickRandomTemplate().houseTemplatePhoto.startsWith("template_"));
        // The space is made after the template cache is filled.
        final String groupId = newSpace();

        GroupSettingActivity settings = Robolectric.buildActivity(GroupSettingActivity.class,
                new Intent(app, GroupSettingActivity.class).putExtra("group_id", groupId)).setup().get();
        // The background setting opens a dialog, and its commendatory_layout choice starts the
        // template screen for a result.
        settings.findViewById(R.id.setting_group_background).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.commendatory_layout).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        final PictureTemplateActivity templates = Robolectric.buildActivity(PictureTemplateActivity.class, started.intent).setup().get();
        final ListView list = (ListView) templates.findViewById(android.R.id.list);
        // The wait ends once the list holds at least one row besides its headers and footers.
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first data row sits at the header count; clicking its front_layout picks it and
        // finishes the screen.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.front_layout).performClick();
        assertTrue(templates.isFinishing());
        // The captured requestCode is reused so the settings screen sees its own request.
        settings.onActivityResult(started.requestCode, Activity.RESULT_OK, Shadows.shadowOf(templates).getResultIntent());
        // The cover is saved asynchronously, so the wait polls the group cache for the name
        // template_1.png.
        waitUntil(() -> "template_1.png".equals(GroupCache.getInstance(app).findByGroupId(groupId).getGroupBackground()));
    }

    // From a space's timeline, a photo of the phone's gallery is imported into the space and uploaded.
    @Test
    public void galleryPhotoIsImportedIntoTheSpace() throws Exception {
        String groupId = newSpace();
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
        photo.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        photo.put(MediaStore.Images.Media.WIDTH, 300);
        photo.put(MediaStore.Images.Media.HEIGHT, 300);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        // 2500 zero bytes are written under the row, so the file is not empty.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) { out.write(new byte[2500]); }

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(app, HomePageActivity.class).putExtra("group_id", groupId)).setup().get();
        // Idling lets the "home" fragment attach before its view is read.
        ShadowLooper.idleMainLooper();
        View zone = home.getSupportFragmentManager().findFragmentByTag("home").getView();
        zone.findViewById(R.id.zone_tab_node).performClick();
        // The tab switch is idled through before node_input_more is clicked.
        ShadowLooper.idleMainLooper();
        zone.findViewById(R.id.node_input_more).performClick();
        // The importer is built from the next activity the home screen started.
        ImportPhotoActivity importer = Robolectric.buildActivity(ImportPhotoActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView grid = (ListView) importer.findViewById(android.R.id.list);
        waitUntil(() -> grid.getAdapter().getCount() > grid.getHeaderViewsCount() + grid.getFooterViewsCount());
        ((ViewGroup) grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid)).getChildAt(0).performClick();
        importer.findViewById(R.id.action_text_menu).performClick();
        final List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        final Intent[] refresh = {null};
        // The assignment inside the lambda keeps the first refresh intent found, ending the wait.
        waitUntil(() -> (refresh[0] = sent.stream().filter(i -> "ACTION_REFRESH_ZONE".equals(i.getAction())).findFirst().orElse(null)) != null);
        // A non-null node_id on the imported node is expected only once the stub server has
        // answered.
        assertNotNull(NodeManager.getInstance(app).findByNativeId(refresh[0].getStringExtra("node_native_id")).getNode_id());
    }

    // The voice panel dictates into the post; the recogniser keeps listening after the end of speech.
    @Test
    public void dictationIsTypedIntoThePost() {
        PublishTimeLineActivity publish = Robolectric.buildActivity(PublishTimeLineActivity.class,
                new Intent(app, PublishTimeLineActivity.class)).setup().get();
        // input_type switches the input mode, and idling lets the voice button appear before it is
        // clicked.
        publish.findViewById(R.id.input_type).performClick();
        ShadowLooper.idleMainLooper();
        publish.findViewById(R.id.voice_button).performClick();
        // hear feeds the phrase to the recogniser as heard speech.
        SpeechRecognizer.getRecognizer().hear("你好");
        assertTrue(((EditListView) publish.findViewById(R.id.edit_list)).getContent().contains("你好"));
        // The recogniser still reports listening after the phrase.
        assertTrue(SpeechRecognizer.getRecognizer().isListening());
    }

    // A photo of a node in the detail opens full screen; a long press saves it to the phone, a tap closes it.
    @Test
    public void detailPhotoOpensFullScreenAndIsSaved() {
        // The node JSON gives one photo keyed template_2.png, and newSpace syncs it into the
        // database.
        String groupId = newSpace("{\"content\":\"look\",\"photos\":[{\"key\":\"template_2.png\"}]}");
        // The first message of the space is listed from 0 onward.
        GroupMsg msg = GroupMsgManager.getInstance(app).listByGroup(groupId, 0L).get(0);
        NodeBao bao = new NodeBao();
        // The NodeBao and the PageType below share the type 3.
        bao.type = 3;
        bao.msg_id = msg.getGroupMsgId();
        // The native id comes from the first node of the message as converted by GroupDataHelper.
        bao.native_node_id = GroupDataHelper.toWMGroupMsg(app, msg).nodes.get(0).native_id;
        FixDetailActivity detail = Robolectric.buildActivity(FixDetailActivity.class, new Intent(app, FixDetailActivity.class)
                .putExtra("page_list", new ArrayList<>(Collections.singletonList(new PageType(3, bao))))).setup().visible().get();
        ListView list = (ListView) detail.getSupportFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        final View[] photo = {null};
        // Rows are built until one holds tw_photo, and the loop stops at the first one found.
        waitUntil(() -> {
            for (int i = 0; photo[0] == null && i < list.getAdapter().getCount(); i++) {
                photo[0] = list.getAdapter().getView(i, null, list).findViewById(R.id.tw_photo);
            }
            return photo[0] != null;
        });
        photo[0].performClick();
        PopupWindow popup = Shadows.shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof PhotoViewPopup && popup.isShowing());
        final View content = popup.getContentView();
        // The image view and its drawable appear asynchronously, so both are polled.
        waitUntil(() -> content.findViewById(R.id.index_image) != null
                && ((ImageView) content.findViewById(R.id.index_image)).getDrawable() != null);
        ImageView image = (ImageView) content.findViewById(R.id.index_image);
        // Only ACTION_DOWN is sent; advancing the clock 1 s with no ACTION_UP makes it a long
        // press.
        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.list_container).findViewById(R.id.title).performClick();
        // The last broadcast is expected to be the media scan of the saved file.
        Intent scan = Shadows.shadowOf(app).getBroadcastIntents().get(Shadows.shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scanned file must exist with content.
        assertTrue(new File(scan.getData().getPath()).length() > 0);

        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Two seconds of looper time let the close run before isShowing is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(popup.isShowing());
    }
}
