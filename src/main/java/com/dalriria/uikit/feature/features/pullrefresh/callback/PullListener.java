package com.dalriria.uikit.feature.features.pullrefresh.callback;

import android.view.View;

/**
 * Events of RefreshController. "Up pull" is the header at the top of the list (refresh), "down
 * pull" the footer at its bottom (load more). value is the pulled distance in px. A listener
 * overrides the events it needs.
 */
public interface PullListener {

    default void onUpPull(View headView, float value) {
    }

    default void onUpPullLevel(View headView, int headLevelHeight, float value) {
    }

    default void onDownPullLevel(View footerView, int footerLevelHeight, float value) {
    }

    default void onUpPullStart() {
    }

    default void onUpPullFinish() {
    }

    default void onUpPullRefresh() {
    }

    default void onDownPullStart() {
    }

    default void onDownPullFinish() {
    }

    default void onDownPullRefresh() {
    }
}
