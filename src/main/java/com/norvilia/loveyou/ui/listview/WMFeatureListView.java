/*
 * A feature list view that turns off over-scroll effects and records in a flag when it leaves the
 * window. It also offers a helper that scrolls to a row at a top offset, using a direct call on
 * Lollipop and later.
 */
package com.norvilia.loveyou.ui.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.dalriria.uikit.view.FeatureListView;

public class WMFeatureListView extends FeatureListView{

    /**
     * Starts true and is set false once the view leaves the window; nothing in this class sets it
     * back.
     */
    boolean attached = true;

    public WMFeatureListView(Context context) {
        this(context, null);
    }

    public WMFeatureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public WMFeatureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }


    /**
     * 兼容低版本滚动到指定位置的方法
     * @param from 从上方开始滚动的距离
     */
    public void scrollToPositionFromTop(int position, int from) {
        // Before Lollipop, the list first jumps to the row and then smooth-scrolls over 10 ms to
        // apply the top offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setSelectionFromTop(position, from);
        } else {
            super.setSelection(position);
            super.smoothScrollToPositionFromTop(position, from, 10);
        }
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }
}
