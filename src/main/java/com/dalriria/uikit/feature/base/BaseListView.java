/*
 * Extends ListView so that added features see every touch event, every scroll change and every
 * draw pass. The constructor installs its own scroll listener, which first calls onListScroll (and
 * so the features) and then any listener set through setOnScrollListener. The features therefore
 * keep getting scroll changes whatever listener a caller sets. Touches go to the features in the
 * order they were added until one claims the event, and features draw after the rows. isAtTop and
 * isAtBottom let a feature decide whether a pull may start.
 */
package com.dalriria.uikit.feature.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView host of features: touches, scrolls and drawing pass through the added features.
 */
public abstract class BaseListView extends ListView {

    private final List<AbsFeature<? super BaseListView>> features = new ArrayList<>();
    /**
     * The caller's listener; the overridden setOnScrollListener stores it here instead of
     * replacing the internal one.
     */
    private OnScrollListener outerScrollListener;

    public BaseListView(Context context) {
        this(context, null);
    }

    public BaseListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the ListView version directly, since the overridden one would only store the
        // listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void addFeature(AbsFeature<? super BaseListView> feature) {
        if (feature != null && !features.contains(feature)) {
            features.add(feature);
            feature.setHost(this);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    /**
     * Scroll hook for subclasses; passes the change on to the features.
     */
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsFeature<? super BaseListView> feature : features) {
            feature.onScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * The first row is shown with its top at the list's top edge (or the list is empty).
     */
    public boolean isAtTop() {
        // With no child views there is nothing to scroll, so both edges count as reached.
        if (getChildCount() == 0) {
            return true;
        }
        // Position 0 must be the first visible row, and its top must not be above the top padding;
        // a first row scrolled up by 1 px fails.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
    }

    /**
     * The last row is shown with its bottom inside the list (or the list is empty).
     */
    public boolean isAtBottom() {
        int count = getChildCount();
        if (count == 0) {
            return true;
        }
        View last = getChildAt(count - 1);
        // Example: first visible 40, 10 children and getCount() 50 give 50 >= 50, so the last
        // adapter row is on screen; its bottom must also lie above the bottom padding. getCount
        // includes header and footer rows.
        return getFirstVisiblePosition() + count >= getCount()
                && last.getBottom() <= getHeight() - getListPaddingBottom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (AbsFeature<? super BaseListView> feature : features) {
            if (feature.dispatchTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Hands an event to the ListView itself, past the features.
     */
    public boolean superDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Features draw after the children, so their drawing lies on top of the rows.
        super.dispatchDraw(canvas);
        for (AbsFeature<? super BaseListView> feature : features) {
            feature.dispatchDraw(canvas);
        }
    }
}
