/*
 * Mirrors the left gesture for a panel that opens as the content is dragged left. The offset runs
 * from 0 down to -range, and drags can only begin near the right edge. The reset in onDown, the
 * slope lock, the velocity tracking and the snap on release follow the same steps with the signs
 * flipped.
 */
package com.norvilia.loveyou.module.home.slide;

import android.app.Activity;
import android.view.View;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.utils.ScreenUtils;

public class RightSlideGesture implements SlideGesture {

    /**
     * Negative because an opening fling moves left and so has negative velocity; the checks in
     * onUp negate or halve this value.
     */
    private int flingVelocityLimit = -500; // px/s
    private int startZone = 36;
    private float dragOffset = 0;
    private boolean ignoreTouch = false;
    private SlideMover slideMover;
    private long lastTimestamp;
    private double velocity = 0;
    private float slopeRatio = -1;

    public RightSlideGesture(Activity activity) {
        // Replaced here by 15 dp.
        this.startZone = ScreenUtils.dpToPx(15);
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

        boolean bottomTop = y > ScreenUtils.screenHeight - ScreenUtils.dpToPx(48) ||
                y < ScreenUtils.dpToPx(48);

        boolean isBottomTop48 = y > ScreenUtils.screenHeight - ScreenUtils.dpToPx(96) ||
                y < ScreenUtils.dpToPx(96);

        int startZone = isBottomTop48 ? this.startZone : 2 * this.startZone;
        // While closed, a press is ignored unless x ≥ screenWidth - startZone, with the zone
        // doubled outside the 96 dp bands. For example, with width 1080 and startZone 45, the
        // middle of the screen accepts x ≥ 990.
        boolean inStartZone = bottomTop || x < ScreenUtils.screenWidth - startZone;
        boolean closed = slideMover.offset == 0;

        // Any press on an open panel is taken, so it can be dragged shut.
        ignoreTouch = inStartZone && closed;

        velocity = 0;
        slideMover.cancelAnimation();
        dragOffset = slideMover.offset;
        lastTimestamp = 0;
        slopeRatio = -1;

        return true;
    }

    @Override
    public boolean onMove(float dx, float dy, long time) {
        Logger.logDebugTagged("RightSlideGesture", "onTouch " + "dx=" + dx + ";dy=" + dy);
        if (ignoreTouch) {
            dragOffset = 0;
            return true;
        }

        if (slopeRatio < 0 && dx != 0) {
            slopeRatio = Math.abs(dy / dx);
            if (slopeRatio > 1) {
                ignoreTouch = true;
                return true;
            }
        }

        // Leftward moves give negative velocity, in px/s.
        velocity = 1000f * dx / (time - lastTimestamp + 0.1);
        lastTimestamp = time;

        if (slopeRatio < 0) {
            return true;
        }
        dragOffset += dx;

        // Clamps to [-range, 0].
        if (dragOffset > 0)
            dragOffset = 0;
        if (dragOffset < -slideMover.getRange())
            dragOffset = -slideMover.getRange();

        slideMover.moveTo(dragOffset > 0 ? 0 : (int) dragOffset);

        return ignoreTouch;
    }

    @Override
    public boolean onUp(float dx, float dy, long time) {

        // An ignored touch that left the panel closed ends with no animation.
        if (ignoreTouch && slideMover.offset == 0)
            return true;

        int nowX = slideMover.offset;
        // Less than half open. The panel opens if velocity < -500 or < -range/2 - nowX - 250; for
        // example, with range 600 and nowX -100 the threshold is -450. Otherwise it closes.
        if (slideMover.offset > -slideMover.getRange() / 2) {
            if (velocity < flingVelocityLimit || velocity < -slideMover.getRange() / 2 - nowX + flingVelocityLimit / 2) {
                slideMover.animateFromVelocity(nowX, -slideMover.getRange(), Math.abs(velocity));
            } else {
                slideMover.animateTo(nowX, 0);
            }
        } else {
            // More than half open. The panel closes if velocity > 500 or > -range/2 - nowX + 250;
            // for example, with nowX -400 that is 350.
            if (velocity > -flingVelocityLimit || velocity > -slideMover.getRange() / 2 - nowX - flingVelocityLimit / 2) {
                slideMover.animateTo(nowX, 0);
            } else {
                slideMover.animateFromVelocity(nowX, -slideMover.getRange(), Math.abs(velocity));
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
