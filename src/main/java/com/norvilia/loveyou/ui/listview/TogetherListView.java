/*
 * A refresh-and-load list with up pull on and down pull off, which stretches a supplied pull view
 * by the pulled distance. The view is measured lazily on the first up pull, and that measurement
 * also caps the up pull at 60 percent of its height.
 */
package com.norvilia.loveyou.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalriria.config.Logger;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullModeBuilder;
import com.dalriria.uikit.utils.ViewUtils;

public class TogetherListView extends RefreshLoadListView {

    private View pullView;
    private int pullViewHeight = 0;
    private boolean upPullActive = false;

    public TogetherListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFeatures();
    }

    public TogetherListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFeatures();
    }

    @Override
    public void onUpPull(View headView, float value) {

        Logger.logDebugTagged("TogetherListView", "onUpPull" + value);
        if (pullView != null && upPullActive) {

            // Measurement repeats on later pulls while the height stays 0. For example, a 300 px
            // view caps the pull at 180 px, and a 40 px pull sets its height to 340.
            if(pullViewHeight == 0) {
                ViewUtils.measureView(pullView);
                pullViewHeight = pullView.getMeasuredHeight();

                if (pullViewHeight > 0) {
                    getRefreshController().setMaxUpPullHeight((int) (pullViewHeight * 0.6));
                }
            }

            if(pullViewHeight > 0) {
                pullView.getLayoutParams().height = (int) (pullViewHeight + value);
                pullView.requestLayout();
            }
        }
    }

    public void initFeatures() {

        getRefreshController().setUpPullMode(PullModeBuilder.UpPullMode.PULL_STAND);
        getRefreshController().setDownPullMode(PullModeBuilder.DownPullMode.PULL_STAND);
        setUpPullToRefreshEnable(true);
        setDownPullToRefreshEnable(false);
        upPullActive = true;
    }

    public void setPullView(View pullView) {
        this.pullView = pullView;
    }
}
