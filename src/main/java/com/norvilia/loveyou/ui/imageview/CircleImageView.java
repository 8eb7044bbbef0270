/*
 * Draws the loaded picture clipped to a circle centred in the view, then strokes an optional ring
 * over its edge. The setters only store state and invalidate. onDraw reads that state on each
 * frame and rebuilds the clip path from the current size, so a size change needs no extra
 * handling. With the circle turned off, drawing falls straight through to the parent.
 */
package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Round avatar: the picture clipped to a circle, with an optional border ring.
 */
public class CircleImageView extends UrlImageView {

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero, the default, draws no ring.
     */
    private int borderWidth;
    private boolean useCircle = true;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * false shows the picture square.
     */
    public void setUseCircle(boolean useCircle) {
        this.useCircle = useCircle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!useCircle) {
            super.onDraw(canvas);
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, so a 200x100 view gets a circle of radius 50
        // centred at (100, 50).
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The clip is scoped by save and restore, so the border below is drawn unclipped and later
        // drawing is unaffected.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the ring inside the circle. Width 4 on radius 50 strokes at 48 and covers 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
