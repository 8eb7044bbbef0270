/*
 * Publishes new posts and edits existing ones through PublishTimeLineActivity against the stub
 * server from PublishTestBase. The first test feeds a picked photo in by calling onActivityResult
 * directly, then reads the activity's private nativeId by reflection. The edit tests go through
 * openEdit, which makes a space holding one node and stores that node's native id in this class's
 * nativeId field for the assertions. Each test saves with action_text_menu, then polls NodeManager
 * or the activity's state with waitUntil.
 */
package com.norvilia.loveyou.module.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.maps2d.model.LatLng;
import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.Api;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.publish.view.EditListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A post typed and given a photo on the publish screen is saved, uploaded and built on the server. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends PublishTestBase {

    @Test
    public void postWithTextAndPhotoReachesServer() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // The temporary file gets 2500 zero bytes, so the photo has content to upload.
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
        // The picked image is delivered in the same extras shape a picker result uses, with type 2
        // and request code 88.
        Intent picked = new Intent().putExtra("type", 2).putParcelableArrayListExtra("images", images);
        activity.onActivityResult(88, Activity.RESULT_OK, picked);
        // Idling lets the editor add the photo before saving.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.action_text_menu).performClick();
        // The activity's private nativeId names the node that the save creates.
        final String nativeId = ReflectionHelpers.getField(activity, "nativeId");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Node n = NodeManager.getInstance(app).findByNativeId(nativeId);
                // The node may exist locally before it has a node_id; the id appears only after
                // the server replies.
                return n != null && n.getNode_id() != null;
            }
        });
        Node node = NodeManager.getInstance(app).findByNativeId(nativeId);
        // Only the first five characters are compared, so content that follows "hello" does not
        // fail the check.
        assertEquals("hello", node.getContent().substring(0, 5));
        Photo photo = NodeManager.getInstance(app).findWMByNativeId(nativeId).getOriPhotos().get(0);
        assertNotNull(photo.getPhoto_id());
    }

    /**
     * Set by openEdit; this field is separate from the activity's own nativeId read by reflection
     * in the first test.
     */
    private String nativeId;

    /** The publish screen opened to edit the first post of a new space, made from the given node. */
    private PublishTimeLineActivity openEdit(String node) {
        String groupId = newSpace(node);
        // The first message of the space leads to its first node, whose native id opens the edit.
        nativeId = GroupDataHelper.toWMGroupMsg(app, GroupMsgManager.getInstance(app).listByGroup(groupId, 0L).get(0)).nodes.get(0).native_id;
        // The edit flag together with node_native_id opens the screen on the existing node.
        return Robolectric.buildActivity(PublishTimeLineActivity.class, new Intent(app, PublishTimeLineActivity.class)
                .putExtra("edit", true).putExtra("node_native_id", nativeId)).setup().get();
    }

    // A post with a place, edited and saved, keeps its place; the screen closes without a loading overlay.
    @Test
    public void editedPostKeepsItsPlace() {
        // lat and lon are given as strings in the node JSON, and the assertions below compare them
        // as strings.
        final PublishTimeLineActivity activity = openEdit("{\"content\":\"here\",\"lat\":\"39.9\",\"lon\":\"116.3\"}");
        ((EditListView) activity.findView(R.id.edit_list)).insertText(" again");
        activity.findViewById(R.id.action_text_menu).performClick();
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the screen closes 300 ms after the reply
            return activity.isFinishing();
        });
        assertFalse(LoadingDialog.isLoadingShowing());
        assertTrue(NodeManager.getInstance(app).findByNativeId(nativeId).getContent().contains("again"));
        // The original lat "39.9" survives the text edit.
        assertEquals("39.9", NodeManager.getInstance(app).findByNativeId(nativeId).getLat());
    }

    // A place picked on the map while editing is saved with the post.
    @Test
    public void editedPostTakesAPickedPlace() {
        final PublishTimeLineActivity activity = openEdit("{\"content\":\"here\",\"lat\":\"39.9\",\"lon\":\"116.3\"}");
        Location picked = new Location();
        picked.setLatLng(new LatLng(31.2, 121.5));
        picked.setAddress("Bund");
        // Code 55 with a location extra, as the map screen returns it.
        activity.onActivityResult(55, Activity.RESULT_OK, new Intent().putExtra("location", picked));
        activity.findViewById(R.id.action_text_menu).performClick();
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return activity.isFinishing();
        });
        // The picked latitude 31.2 is read back as the string "31.2".
        assertEquals("31.2", NodeManager.getInstance(app).findByNativeId(nativeId).getLat());
        assertEquals("Bund", NodeManager.getInstance(app).findByNativeId(nativeId).getAddress());
    }

    @Test
    public void failedEditSaveLeavesSaveButtonUsable() {
        PublishTimeLineActivity activity = openEdit("{\"content\":\"first\"}");
        // The API is pointed at loopback port 1, so the save request cannot reach the stub server.
        Api.setServer("http://127.0.0.1:1");
        activity.findViewById(R.id.action_text_menu).performClick();
        // The loading overlay goes away once the failure comes back.
        waitUntil(() -> !LoadingDialog.isLoadingShowing());
        // The save button is enabled again and the screen stays open, so the save can be retried.
        assertTrue(activity.findViewById(R.id.action_text_menu).isEnabled());
        assertFalse(activity.isFinishing());
    }
}
