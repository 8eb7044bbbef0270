package com.norvilia.loveyou.module.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.dalriria.dblib.android.Node;
import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.model.ImageInfo;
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

/** P1: a post typed and given a photo on the publish screen is saved, uploaded and built on the server. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends PublishTestBase {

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

    // P1: a post with a place, edited, keeps its place.
    @Test
    public void editedPostKeepsItsPlace() {
        String groupId = newSpace("{\"content\":\"here\",\"lat\":\"39.9\",\"lon\":\"116.3\"}");
        final String nativeId = GroupDataHelper.toWMGroupMsg(app, GroupMsgManager.getInstance(app).listByGroup(groupId, 0L).get(0)).nodes.get(0).native_id;
        PublishTimeLineActivity activity = Robolectric.buildActivity(PublishTimeLineActivity.class,
                new Intent(app, PublishTimeLineActivity.class).putExtra("edit", true).putExtra("node_native_id", nativeId)).setup().get();
        ((EditListView) activity.findView(R.id.edit_list)).insertText(" again");
        activity.findViewById(R.id.action_text_menu).performClick();
        waitUntil(() -> NodeManager.getInstance(app).findByNativeId(nativeId).getContent().contains("again"));
        assertEquals("39.9", NodeManager.getInstance(app).findByNativeId(nativeId).getLat());
    }
}
