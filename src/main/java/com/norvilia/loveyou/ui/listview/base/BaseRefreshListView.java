/*
 * Holds the load callback and the no-more flag for refresh lists, and forwards refresh and
 * load-more requests to the callback when one is set. Subclasses decide what loadMore resets.
 */
package com.norvilia.loveyou.ui.listview.base;

import android.content.Context;
import android.util.AttributeSet;

import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallback;
import com.norvilia.loveyou.ui.listview.WMFeatureListView;

public abstract class BaseRefreshListView extends WMFeatureListView implements LoadMoreListener {

    public BaseRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRefreshListView(Context context) {
        super(context);
    }

    private LoadCallback loadCallback;
    public void setLoadCallBack(LoadCallback loadCallback){
        this.loadCallback = loadCallback;
    }


    public boolean isNoMore() {
        return isNoMore;
    }

    /**
     * 是否没有更多数据的标记
     */
    private boolean isNoMore = false;
    public void setIsNoMore(boolean isNoMore) {
        this.isNoMore = isNoMore;
    }

    public void notifyLoadMore() {
        // When the no-more flag is set, loadMore runs before the callback so a subclass can reset
        // that state first. With no callback set, the request goes no further.
        if(isNoMore) {
            loadMore();
        }
        if(loadCallback != null) {
            loadCallback.onLoadMore();
        }
    }

    public void notifyRefresh() {
        if(loadCallback != null) {
            loadCallback.onRefresh();
        }
    }

}
