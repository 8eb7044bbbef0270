/*
 * Drives a panel that opens as the content is dragged right; the offset is clamped to [0, range]
 * of its SlideMover. Each onDown resets the drag state and decides whether this touch is ignored.
 * onMove locks onto horizontal drags using the slope of the first move with nonzero dx, and it
 * records velocity. onUp animates to fully open or to closed, based on the position and the last
 * velocity.
 */
package com.norvilia.loveyou.module.home.slide;

import android.app.Activity;
import android.view.View;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.utils.ScreenUtils;

public class LeftSlideGesture implements SlideGesture {

    /**
     * Edge width in px. The constructor replaces it with 10 dp.
     */
    private int startZone = 80;
    private int flingVelocityLimit = 500; // px/s
    private long lastTimestamp;
    private float dragOffset = 0;
    private boolean ignoreTouch = false;
    private SlideMover slideMover;
    private double velocity = 0;
    /**
     * -1 means the drag direction is not decided yet.
     */
    private float slopeRatio = -1;

    public LeftSlideGesture(Activity activity) {
        this.startZone = ScreenUtils.dpToPx(10);
        slideMover = new SlideMover(activity);
    }

    public void setRange(int range) {
        slideMover.setRange(Math.abs(range));
    }

    public void setShadowView(View view) {
        slideMover.setShadowView(view);
    }

    @Override
    public boolean shouldPassThrough() {
        return ignoreTouch;
    }

    @Override
    public boolean onDown(float x, float y, long time) {

        // While closed, presses within 48 dp of the top or bottom are ignored at any x.
        boolean bottomTop = y > ScreenUtils.screenHeight - ScreenUtils.dpToPx(48) ||
                y < ScreenUtils.dpToPx(48);

        boolean isBottomTop48 = y > ScreenUtils.screenHeight - ScreenUtils.dpToPx(96) ||
                y < ScreenUtils.dpToPx(96);

        // The edge zone is startZone px inside the 96 dp top and bottom bands and twice that
        // elsewhere. With startZone 30, a closed panel can be dragged only from x ≤ 30 in those
        // bands, or from x ≤ 60 in the middle.
        int startZone = isBottomTop48 ? this.startZone : 2 * this.startZone;
        boolean inStartZone = bottomTop || x > startZone;
        boolean closed = slideMover.offset == 0;

        // Once the panel is open (offset ≠ 0), every press is taken, so the panel can be dragged
        // back.
        ignoreTouch = inStartZone && closed;

        velocity = 0;
        // Stops any snap animation and continues the drag from wherever it stopped.
        slideMover.cancelAnimation();
        dragOffset = slideMover.offset;
        // With lastTimestamp at 0, the first velocity sample divides by the full event time, so it
        // is close to 0.
        lastTimestamp = 0;
        slopeRatio = -1;
        return true;
    }

    @Override
    public boolean onMove(float dx, float dy, long time) {
        Logger.logDebugTagged("LeftSlideGesture", "onTouch " + "dx=" + dx + ";dy=" + dy);
        if (ignoreTouch) {
            dragOffset = 0;
            return true;
        }

        // Only the first move with nonzero dx decides the direction. Steeper than 45° (|dy/dx| >
        // 1) ignores the rest of the gesture.
        if (slopeRatio < 0 && dx != 0) {
            slopeRatio = Math.abs(dy / dx);
            if (slopeRatio > 1) {
                ignoreTouch = true;
                return true;
            }
        }

        // Gives px/s from the ms since the last move. The +0.1 keeps equal timestamps from
        // dividing by zero; for example, dx 20 over 16 ms gives about 1242 px/s.
        velocity = 1000f * dx / (time - lastTimestamp + 0.1);
        lastTimestamp = time;

        // While only moves with dx = 0 have arrived, nothing is dragged.
        if (slopeRatio < 0) {
            return true;
        }

        dragOffset += dx;

        if (dragOffset < 0)
            dragOffset = 0;
        if (dragOffset > slideMover.getRange())
            dragOffset = slideMover.getRange();

        slideMover.moveTo(dragOffset < 0 ? 0 : (int) dragOffset);

        return ignoreTouch;
    }

    @Override
    public boolean onUp(float dx, float dy, long time) {

        // An ignored touch that never opened the panel ends with no animation.
        if (ignoreTouch && slideMover.offset == 0)
            return true;

        int nowX = slideMover.offset;
        // Past half open, the panel closes on a leftward fling faster than 500 px/s or on a
        // velocity below range/2 - nowX - 250. For example, with range 600 and nowX 400 the
        // threshold is -350, so -400 closes and -100 opens.
        if (slideMover.offset > slideMover.getRange() / 2) {
            if (velocity < -flingVelocityLimit || velocity < slideMover.getRange() / 2 - nowX - flingVelocityLimit / 2) {
                slideMover.animateTo(nowX, 0);
            } else {
                slideMover.animateFromVelocity(nowX, slideMover.getRange(), Math.abs(velocity));
            }
        } else {
            // Under half open, the panel opens when velocity > 500 or > range/2 - nowX + 250. For
            // example, with range 600 and nowX 100 that is 450.
            if (velocity > flingVelocityLimit || velocity > slideMover.getRange() / 2 - nowX + flingVelocityLimit / 2) {
                slideMover.animateFromVelocity(nowX, slideMover.getRange(), Math.abs(velocity));
            } else {
                slideMover.animateTo(nowX, 0);
            }
        }

        return false;
    }

    @Override
    public void onCancel(float dx, float dy, long time) {
        onUp(dx, dy, time);
    }

    @Override
    public SlideMover getSlideMover() {
        return slideMover;
    }

    public void setContentView(View view) {
        slideMover.setContentView(view);
    }

}
