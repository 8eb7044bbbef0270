/*
 * Turns touches on a 3x3 grid into a pattern string. onTouchEvent hit-tests each touch with
 * pointAt, appends newly reached points to path, and on release hands their digits to the
 * listener. onDraw paints from the same shared state, path plus the last touch position, so every
 * touch step ends in invalidate(). The view does not clear a finished stroke itself; the owner
 * calls clearPattern() once it has handled the pattern.
 */
package com.norvilia.loveyou.module.lockscreen.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine points in a 3x3 grid. A finger stroke links the points it passes; on release the linked
 * points are reported as a string of their indexes 0-8, e.g. "0124".
 */
public class GestureLockView extends View {

    public interface OnPatternListener {
        void onPatternDrawn(String pattern);
    }

    /**
     * Point indexes in the order they were reached; each index appears at most once, so the string
     * has one digit per point.
     */
    private final List<Integer> path = new ArrayList<>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    /**
     * -1 means no finger is down, and onDraw then skips the trailing line.
     */
    private float touchX = -1;
    private float touchY = -1;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setColor(0xFF90A4AE);
        linePaint.setColor(0xFFFFB300);
        linePaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        path.clear();
        touchX = touchY = -1;
        invalidate();
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    /**
     * An index maps to column index % 3 and row index / 3: index 5 is column 2, row 1, centred at
     * 2.5 cell widths and 1.5 cell heights.
     */
    private float centerX(int index) {
        return cellWidth() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return cellHeight() * (index / 3 + 0.5f);
    }

    /** The point whose circle (a third of its cell) holds (x, y), or -1. */
    private int pointAt(float x, float y) {
        // The hit radius is a third of the smaller cell side, so circles a cell apart never
        // overlap and at most one point can match. It is twice the drawn radius, so the touch
        // target is larger than the dot.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Falls through on purpose: a new stroke starts with an empty path, and its first
                // touch is hit-tested like a move. Returning true on down keeps the later move and
                // up events coming.
                path.clear();
            case MotionEvent.ACTION_MOVE: {
                touchX = event.getX();
                touchY = event.getY();
                int point = pointAt(touchX, touchY);
                if (point >= 0 && !path.contains(point)) {
                    path.add(point);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                StringBuilder pattern = new StringBuilder();
                for (int point : path) {
                    pattern.append(point);
                }
                touchX = touchY = -1;
                invalidate();
                // A stroke that touched no point reports nothing.
                if (listener != null && path.size() > 0) {
                    listener.onPatternDrawn(pattern.toString());
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(cellWidth(), cellHeight()) / 6f;
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i), centerY(i), path.contains(i) ? radius * 1.3f : radius, pointPaint);
        }
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)), centerX(path.get(i)), centerY(path.get(i)), linePaint);
        }
        if (!path.isEmpty() && touchX >= 0) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
