/*
 * Draws a dashed line through the centre of the view, with dash and gap lengths given in dp and
 * converted to pixels. As set up here the orientation is vertical, so the dashes run from top to
 * bottom along the horizontal midpoint.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public class DashLine extends View {
    private Paint paint;

    private int dashWidth = 2;
    private int offset = 2;
    private int orientation = LinearLayout.VERTICAL;

    public DashLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        // Semi-transparent white by default.
        paint.setColor(Color.argb(0xAA, 0xFF, 0xFF, 0xFF));
        setStrokeWidth(0.6f);
        setDashWidth(2);
        setOffset(2);
    }

    private int dpToPx(float dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Truncates toward zero: 0.6 dp at density 2 gives 1.2, so 1 px, and at density 1 gives 0,
        // which Paint draws as a one-pixel hairline.
        return (int) (dp * metrics.density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (orientation == LinearLayout.HORIZONTAL) {
            for (int i = 0; i < width; i = i + dashWidth + offset) {
                canvas.drawLine(i, height / 2, i + dashWidth, height / 2, paint);
            }
        } else if (orientation == LinearLayout.VERTICAL) {
            // Each step covers one dash plus one gap: at density 3, 2 dp each gives 6 + 6 px, so a
            // 100 px height gets dashes starting at 0, 12, …, 96, and the last one runs past the
            // edge.
            for (int i = 0; i < height; i = i + dashWidth + offset) {
                canvas.drawLine(width / 2, i, width / 2, i + dashWidth, paint);
            }
        }
    }

    @Override
    public boolean removeCallbacks(Runnable action) {
        return super.removeCallbacks(action);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setDashWidth(int width) {
        this.dashWidth = dpToPx(width);
        invalidate();
    }

    public void setOffset(int offset) {
        this.offset = dpToPx(offset);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(dpToPx(width));
        invalidate();
    }
}
