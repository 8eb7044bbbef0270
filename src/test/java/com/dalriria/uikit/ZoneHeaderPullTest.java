/*
 * Robolectric test that drives a FeatureFrameLayout holding a PullRefreshFeature whose header is a
 * ZoneSlideGesture. The child view accepts every event, so it keeps the drag unless the header
 * takes it away; counters record the cancels the child sees and the over-pulls the listener
 * reports. Ten moves of 50 px push the finger 500 px down, and the test expects the offset to stop
 * at the 600 range, one over-pull after the up, and at least one cancel in the child.
 */
package com.dalriria.uikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalriria.uikit.feature.base.BaseFrameLayout;
import com.dalriria.uikit.feature.features.pullrefresh.core.PullRefreshFeature;
import com.dalriria.uikit.feature.features.pullrefresh.listener.PullStateListener;
import com.dalriria.uikit.view.FeatureFrameLayout;
import com.norvilia.loveyou.module.home.slide.ZoneSlideGesture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The zone header as ZoneHomeFragment wires it: the frame's pull feature feeds ZoneSlideGesture,
 * which takes the drag from the children once it moves the header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZoneHeaderPullTest {

    /**
     * These are fields, not locals, so that the anonymous child view and listener can increment
     * them.
     */
    private int cancels;
    private int overPulls;

    @Test
    public void overPullOfOpenHeaderIsReportedAndChildrenCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeatureFrameLayout container = new FeatureFrameLayout(activity);
        View content = new View(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    cancels++;
                }
                return true;
            }
        };
        container.addView(content);
        // Both views are laid out by hand at 480x800, since no window layout pass runs; a touch at
        // x 100 then lands inside the child.
        container.layout(0, 0, 480, 800);
        content.layout(0, 0, 480, 800);

        PullRefreshFeature<BaseFrameLayout> refreshLayout = new PullRefreshFeature<>(activity);
        ZoneSlideGesture header = new ZoneSlideGesture(activity);
        header.setContentView(content);
        header.setRange(600);
        header.setTargetOffset(200);
        header.setStateListener(new PullStateListener() {
            @Override
            public void onPullStart() {
            }

            @Override
            public void onPullEnd() {
            }

            @Override
            public void onOverPull() {
                overPulls++;
            }
        });
        refreshLayout.setRefreshHeader(header);
        container.addFeature(refreshLayout);

        long t = SystemClock.uptimeMillis();
        // One down at y 300, then a move every 16 ms that adds 50 px, ending at y 800.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 300 + i * 50, 0));
        }
        // After 500 px of finger travel, the offset is expected to equal the 600 set by setRange,
        // not go past it.
        assertEquals(600, header.getSlideMover().offset);
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 800, 0));

        // Exactly one over-pull is expected, while cancels only has to be at least one.
        assertEquals(1, overPulls);
        assertTrue(cancels >= 1);
    }
}
