/*
 * Splits a frame layout's touch stream between a TouchGesture and the layout's children. Once a
 * gesture and a host are set, every event is consumed here, and the children get events only
 * through superDispatchTouchEvent. While the gesture lets moves through, each move also reaches
 * the children. The first move the gesture refuses sets claimed and cancels the children, and the
 * rest of the sequence is kept from them until an up or cancel resets claimed.
 */
package com.dalriria.uikit.feature.features.pullrefresh.effect;

import android.content.Context;
import android.view.MotionEvent;

import com.dalriria.uikit.feature.base.AbsFeature;
import com.dalriria.uikit.feature.base.BaseFrameLayout;
import com.dalriria.uikit.feature.features.pullrefresh.gesture.TouchGesture;

/**
 * Feeds the host's touch events to a TouchGesture and gives the children only what the gesture
 * lets through. Down and up points are in the host's coordinates; move deltas are taken on the
 * screen, since the gesture may be moving the host itself under the finger.
 */
public class RefreshEffectFeature<T extends BaseFrameLayout> extends AbsFeature<T> {

    private TouchGesture gesture;
    private float lastX;
    private float lastY;
    private boolean claimed;

    public RefreshEffectFeature(Context context) {
        super(context);
    }

    public void setGesture(TouchGesture gesture) {
        this.gesture = gesture;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        T host = getHost();
        if (gesture == null || host == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        long time = ev.getEventTime();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                // Each sequence starts unclaimed, and the down always reaches the children so they
                // can start a press.
                claimed = false;
                gesture.onDown(x, y, time);
                host.superDispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getRawX() - lastX;
                float dy = ev.getRawY() - lastY;
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                // In pass-through, the result of onMove is ignored and the move can never claim
                // the sequence.
                if (!claimed && gesture.shouldPassThrough()) {
                    gesture.onMove(dx, dy, time);
                    host.superDispatchTouchEvent(ev);
                    return true;
                }
                // Example: a delta of (0,5) is passed, then (0,12) returns false; claimed turns
                // true, the children get a cancel, and this and later moves stay with the gesture.
                boolean pass = gesture.onMove(dx, dy, time);
                if (!claimed && !pass) {
                    claimed = true;
                    cancelChildren(host, ev);
                }
                if (!claimed) {
                    host.superDispatchTouchEvent(ev);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // After a claim, the children already had their cancel and get nothing more.
                // Without one, a refused up becomes a cancel, so no click fires.
                boolean pass = gesture.onUp(x, y, time);
                if (!claimed) {
                    if (pass) {
                        host.superDispatchTouchEvent(ev);
                    } else {
                        cancelChildren(host, ev);
                    }
                }
                claimed = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // The cancel reaches the children even after a claim.
                gesture.onCancel(x, y, time);
                host.superDispatchTouchEvent(ev);
                claimed = false;
                return true;
            default:
                // Other actions, such as extra pointers, reach the children only while the
                // sequence is unclaimed.
                if (!claimed) {
                    host.superDispatchTouchEvent(ev);
                }
                return true;
        }
    }

    private static void cancelChildren(BaseFrameLayout host, MotionEvent ev) {
        // The copy leaves ev unchanged for the caller and is recycled once sent.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        host.superDispatchTouchEvent(cancel);
        cancel.recycle();
    }
}
