/*
 * Strokes an arc for a progress value out of a max, recomputing the oval from size, padding and
 * stroke width on every draw. The setters store values and invalidate. The sweep is clamped, so
 * out-of-range progress draws an empty or full ring, and a max of zero or less draws nothing.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: an arc of progress / max of the circle, from 12 o'clock.
 */
public class CircularProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int primaryColor = Color.WHITE;
    /**
     * Stroke width in px, which also sets how far the oval is inset.
     */
    private float circleWidth = 4;
    private int max = 100;
    private int progress;
    private boolean clockwise = true;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        invalidate();
    }

    public void setCircleWidth(float circleWidth) {
        this.circleWidth = circleWidth;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This guards the division by max below.
        if (max <= 0) {
            return;
        }
        // The stroke straddles the oval, so insetting by half its width keeps the ring inside the
        // padded area. Width 4 in a 100 px view with no padding gives an oval from 2 to 98.
        float half = circleWidth / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // Progress 30 of 120 sweeps 90 degrees. Progress -5 clamps to 0, and 150 clamps to a full
        // 360.
        float sweep = 360f * Math.max(0, Math.min(progress, max)) / max;
        paint.setStrokeWidth(circleWidth);
        paint.setColor(primaryColor);
        // Angle 0 is 3 o'clock, so -90 starts at 12 o'clock. A negative sweep runs
        // counter-clockwise.
        canvas.drawArc(oval, -90, clockwise ? sweep : -sweep, false, paint);
    }
}
