/*
 * Wires one header PullRow into a RefreshController, passes touch events to it and listens for its
 * pulls. When the controller reports a header pull, the feature stops the refresh, then notifies
 * the LoadCallback and then the IPtrUpdateHandler. Each is called only if it is set, so either,
 * both or neither may be present.
 */
package com.norvilia.loveyou.ui.listview.feature;

import android.content.Context;
import android.view.MotionEvent;

import com.dalriria.uikit.feature.base.AbsFeature;
import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.features.pullrefresh.RefreshController;
import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallback;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.dalriria.uikit.feature.features.pullrefresh.handler.IPtrUpdateHandler;

/**
 * Elastic pull at the top of a list. A release past the level height asks for the rows above
 * (LoadCallback.onLoadMore, IPtrUpdateHandler.onPullUp) and the header springs back at once.
 */
public class PullRefreshFeature<T extends BaseListView> extends AbsFeature<T> implements PullListener {

    private final RefreshController controller;
    private LoadCallback callback;
    private IPtrUpdateHandler updateHandler;

    public PullRefreshFeature(Context context) {
        super(context);
        // No footer row is passed, so only the header pull is set up.
        controller = new RefreshController(new PullRow(context), null, PullRow.levelHeight(context));
        controller.setPullListener(this);
    }

    @Override
    protected void onAttached(T host) {
        controller.attach(host);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return controller.onTouchEvent(ev);
    }

    public void setPullEnable(boolean enable) {
        // The enabled flag lives in the controller, not in this feature.
        controller.setUpPullEnable(enable);
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    public void setUpdateHandler(IPtrUpdateHandler updateHandler) {
        this.updateHandler = updateHandler;
    }

    @Override
    public void onUpPullRefresh() {
        // Stopping before notifying lets the header return whether or not any target is set.
        controller.stopRefresh();
        if (callback != null) {
            // The callback's onRefresh is never called here. A header pull maps to onLoadMore.
            callback.onLoadMore();
        }
        if (updateHandler != null) {
            updateHandler.onPullUp();
        }
    }
}
