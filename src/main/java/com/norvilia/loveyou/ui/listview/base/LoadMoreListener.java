/*
 * Hook that BaseRefreshListView calls before a load-more while its no-more flag is set.
 */
package com.norvilia.loveyou.ui.listview.base;

/**
 * @function 当没有更多工作时自动加载的接口
 */
public interface LoadMoreListener {

    void loadMore();
}
