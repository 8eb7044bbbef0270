/*
 * A list view that wires a load-more feature's pull controller back to itself. An up pull becomes
 * a refresh and a down pull becomes a load-more, through the inherited notify methods. The no-more
 * state lives in the base class flag, and this class mirrors it in the footer by showing footText
 * once per down pull while no more data remains.
 */
package com.norvilia.loveyou.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.features.pullrefresh.RefreshController;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;
import com.norvilia.loveyou.ui.listview.base.BaseRefreshListView;
import com.norvilia.loveyou.ui.listview.feature.LoadMoreFeature;

/**
 * @brief 正常的刷新加载列表，用法:
 * 1. 实现setLoadCallback()函数，设置加载回调
 * 2. 加载完成之后，调用finishRefresh()结束刷新状态
 * 3. 如果没有更多内容可以加载后调用showNoMore()函数
 */
public class RefreshLoadListView extends BaseRefreshListView implements PullListener {

    private String footText;
    private LoadMoreFeature<BaseListView> loadMoreFeature;

    public RefreshLoadListView(Context context) {
        this(context, null);
    }

    public RefreshLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
        initLoadMoreFeature();
    }

    public RefreshLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFadingEdgeLength(0);
        initLoadMoreFeature();
    }

    private void initLoadMoreFeature() {
        loadMoreFeature = new LoadMoreFeature<>(getContext());
        // The cast selects the PullListener interface, so the controller's pull events call the
        // overrides below.
        loadMoreFeature.getController().setPullListener((PullListener) this);
        loadMoreFeature.getController().setPullRatio(1.0F);
        addFeature(loadMoreFeature);
        footText = "没有更多了";
    }

    @Override
    public void onUpPull(View headView, float value) {

    }

    @Override
    public void onUpPullLevel(View headView, int headLevelHeight, float value) {

    }

    @Override
    public void onDownPullLevel(View footerView, int footerLevelHeight, float value) {
        // This runs on each step of a down pull, so the flag stops the footer text from being
        // reset on every step. The text is set only when the base class reports no more data.
        if (isNoMore() && !footTextShown) {
            loadMoreFeature.setFooterText(footText);
            footTextShown = true;
        }
    }

    /**
     * True once footText is in the footer for the current pull; each path that blanks the footer
     * resets it.
     */
    boolean footTextShown = false;

    public void finishRefresh() {
        loadMoreFeature.getController().stopRefresh();
        loadMoreFeature.getController().stopLoadMore();
        loadMoreFeature.setLoading(false);
    }

    /**
     * Sets the base flag and switches the footer to no-more mode, but leaves the text empty;
     * onDownPullLevel fills it in on the next pull.
     */
    public void showNoMore() {
        setIsNoMore(true);
        loadMoreFeature.setFooterMode(LoadMoreFeature.FooterMode.SHOW_NO_MORE);
        loadMoreFeature.setFooterText("");
        footTextShown = false;
    }

    @Override
    public void onDownPullStart() {

    }

    @Override
    public void onDownPullFinish() {
        footTextShown = false;
    }

    @Override
    public void onDownPullRefresh() {

        // When the no-more flag is set, notifyLoadMore first calls loadMore, which puts the footer
        // back into loading mode before the callback runs.
        notifyLoadMore();
    }

    public String getFootText() {
        return footText;
    }

    public RefreshController getRefreshController() {
        return loadMoreFeature.getController();
    }

    @Override
    public void onUpPullRefresh() {

        notifyRefresh();
        loadMoreFeature.setLoading(true);
    }

    @Override
    public void onUpPullStart() {

    }

    @Override
    public void onUpPullFinish() {
    }

    @Override
    public void loadMore() {

        // Does nothing while down pull is disabled, so the no-more flag and the footer stay as
        // they were.
        if (loadMoreFeature.getController().isDownPullEnable()) {
            setIsNoMore(false);
            loadMoreFeature.setFooterText("");
            footTextShown = false;
            loadMoreFeature.setFooterMode(LoadMoreFeature.FooterMode.SHOW_LOADING);
            loadMoreFeature.setLoading(true);
        }
    }

    public void setDownPullToRefreshEnable(boolean enabled) {

        loadMoreFeature.getController().setDownPullEnable(enabled);
        if (!enabled) {
            loadMoreFeature.setFooterText("");
            footTextShown = false;
        }
    }

    public void setFootText(String footText) {
        this.footText = footText;
    }

    public void setUpPullToRefreshEnable(boolean enabled) {

        loadMoreFeature.getController().setUpPullEnable(enabled);
        if (!enabled) {
            loadMoreFeature.setHeaderText("");
        }
    }
}
