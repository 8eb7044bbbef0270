/*
 * A feature list view with pull-to-refresh turned on at construction, which can save one scroll
 * position and restore it later. rememberPosition records a target row and offset and raises a
 * flag. restorePosition scrolls there only while that flag is set, then clears it, so each saved
 * position is applied at most once. The load callback given to setLoadCallBack goes to the pull
 * feature and is not stored in this class.
 */
package com.norvilia.loveyou.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallback;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;

public class ConversationListView extends WMFeatureListView implements PullListener {

    private PullRefreshFeature<BaseListView> pullFeature;
    /**
     * Target row and top offset passed to scrollToPositionFromTop; it starts as row 0 with offset
     * 0.
     */
    private int[] savedPosition;
    private boolean hasSavedPosition = false;

    public ConversationListView(Context context) {
        this(context, null);
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFeatures();
    }

    private void initFeatures() {
        pullFeature = new PullRefreshFeature<>(getContext());
        pullFeature.setPullEnable(true);
        addFeature(pullFeature);
        savedPosition = new int[]{0, 0};
    }

    /**
     * 保存一下之前的位置
     */
    public void rememberPosition(int index) {
        // The saved row is the first visible position shifted by index, plus one when the adapter
        // has more than one item. For example, first visible 3 and index 2 give row 6, with the
        // second child's top padding as the offset. A one-item list gives row 5 with offset 0.
        hasSavedPosition = true;
        int position = getFirstVisiblePosition();
        if (getCount() > 1) {
            savedPosition = new int[]{position + index + 1, getChildAt(1).getPaddingTop()};
        } else {
            savedPosition = new int[]{position + index, 0};
        }
    }

    @Override
    public void onDownPullStart() {

    }

    @Override
    public void onUpPull(View headView, float value) {

    }

    @Override
    public void onUpPullLevel(View headView, int headLevelHeight, float value) {

    }

    @Override
    public void onDownPullLevel(View footerView, int footerLevelHeight, float value) {

    }

    @Override
    public void onDownPullFinish() {

    }

    @Override
    public void onDownPullRefresh() {

    }

    @Override
    public void onUpPullRefresh() {

    }

    @Override
    public void onUpPullStart() {

    }

    @Override
    public void onUpPullFinish() {

    }

    public void restorePosition() {
        if (hasSavedPosition) {
            // Clearing the flag after the scroll stops a later call from jumping back again until
            // rememberPosition runs anew.
            scrollToPositionFromTop(savedPosition[0], savedPosition[1]);
            hasSavedPosition = false;
        }
    }

    public void setLoadCallBack(LoadCallback mloadCallback) {
        pullFeature.setCallback(mloadCallback);
    }
}
