package com.dalriria.uikit.feature.features.pullrefresh.listener;

/**
 * States of a header pull.
 */
public interface PullStateListener {

    void onPullStart();

    void onPullEnd();

    /**
     * The header was released beyond its rest position.
     */
    default void onOverPull() {
    }
}
