package com.norvilia.loveyou.ui.listview.feature;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.dalriria.uikit.feature.base.AbsFeature;
import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.features.pullrefresh.RefreshController;

/**
 * Pull to refresh (header) and pull to load more (footer) on a list. The owner listens to the
 * controller and ends each run with stopRefresh / stopLoadMore.
 */
public class LoadMoreFeature<T extends BaseListView> extends AbsFeature<T> {

    public enum FooterMode {
        SHOW_NO_MORE, SHOW_LOADING
    }

    private final PullRow header;
    private final PullRow footer;
    private final RefreshController controller;
    private FooterMode footerMode = FooterMode.SHOW_LOADING;

    public LoadMoreFeature(Context context) {
        super(context);
        header = new PullRow(context);
        footer = new PullRow(context);
        controller = new RefreshController(header, footer, PullRow.levelHeight(context));
    }

    @Override
    protected void onAttached(T host) {
        controller.attach(host);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return controller.onTouchEvent(ev);
    }

    public RefreshController getController() {
        return controller;
    }

    public void setHeaderText(String text) {
        header.text.setText(text);
    }

    public void setFooterText(String text) {
        footer.text.setText(text);
    }

    /**
     * Shows the spinner of the header, and of the footer unless it shows "no more".
     */
    public void setLoading(boolean loading) {
        header.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footer.progress.setVisibility(loading && footerMode == FooterMode.SHOW_LOADING ? View.VISIBLE : View.GONE);
    }

    public void setFooterMode(FooterMode mode) {
        this.footerMode = mode;
        if (mode == FooterMode.SHOW_NO_MORE) {
            footer.progress.setVisibility(View.GONE);
        }
    }
}
