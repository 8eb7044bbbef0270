/*
 * Splits one touch stream between two horizontal slide gestures that share the same content and
 * shadow views: a panel opened from the left and a panel opened from the right. onDown chooses the
 * active gesture from the half of the screen that was pressed. Moves, releases, pass-through
 * queries and closePanel then go to that gesture until the next press. On top of this, a quick tap
 * on a fully open panel closes it, and the panels can be opened or closed from code.
 */
package com.norvilia.loveyou.module.home.slide;

import android.app.Activity;
import android.view.View;

import com.dalriria.uikit.feature.features.pullrefresh.gesture.TouchGesture;
import com.norvilia.loveyou.utils.ScreenUtils;

public class DualSlideGesture implements TouchGesture {

    private LeftSlideGesture leftSlide;
    private RightSlideGesture rightSlide;
    /**
     * Receives every event after onDown. openLeftPanel and openRightPanel also set it, so
     * closePanel acts on the panel opened last.
     */
    private SlideGesture activeSlide;
    private boolean moveEnabled = true;
    /**
     * Read once, at construction. Half of it is the split point between the two gestures.
     */
    private int edgeThreshold = ScreenUtils.screenWidth;
    private float downX;
    private float downY;
    private long downTime;
    private boolean clickEnabled;

    public DualSlideGesture(Activity activity) {
        leftSlide = new LeftSlideGesture(activity);
        rightSlide = new RightSlideGesture(activity);
        activeSlide = leftSlide;
    }

    public void setLeftRange(int left) {
        leftSlide.setRange(left);
    }

    public void setShadowView(View view) {
        leftSlide.setShadowView(view);
        rightSlide.setShadowView(view);
    }

    public void setLeftSlideListener(SlideMover.SlideListener listener) {
        leftSlide.getSlideMover().setSliderListener(listener);
    }

    public void setRightSlideListener(SlideMover.SlideListener listener) {
        rightSlide.getSlideMover().setSliderListener(listener);
    }

    public void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    @Override
    public boolean shouldPassThrough() {
        return activeSlide.shouldPassThrough();
    }

    @Override
    public boolean onDown(float x, float y, long time) {
        downX = x;
        downY = y;
        downTime = time;
        // With a width of 1080, a press at x < 540 goes to the left gesture; the halving is
        // integer division.
        if (x < (edgeThreshold / 2)) {
            activeSlide = leftSlide;
        } else {
            activeSlide = rightSlide;
        }
        return activeSlide.onDown(x, y, time);
    }

    @Override
    public boolean onMove(float dx, float dy, long time) {
        // While moves are disabled, this returns false without forwarding, so the panel offset
        // stays where it is.
        return this.moveEnabled && activeSlide.onMove(dx, dy, time);
    }

    @Override
    public boolean onUp(float dx, float dy, long time) {
        boolean result;
        // a quick tap on a fully opened panel closes it
        if (Math.abs(Math.abs(activeSlide.getSlideMover().offset) - activeSlide.getSlideMover().getRange()) <= 5 &&
                clickEnabled && time - downTime < 120 &&
                Math.abs(dx - downX) + Math.abs(dy - downY) < 120) {
            result = false;
            closePanel();

        } else {
            // Otherwise the active gesture decides how to snap.
            result = activeSlide.onUp(dx, dy, time);

        }
        return result;
    }

    @Override
    public void onCancel(float dx, float dy, long time) {
        // A cancelled touch is settled in the same way as a release.
        onUp(dx, dy, time);
    }

    public boolean isPanelMoved() {
        return Math.abs(activeSlide.getSlideMover().offset) > 0;
    }

    /**
     * Jumps to 0 first, so the open animation always starts from closed, then animates to +range.
     */
    public void openLeftPanel() {
        leftSlide.getSlideMover().moveTo(0);
        leftSlide.getSlideMover().slideTo(leftSlide.getSlideMover().getRange());
        activeSlide = leftSlide;
    }

    public void openRightPanel() {
        rightSlide.getSlideMover().moveTo(0);
        // The right panel opens towards negative offsets, hence -range.
        rightSlide.getSlideMover().slideTo(-rightSlide.getSlideMover().getRange());
        activeSlide = rightSlide;

    }

    public void closePanel() {
        activeSlide.getSlideMover().slideTo(0);
    }

    public void setContentView(View view) {
        leftSlide.setContentView(view);
        rightSlide.setContentView(view);
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setRightRange(int width) {
        rightSlide.setRange(width);
    }
}
