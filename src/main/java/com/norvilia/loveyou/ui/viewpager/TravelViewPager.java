/*
 * Pager that turns a swipe into an in-place cross-fade. Each page's translation cancels the scroll
 * movement, so the left page of the visible pair enlarges toward maxScale and fades out while the
 * right page fades in at the same spot. onPageScrolled records the direction and passes the views
 * at position and position+1 to transformPages. Those views come from the adapter only when it
 * implements PageViewProvider. When the offset returns to about zero, hardware layers are dropped
 * and pages near the current item are restored. A short, nearly stationary touch is reported as a
 * click on the whole pager.
 */
package com.norvilia.loveyou.ui.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TravelViewPager extends PlayViewPager {
    static class TouchRecord {
        long downTime;
        float downX;
        float downY;
    }

    public enum State {
        IDLE, GOING_LEFT, GOING_RIGHT
    };

    private State state = State.IDLE;

    /**
     * Scratch values rewritten on every transform.
     */
    private float scale;
    private float translationX;
    /**
     * Item that was current when the running drag began; used to tell the swipe direction.
     */
    private int anchorItem = 0;
    private float maxScale = 1.3f;
    private TouchRecord touchRecord = new TouchRecord();

    private PageViewProvider viewProvider;

    private OnClickListener clickListener;

    public TravelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls this class's private replaceScroller, which only sets the duration factor to 10
        // and so overrides the 2.5 set by the superclass constructor.
        replaceScroller();
    }

    private void transformPages(View leftView, View rightView,
                                float positionOffset, float positionOffsetPixels) {

        // onPageScrolled always assigns a direction before calling, so from there this check never
        // stops the transform.
        if(state == State.IDLE )return;
        if (rightView != null && viewOrNull(rightView) != null) {

            setHardwareLayer(rightView, true);
            // Worked example: width 1080, margin 0, offset 0.25 (270 px). translationX becomes
            // -1080 + 270 = -810. That pulls the incoming page, which sits 810 px to the right at
            // that moment, back to the left edge; its alpha is 0.25.
            translationX = -getWidth() - getPageMargin() + positionOffsetPixels;
            rightView.setTranslationX(translationX);

            viewOrNull(rightView).setAlpha(positionOffset);

        }

        if (leftView != null && viewOrNull(leftView) != null) {

            setHardwareLayer(leftView, true);
            translationX = positionOffsetPixels;
            // Scale grows linearly with the offset: 1.0 at 0, 1.15 at 0.5, and maxScale 1.3 at
            // 1.0. The translation by positionOffsetPixels keeps the page from moving with the
            // scroll.
            scale = (maxScale - 1.0f) * positionOffset + 1.0f;
            leftView.setTranslationX(translationX);
            leftView.setScaleX(scale);
            leftView.setScaleY(scale);

            viewOrNull(leftView).setAlpha((1 - positionOffset));

        }
    }

    private void setHardwareLayer(View v, boolean hardwareLayer) {

        int targetLayerType = hardwareLayer ? LAYER_TYPE_HARDWARE
                : LAYER_TYPE_NONE;

        // setLayerType is skipped when the view already has the requested type.
        if (targetLayerType != v.getLayerType()) {
            v.setLayerType(targetLayerType, null);
        }
    }

    private View viewOrNull(View v) {
        return v == null ? null : v;
    }

    private boolean isNearZero(float val) {
        // Float offsets rarely land on exactly 0, so anything within 0.0001 counts as settled.
        return Math.abs(val) < 1.0e-4;
    }

    private void replaceScroller() {
        setDurationFactor(10);
    }

    private void resetLayerTypes() {

        // Undoes the hardware layers that transformPages turned on during the swipe.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayerType() != LAYER_TYPE_NONE) {
                child.setLayerType(LAYER_TYPE_NONE, null);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                                int positionOffsetPixels) {

        // A new drag is anchored on the item that was current when the first nonzero offset
        // arrives while idle.
        if(this.state == State.IDLE  && positionOffset > 0)anchorItem = getCurrentItem();

        // position equals the anchor when the next page is scrolling in (GOING_RIGHT). Scrolling
        // back toward the previous page reports anchor-1, which is recorded as GOING_LEFT.
        this.state = position == anchorItem ?  State.GOING_RIGHT:State.GOING_LEFT;

        transformPages(getPageView(position), getPageView(position + 1),positionOffset, positionOffsetPixels);

        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // At about zero offset the page has landed: layers are cleared, the state returns to IDLE,
        // and initialize resets translation, scale and alpha.
        if (isNearZero(positionOffset)) {
            resetLayerTypes();
            state = State.IDLE;
            this.initialize();
        }
    }

    public View getPageView(int position) {

        // Returns null when no adapter implementing PageViewProvider has been set, which turns the
        // transforms and resets into no-ops.
        return viewProvider == null ? null : viewProvider.getView(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchRecord.downTime = System.currentTimeMillis();
                touchRecord.downX = ev.getX();
                touchRecord.downY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
                // A click needs the press to last between 20 and 2000 ms and to move less than 10
                // px on each axis. The event still goes to super, so normal paging is unaffected.
                if ((System.currentTimeMillis() - touchRecord.downTime > 20) && (System.currentTimeMillis() - touchRecord.downTime <2000) && Math.abs(ev.getX()- touchRecord.downX)<10 && Math.abs(ev.getY()- touchRecord.downY)<10 && clickListener != null)
                    clickListener.onClick(this);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Public and separate from PlayViewPager's private initialize, so the superclass constructor
     * never calls this one.
     */
    public void initialize(){
        for (int i = this.getCurrentItem()-2; i <= this.getCurrentItem() + 2; i++) {
            // Clamping makes the loop start at page 0. For current item 0, pages 0 to 2 are each
            // reset once.
            if(i<0) i=0;
            View view = getPageView(i);
            if(view != null && viewOrNull(view) != null) {
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
                viewOrNull(view).setAlpha(1);
            }
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter)
    {
        super.setAdapter(adapter);

        // Adapters that do not implement PageViewProvider leave any earlier provider in place.
        if (adapter instanceof PageViewProvider) {

            viewProvider = (PageViewProvider) adapter;
        }
    }

    public void setOnViewPagerClickListener(OnClickListener listener){
        this.clickListener = listener;
    }

}
