package com.dalriria.uikit.feature.base;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A behaviour plugged into a feature host (BaseListView, BaseFrameLayout) with addFeature.
 * The host hands every touch event, scroll change and draw pass to its features.
 */
public abstract class AbsFeature<T extends ViewGroup> {

    protected final Context context;
    private T host;

    public AbsFeature(Context context) {
        this.context = context;
    }

    public void setHost(T host) {
        this.host = host;
        onAttached(host);
    }

    public T getHost() {
        return host;
    }

    protected void onAttached(T host) {
    }

    /**
     * @return true when the feature handled the event itself; the host then does not dispatch it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void dispatchDraw(Canvas canvas) {
    }
}
