/*
 * Drives the app's media flows end to end under Robolectric. Photos and a video are placed in
 * MediaStore by stored(), and their file paths are read back by path() so they can be compared
 * with what the editor keeps. The publish screen or the zone home is then driven with clicks,
 * touches and looper idling. Activities started for a result are built by hand from the captured
 * intent, and their result is fed back with receiveResult or onActivityResult. holdTalkArea gives
 * both voice tests the same record-panel setup and fixes the clip length the media player shadow
 * reports. The base class supplies the app, the stub server and waitUntil.
 */
package com.norvilia.loveyou.module.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.dalriria.dblib.android.Photo;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.module.media.audio.RecordStatusView;
import com.norvilia.loveyou.module.publish.view.EditListView;
import com.norvilia.loveyou.module.video.VideoPlayerActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Album picker, voice recording, video, each reached from the publish screen or the zone. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickTest extends PublishTestBase {

    // From the publish screen's photo button, the album grid (camera and video cells first) takes one photo by
    // a tap and one from the long-press browser; both come back to the editor in the order picked.
    @Test
    public void albumPickerHandsPickedPhotosToTheEditor() throws Exception {
        // Both photos get the same encoded bytes of a blank 300x300 JPEG; only their names and
        // taken times differ.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The first photo is taken at 2000 and the second at 1000, and the wait below expects the
        // first at grid position 2, so the newer photo leads, right after the camera and video
        // cells at 0 and 1.
        final String first = path(stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", 2000L, jpeg.toByteArray()));
        String second = path(stored(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", 1000L, jpeg.toByteArray()));
        // setup() runs create, start and resume, so the photo button is live when it is clicked.
        PublishTimeLineActivity publish = Robolectric.buildActivity(PublishTimeLineActivity.class,
                new Intent(app, PublishTimeLineActivity.class)).setup().get();
        publish.findViewById(R.id.input_photo).performClick();
        // Robolectric does not launch the picker; its intent is captured here and reused both to
        // build the picker and to route the result back.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(publish).getNextStartedActivityForResult();

        final PhotosSelectActivity picker = Robolectric.buildActivity(PhotosSelectActivity.class, started.intent).setup().get();
        final GridView grid = picker.findViewById(R.id.grid);
        waitUntil(new Callable<Boolean>() { // the cells laid out for this device's two photos, not for albums cached earlier
            public Boolean call() { return grid.getChildCount() == 4 && first.equals(((ImageInfo) grid.getItemAtPosition(2)).path); }
        });
        // The tap on cell 2 comes before the long press on cell 3, which is the order the editor
        // list is checked in below.
        grid.getChildAt(2).performClick();
        grid.getChildAt(3).performLongClick();
        // Idling lets the popup posted by the long press show before the latest popup window is
        // read.
        ShadowLooper.idleMainLooper();
        View popup = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.select).performClick();
        // After select and photo_button the picker is expected to have set RESULT_OK, which the
        // next lines check.
        popup.findViewById(R.id.photo_button).performClick();

        ShadowActivity pickerShadow = Shadows.shadowOf(picker);
        assertEquals(Activity.RESULT_OK, pickerShadow.getResultCode());
        // The same captured intent is passed back, so ShadowActivity matches the result to the
        // pending request from the publish screen.
        Shadows.shadowOf(publish).receiveResult(started.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        // Idling lets the editor apply the returned list before it is read.
        ShadowLooper.idleMainLooper();
        EditListView editList = publish.findViewById(R.id.edit_list);
        List<Photo> photos = editList.getPhotoList();
        assertEquals(2, photos.size());
        // getSource_addr is compared with the MediaStore DATA path from path(), so the editor
        // keeps file paths, not content URIs.
        assertEquals(first, photos.get(0).getSource_addr());
        assertEquals(second, photos.get(1).getSource_addr());
    }

    // In the zone the input bar's long press opens the record panel; holding its talk area records, letting go
    // after 3 s offers the clip, which plays and is sent as a node with its audio stored.
    @Test
    public void heldVoiceClipIsSentAsANode() {
        // A 3000 ms clip length is given to the media player shadow, and the talk area is already
        // held down.
        View talk = holdTalkArea(3000);
        // The paused looper's clock moves 3 s while the finger stays down, so the recording runs
        // that long.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Only the action matters here; the down time, event time and coordinates are all 0.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // One more second lets the stop and the offer dialog be posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.play_layout).performClick();
        // AudioPlayer.isPlaying is static, checked straight after the play click.
        assertTrue(AudioPlayer.isPlaying());
        offer.findViewById(R.id.message_dialog_sure).performClick();
        // A one-element array lets the anonymous Callable store the intent it finds, since a
        // captured local must stay final.
        final Intent[] built = {null};
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Every broadcast is scanned on each round, and the last refresh intent found is
                // kept.
                for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) if ("ACTION_REFRESH_ZONE".equals(i.getAction())) built[0] = i;
                return built[0] != null;
            }
        });
        // The broadcast's node_native_id leads to the node, whose first original photo is the
        // clip.
        Photo audio = NodeManager.getInstance(app).findWMByNativeId(built[0].getStringExtra("node_native_id")).getOriPhotos().get(0);
        assertEquals(3, audio.getType().intValue());
        // Size 3 goes with the 3000 ms clip; the video test below likewise gets 4 from 4500 ms.
        assertEquals(3, audio.getSize().intValue());
        // Only presence is checked, as the id comes from the stub server.
        assertNotNull(audio.getPhoto_id());
    }

    // Holding to the one-minute limit and letting go as it stops still offers the whole clip.
    @Test
    public void clipHeldToTheLimitIsStillOffered() {
        // 60000 ms is the clip length, the one-minute limit named above.
        View talk = holdTalkArea(60000);
        // The record panel is the latest popup window, and its RecordStatusView status is polled.
        RecordStatusView recording = Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.record_view);
        // 700 steps of 100 ms give 70 s of looper time, past the 60 s limit, and the loop ends as
        // soon as the status reaches 3.
        for (int i = 0; i < 700 && recording.getStatus() != 3; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the limit stops it
        // The release comes after the stop, which is the case under test.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // A non-null play_layout means the offer dialog was still shown for the stopped clip.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.play_layout));
    }

    /** In a new space's zone, the record panel's talk area held down; the device plays clips of the given length. */
    private View holdTalkArea(final int clipMillis) {
        // newSpace creates the space on the stub server and waits until it is synced into the
        // database.
        final String groupId = newSpace();
        // Every data source the player shadow opens reports clipMillis as its duration and a
        // preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override public ShadowMediaPlayer.MediaInfo get(DataSource source) { return new ShadowMediaPlayer.MediaInfo(clipMillis, 0); }
        });

        // The group_id extra opens the home screen on the new space.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(app, HomePageActivity.class).putExtra("group_id", groupId)).setup().get();
        // Idling lets the "home" fragment attach before its view is read.
        ShadowLooper.idleMainLooper();
        View zone = home.getSupportFragmentManager().findFragmentByTag("home").getView();
        zone.findViewById(R.id.zone_tab_node).performClick();
        // The input bar's long press opens the record panel, whose touch_view is then found under
        // the zone view.
        zone.findViewById(R.id.node_input_build).performLongClick();
        View talk = zone.findViewById(R.id.touch_view);
        // The long press starts the recording; callers end it by dispatching ACTION_UP.
        talk.performLongClick();
        return talk;
    }

    // The photo button's long press asks the camera app for a video; the clip it returns joins the editor with
    // its length and a square thumbnail, and the row's play button opens the player, which plays it.
    @Test
    public void capturedVideoJoinsTheEditorAndPlays() throws Exception {
        // 3000 is the taken time; the 4000 zero bytes give the file content.
        Uri clip = stored(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 3000L, new byte[4000]);
        String clipPath = path(clip);
        // Retriever metadata is keyed by the file path, which is why path(clip) is read first.
        ShadowMediaMetadataRetriever.addMetadata(clipPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "4500");
        ShadowMediaMetadataRetriever.addMetadata(clipPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clipPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        // A 640x480 frame is registered for time -1.
        ShadowMediaMetadataRetriever.addFrame(clipPath, -1, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));

        PublishTimeLineActivity publish = Robolectric.buildActivity(PublishTimeLineActivity.class,
                new Intent(app, PublishTimeLineActivity.class)).setup().get();
        // A long press rather than a click reaches video capture.
        publish.findViewById(R.id.input_photo).performLongClick();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // The result carries the content URI as its data, not the file path.
        Shadows.shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(clip));
        final EditListView editList = publish.findViewById(R.id.edit_list);
        // The appearance of tw_player means the video row has been built.
        waitUntil(new Callable<Boolean>() { public Boolean call() { return editList.findViewById(R.id.tw_player) != null; } });
        Photo video = editList.getPhotoList().get(0);
        // Type 2 here against 3 for the voice clip; size 4 from the 4500 ms duration.
        assertEquals(2, video.getType().intValue());
        assertEquals(4, video.getSize().intValue());
        // Width 512, not the clip's 640, is what the editor stores for the square thumbnail.
        assertEquals(512, video.getWidth().intValue());

        editList.findViewById(R.id.tw_player).performClick();
        // The player is built from the next started intent, as Robolectric does not launch it.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                Shadows.shadowOf(publish).getNextStartedActivity()).setup().get();
        // Idling lets the player start before isPlaying is read.
        ShadowLooper.idleMainLooper();
        assertTrue(((JCVideoPlayer) player.findViewById(R.id.video_view)).isPlaying());
    }

    /** A file as the camera app leaves it: its MediaStore row and its bytes. */
    private Uri stored(Uri collection, String name, long takenAt, byte[] content) throws Exception {
        // Only the name, relative folder and taken time are inserted; path() later reads the DATA
        // column back from the same row.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        values.put(MediaStore.MediaColumns.DATE_TAKEN, takenAt);
        // The returned URI names the new row and is used both to write the bytes and as this
        // method's result.
        Uri uri = app.getContentResolver().insert(collection, values);
        // try-with-resources closes the stream, so all bytes are written before the URI is handed
        // out.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) { out.write(content); }
        return uri;
    }

    private String path(Uri uri) {
        // A null projection returns every column, and the cursor is closed by the try block.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            // The URI names a single row, so the first row is the one inserted.
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        }
    }
}
