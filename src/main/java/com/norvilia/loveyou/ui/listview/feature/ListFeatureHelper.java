/*
 * Adds header and footer pull rows to a list through a RefreshController and turns its pull
 * callbacks into LoadCallback calls. The controller is built here and bound to the list when the
 * feature is attached, and it receives every touch event. When it reports a pull, the helper stops
 * that run before forwarding, so the row does not wait for the load.
 */
package com.norvilia.loveyou.ui.listview.feature;

import android.content.Context;
import android.view.MotionEvent;

import com.dalriria.uikit.feature.base.AbsFeature;
import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.features.pullrefresh.RefreshController;
import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallback;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;

/**
 * Header pull (onRefresh) and footer pull (onLoadMore) in one feature; each springs back once
 * reported.
 */
public class ListFeatureHelper<T extends BaseListView> extends AbsFeature<T> implements PullListener {

    private final RefreshController controller;
    private LoadCallback listener;

    public ListFeatureHelper(Context context) {
        super(context);
        // The header and footer are built the same way. The third argument is the shared level
        // height taken from PullRow.
        controller = new RefreshController(new PullRow(context), new PullRow(context), PullRow.levelHeight(context));
        controller.setPullListener(this);
    }

    @Override
    protected void onAttached(T host) {
        controller.attach(host);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the controller, and its result is returned unchanged.
        return controller.onTouchEvent(ev);
    }

    public void setPullRefreshListener(LoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onUpPullRefresh() {
        // The header stops before the listener runs. With no listener set, the pull still stops
        // and nothing else happens.
        controller.stopRefresh();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void onDownPullRefresh() {
        // A footer pull becomes onLoadMore after stopLoadMore, in the same order as the header
        // case.
        controller.stopLoadMore();
        if (listener != null) {
            listener.onLoadMore();
        }
    }
}
