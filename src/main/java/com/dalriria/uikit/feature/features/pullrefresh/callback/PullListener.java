package com.dalriria.uikit.feature.features.pullrefresh.callback;

import android.view.View;

/**
 * Events of RefreshController. "Up pull" is the header at the top of the list (refresh), "down
 * pull" the footer at its bottom (load more). value is the pulled distance in px.
 */
public interface PullListener {

    void onUpPull(View headView, float value);

    void onUpPullLevel(View headView, int headLevelHeight, float value);

    void onDownPullLevel(View footerView, int footerLevelHeight, float value);

    void onUpPullStart();

    void onUpPullFinish();

    void onUpPullRefresh();

    void onDownPullStart();

    void onDownPullFinish();

    void onDownPullRefresh();
}
