/*
 * Robolectric tests of the two-half picture puzzle screen, run with LoveApplication. The first
 * test starts a fresh puzzle: it picks a template, selects the left half and takes a picture. It
 * then expects "next" to start TuPreviewActivity with a half-done message. The second test builds
 * a partner message whose left half is already a photo, opens the screen through
 * PiTuActivity.start, shoots the other half and expects a complete message with a composed picture
 * file. The shot's result arrives later, so both tests sleep and drain the main looper before
 * reading it.
 */
package com.norvilia.loveyou.module.pinTuCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.dalriria.leankit.model.message.IMPiTuMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMHalfPiTu;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.im.PiTuActivity;
import com.norvilia.loveyou.module.im.input.pitu.TuPreviewActivity;
import com.norvilia.loveyou.module.im.util.IMMessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = LoveApplication.class)
public class PiTuCameraTest {

    // Pick a template, shoot the left half, and "next" hands the half-done puzzle to the preview.
    @Test
    public void shotLeftHalfOnTemplateGoesToPreview() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PiTuActivity.class).putExtra("group_id", "g1");
        PiTuActivity activity = Robolectric.buildActivity(PiTuActivity.class, intent).setup().get();

        ListView templates = activity.findViewById(R.id.template_list);
        ListAdapter adapter = templates.getAdapter();
        // A ListView with headers or footers wraps the adapter it was given. Unwrapping keeps
        // position 1 pointing at the template rows.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        // The row is built outside the list, so the click only works through a listener set on the
        // row view itself, not through the ListView's item click.
        adapter.getView(1, null, templates).performClick();          // the "city" template
        activity.findViewById(R.id.left_background).performClick();   // shoot the left half
        activity.findViewById(R.id.take_picture).performClick();

        View next = activity.findViewById(R.id.next);
        // Polls up to 100 times, 50 ms apart (about 5 s), and stops as soon as "next" is visible.
        for (int i = 0; i < 100 && next.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TuPreviewActivity.class.getName(), started.getComponent().getClassName());
        IMPiTuMessage message = IMMessageUtils.asPiTuMessage(started.getParcelableExtra("message"));
        assertNotNull(message);
        // The left half is a taken photo (status 1) with a real file, the right still names the
        // city template image, and the puzzle is not complete (0).
        assertEquals(1, message.leftPiTu().getStatus());
        assertTrue(new File(message.leftPiTu().getSourceAddr()).isFile());
        assertEquals("bg_template_city_right", message.rightPiTu().getImage());
        assertEquals(0, message.getIsComplete());
    }

    // Completing the partner's puzzle: their left half is a photo, the right still a template; the
    // right shot makes the puzzle complete and the two halves are composed into one picture.
    @Test
    public void shootingTheMissingHalfCompletesThePuzzle() throws Exception {
        // A 60x90 JPEG stands for the partner's left photo, so composing has a real image to read.
        File leftPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "partner_left.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(leftPhoto);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        IMHalfPiTu left = new IMHalfPiTu();
        // Mirrors what the first test produced. The shot half has no template image, a source path
        // and status 1; the other half has a template image, no source and status 0.
        left.setImage("");
        left.setSourceAddr(leftPhoto.getAbsolutePath());
        left.setStatus(1);
        IMHalfPiTu right = new IMHalfPiTu();
        right.setImage("bg_template_city_right");
        right.setSourceAddr("");
        right.setStatus(0);
        IMPiTuMessage partner = MessageFactory.createPiTuMessage(0, "", "", left, right);

        // A plain activity acts as the caller, so the intent that PiTuActivity.start launches can
        // be read from its shadow.
        android.app.Activity chat = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PiTuActivity.start(chat, "g1", partner);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        PiTuActivity activity = Robolectric.buildActivity(PiTuActivity.class, intent).setup().get();

        activity.findViewById(R.id.take_picture).performClick();
        // Always waits the full 100 × 50 ms, because there is no visibility check here to stop
        // early.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.findViewById(R.id.next).performClick();

        IMPiTuMessage message = IMMessageUtils.asPiTuMessage(
                shadowOf(activity).getNextStartedActivity().getParcelableExtra("message"));
        // The right shot marks the puzzle complete, keeps the partner's left file path and
        // produces a composed picture at getCompleteSource.
        assertEquals(1, message.getIsComplete());
        assertEquals(1, message.rightPiTu().getStatus());
        assertEquals(leftPhoto.getAbsolutePath(), message.leftPiTu().getSourceAddr());
        assertTrue(new File(message.getCompleteSource()).isFile());
    }
}
