/*
 * A refresh-and-load list that stretches a separately supplied pull view on up pull and shifts it
 * as the list scrolls. preCheck measures the pull view once and caps the up pull at half its
 * height. It also gates the pull, scroll and touch handlers until setup is done, at least two
 * children exist and the measured height is positive. When a touch ends, snapBack scrolls so that
 * the child below the pull view settles either at the action bar height or at the pull view's full
 * height.
 */
package com.norvilia.loveyou.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.dalriria.config.Logger;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullModeBuilder;
import com.dalriria.uikit.utils.ViewUtils;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.base.SafeHandler;

public class TimeLineListView extends RefreshLoadListView {

    private static final String TAG = TimeLineListView.class.getSimpleName();

    public interface TranslationYListener {
        void onTranslationYChanged(int viewSize, int translationY);
    }

    private View pullView;
    private int pullViewBaseHeight = 0;
    private int actionBarHeight;
    private boolean initialized = false;
    /**
     * Starts at -1 so that the first computed offset, which is never negative, always counts as a
     * change.
     */
    private int lastTranslationY = -1;
    private TranslationYListener translationYListener;
    private SafeHandler lifecycleReleaser = new SafeHandler();

    public TimeLineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimeLineListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 获取下拉角色距离顶部的距离
     */
    private int getPullTop() {

        // The local variable shadows the field, so this.actionBarHeight is the dimension. The
        // distance is measured from the child just below the pull view. For example, a top of 300
        // with a 120 bar gives 180, and the result is 0 if the pull view is not one of the first
        // two children.
        int actionBarHeight = 0;
        if (pullView == getChildAt(0) && getChildCount() > 1) {
            actionBarHeight = getChildAt(1).getTop() - this.actionBarHeight;
        } else if (pullView == getChildAt(1) && getChildCount() > 2) {
            actionBarHeight = getChildAt(2).getTop() - this.actionBarHeight;
        }
        return actionBarHeight;
    }

    private void initView() {
        actionBarHeight = (int) getResources().getDimension(R.dimen.action_bar_height);
        initFeatures();
    }

    private boolean preCheck() {
        if (pullView != null && pullViewBaseHeight == 0) {

            Logger.logDebugTagged(TAG, "preCheck");
            ViewUtils.measureView(pullView);
            pullViewBaseHeight = pullView.getMeasuredHeight();

            if (pullViewBaseHeight > 0) {
                // Caps the up pull at half the pull view's height; for example, a 400 px view
                // allows a 200 px stretch.
                getRefreshController().setMaxUpPullHeight((int) (pullViewBaseHeight * 0.5));
            }
        }
        return (initialized && getChildCount() > 1 && pullViewBaseHeight > 0);
    }

    @Override
    public void onUpPull(View headView, float value) {

        if (preCheck()) {

            // The pull view grows by the pulled distance on top of its measured height; for
            // example, 400 plus 50 gives 450 px.
            pullView.getLayoutParams().height = (int) (pullViewBaseHeight + value);
            pullView.requestLayout();
        }
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem,
                  int visibleItemCount, int totalItemCount) {

        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (preCheck() && (pullView == getChildAt(0) || pullView == getChildAt(1))) {

            // A pull view scrolled above the top gives a positive offset, clamped to 0 otherwise.
            // Translating by this offset counters the scroll, so the view stays in place.
            int scroll = Math.max(-pullView.getTop(), 0);
            if (scroll != lastTranslationY || scroll < 1) {
                lastTranslationY = scroll;

                if (translationYListener != null) {
                    translationYListener.onTranslationYChanged(pullViewBaseHeight, lastTranslationY);
                }

                pullView.setTranslationY(lastTranslationY);
            }
        }
    }

    /**
     * 是否在第一项的位置上
     */
    @Override
    public boolean isAtTop() {
        // Needs setPullView to have been called first, since pullView is read here directly.
        return pullView.getTop() == 0 && getFirstVisiblePosition() < 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (preCheck()) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                case -1:
                    //上拉回弹
                    snapBack();
                    break;

                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void initFeatures() {

        if (!initialized) {

            getRefreshController().setUpPullMode(PullModeBuilder.UpPullMode.PULL_STAND);
            setUpPullToRefreshEnable(true);
            // During construction the base height is still 0, so the offset works out to
            // min(actionBarHeight, 0). setPullView repeats this step once the height is measured.
            if (getFirstVisiblePosition() <= 1) {
                setSelectionFromTop(0,
                        Math.min(actionBarHeight - pullViewBaseHeight, 0));
            }
            initialized = true;
        }
    }

    public void snapBack() {

        int actionBarHeight = getPullTop();
        if (actionBarHeight != 0 && !isAtTop()) {
            // Below half the travel between the action bar and the pull view height, scrolling by
            // d brings the next child's top to the action bar height. Otherwise, subtracting that
            // travel brings it to the pull view height. The scroll takes 4 ms per pixel; for
            // example, d of 60 with a height of 400 and a bar of 120 scrolls 60 px in 240 ms.
            if (actionBarHeight < (pullViewBaseHeight - this.actionBarHeight) / 2) {
                smoothScrollBy(actionBarHeight, Math.abs(actionBarHeight) * 4);
            } else {
                actionBarHeight -= pullViewBaseHeight - this.actionBarHeight;
                smoothScrollBy(actionBarHeight, Math.abs(actionBarHeight) * 4);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        lifecycleReleaser.clearAll();
        super.onDetachedFromWindow();
    }

    public void setPullView(View pullView) {
        this.pullView = pullView;
        // preCheck measures the new view while the base height is still 0, so the positioning step
        // below can use that height.
        preCheck();
        if (pullViewBaseHeight > 0 && getFirstVisiblePosition() <= 1) {
            // Shifts row 0 up by the pull view height less the action bar height; for example, 400
            // and 120 give -280, which leaves 120 px of row 0 showing.
            setSelectionFromTop(0,
                    Math.min(actionBarHeight - pullViewBaseHeight, 0));
        }
    }

    public void setTranslationYListener(TranslationYListener l) {
        this.translationYListener = l;
    }
}
