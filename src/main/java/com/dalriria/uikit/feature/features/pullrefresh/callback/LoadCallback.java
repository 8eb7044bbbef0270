package com.dalriria.uikit.feature.features.pullrefresh.callback;

/**
 * What a list asks for when pulled: refresh (header) or more rows (footer).
 */
public interface LoadCallback {

    void onRefresh();

    void onLoadMore();
}
