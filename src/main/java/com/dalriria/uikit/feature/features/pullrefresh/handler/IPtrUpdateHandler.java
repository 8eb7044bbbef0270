package com.dalriria.uikit.feature.features.pullrefresh.handler;

/**
 * Pull handler: onPullUp for the header pull at the top, onPullDown for the footer pull.
 */
public interface IPtrUpdateHandler {

    void onPullDown();

    void onPullUp();
}
