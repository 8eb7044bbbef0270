/*
 * Drives pull-to-refresh list views under Robolectric with synthetic touch drags and counts the
 * callbacks they fire. Each test builds a list, attaches the shared counting callback and lays it
 * out at 480x800 with three rows. It then drags down from near the top or up from near the bottom
 * and checks the refresh and load counts. The counters are instance fields, and JUnit makes a
 * fresh instance for each test method, so every test starts them at zero.
 */
package com.norvilia.loveyou.ui.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullListTest {

    private Context context;
    private int refreshes;
    private int loads;
    /**
     * Counts each callback so a test can assert how many refreshes or loads one drag caused.
     */
    private final LoadCallback callback = new LoadCallback() {
        @Override
        public void onRefresh() {
            refreshes++;
        }

        @Override
        public void onLoadMore() {
            loads++;
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Gives the list three rows and a measured 480x800 layout so touches land on a sized view with
     * laid-out children; an unlaid view has zero size.
     */
    private void show(ListView list) {
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Sends one down, ten evenly spaced moves 16 ms apart and an up, all at x 200; for 100 to 500
     * each step adds 40 px, so the tenth move reaches 500 at 160 ms and the up follows at 200 ms.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        float step = (toY - fromY) / 10;
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 200, fromY + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    @Test
    public void headerPullRefreshesUntilFinished() {
        RefreshLoadListView list = new RefreshLoadListView(context);
        list.setLoadCallBack(callback);
        show(list);

        // A 400 px downward drag starting near the top is the header pull.
        drag(list, 100, 500);

        assertEquals(1, refreshes);
        assertEquals(0, loads);
        // Refreshing is expected to stay on after the callback until finishRefresh is called.
        assertTrue(list.getRefreshController().isRefreshing());
        list.finishRefresh();
        assertFalse(list.getRefreshController().isRefreshing());
    }

    @Test
    public void footerPullLoadsMoreOnlyWhileEnabled() {
        RefreshLoadListView list = new RefreshLoadListView(context);
        list.setLoadCallBack(callback);
        show(list);

        // A 400 px upward drag starting near the bottom is the footer pull.
        drag(list, 700, 300);
        assertEquals(1, loads);
        list.finishRefresh();

        // as the space list and the zone timeline set it
        list.setDownPullToRefreshEnable(false);
        // With pull-down refresh turned off, the same footer drag is expected to leave the load
        // count at 1.
        drag(list, 700, 300);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }

    @Test
    public void chatListAsksForOlderRowsOnTopPull() {
        ConversationListView list = new ConversationListView(context);
        list.setLoadCallBack(callback);
        show(list);

        // The same top pull as the header test, but this list is expected to report it as
        // onLoadMore and never as onRefresh.
        drag(list, 100, 500);

        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }
}
