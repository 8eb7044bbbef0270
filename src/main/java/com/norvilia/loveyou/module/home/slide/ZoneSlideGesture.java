/*
 * Vertical drag for a zone that rests at targetOffset and can be closed to 0 or pulled further
 * towards range. A touch that begins while the zone is at 0 is ignored for its whole length and
 * reported as pass-through. Otherwise dy drags the content within [0, range]. On release the zone
 * snaps to 0 or to the target, may report an over-pull, or closes on a quick tap at the target.
 */
package com.norvilia.loveyou.module.home.slide;

import android.app.Activity;
import android.view.View;

import com.dalriria.config.Logger;
import com.dalriria.uikit.feature.features.pullrefresh.listener.PullStateListener;

public class ZoneSlideGesture implements ZoneGesture {

    private VerticalSlideMover slideMover;
    private float dragOffset = 0;
    /**
     * Recorded at each press; it decides pass-through and whether the press's moves are ignored.
     */
    private boolean wasClosed;
    private int targetOffset;
    private PullStateListener stateListener;
    private float downX;
    private float downY;
    private long downTime;
    private boolean clickEnabled;

    public ZoneSlideGesture(Activity activity) {
        slideMover = new VerticalSlideMover(activity);
    }

    public void setRange(int range) {
        slideMover.setRange(Math.abs(range));
    }

    public void setContentView(View view) {
        slideMover.setContentView(view);
        // Puts the new view at the current target at once. setTargetOffset then resyncs the
        // mover's offset and the drag state.
        slideMover.moveTo(this.targetOffset);
        setTargetOffset(this.targetOffset);
    }

    public void setStateListener(PullStateListener listener) {
        this.stateListener = listener;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public boolean shouldPassThrough() {
        return wasClosed;
    }

    @Override
    public boolean onDown(float x, float y, long time) {
        downX = x;
        downY = y;
        downTime = time;
        boolean closed = slideMover.offset == 0;
        wasClosed = closed;

        slideMover.cancelAnimation();
        // The drag continues from wherever an interrupted animation stopped.
        dragOffset = slideMover.offset;
        return true;
    }

    @Override
    public boolean onMove(float dx, float dy, long time) {
        Logger.logDebugTagged("ZoneSlideGesture", "onTouch " + "dx=" + dx + ";dy=" + dy);
        if (wasClosed) {
            dragOffset = 0;
            return true;

        }

        // dy accumulates and is clamped to [0, range], so the zone cannot be pushed above closed
        // or pulled past range.
        dragOffset += dy;
        if (dragOffset < 0)
            dragOffset = 0;
        if (dragOffset > slideMover.getRange())
            dragOffset = slideMover.getRange();

        slideMover.moveTo((int) dragOffset);
        return false;

    }

    @Override
    public boolean onUp(float dx, float dy, long time) {
        boolean result;
        // A press that started closed and is still at 0 ends with true and no animation.
        if ((wasClosed && slideMover.offset == 0)) {
            result = true;
        } else if (clickEnabled && Math.abs(Math.abs(slideMover.offset) - Math.abs(targetOffset)) <= 2 &&
                time - downTime < 120 &&
                Math.abs(dx - downX) + Math.abs(dy - downY) < 120) {
            // a quick tap at the target position closes the zone
            result = false;
            // The tap test requires the offset within 2 px of |targetOffset|, clicks enabled,
            // under 120 ms, and a summed x and y distance from the down point under 120.
            animateToClosed();

        } else {
            result = true;
            int nowX = slideMover.offset;
            // With a target of 400, a release at offset ≤ 200 closes the zone; above that,
            // including past 400, it returns to 400.
            if (slideMover.offset <= targetOffset / 2) {
                slideMover.animateTo(nowX, 0);
            } else {
                slideMover.animateTo(nowX, targetOffset);
            }
            if (stateListener != null) {
                // Compares against the midpoint between the target and range; for example, target
                // 400 and range 1000 trigger onOverPull above 700.
                if (slideMover.offset > (slideMover.getRange() + targetOffset) / 2 ) {
                    stateListener.onOverPull();
                }
            }
        }
        return result;

    }

    @Override
    public void onCancel(float dx, float dy, long time) {
        onUp(dx, dy, time);
    }

    public int getTargetOffset() {
        return targetOffset;
    }

    /**
     * The content moves at once only when the target changes and a view is attached. offset and
     * dragOffset are always overwritten, so the mover's offset reads as the target even with no
     * view.
     */
    public void setTargetOffset(int targetOffset) {
        if (this.targetOffset != targetOffset) {
            if (slideMover.getContentView() != null) {
                slideMover.moveTo(targetOffset);
            }
        }
        slideMover.offset = targetOffset;
        dragOffset = targetOffset;
        this.targetOffset = targetOffset;
    }


    public VerticalSlideMover getSlideMover() {
        return slideMover;
    }

    /**
     * Animates only when the zone is not already at the target.
     */
    public void animateToTarget() {
        if (slideMover.offset != targetOffset) {
            slideMover.animateTo(slideMover.offset, targetOffset);
        }
    }

    /**
     * Animates to 0 only when the zone is not already closed.
     */
    public void animateToClosed() {
        if (slideMover.offset != 0)
            slideMover.animateTo(slideMover.offset, 0);

    }
}
