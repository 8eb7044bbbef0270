/*
 * Plain filled circle in the app colour with an optional ring, measured as a square whose side is
 * the measured width.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;

public class CircleView extends View {
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();

    /**
     * The fill radius shrinks by this width, and the ring is drawn at that same radius, so the
     * stroke straddles the fill's edge.
     */
    private int borderWidth = 0;

    private int diameter;

    public CircleView (Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(AppResources.getColor(R.color.app_color));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // The border starts transparent, so setting a width alone shows no ring until
        // setBorderColor is called.
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a diameter of 100 and a border of 4 give a fill radius of 46 and a ring centred
        // on radius 46 that spans 44 to 48.
        canvas.drawCircle(diameter /2, diameter /2, diameter /2 - borderWidth, fillPaint);
        if (borderWidth > 0) {
            canvas.drawCircle(diameter /2, diameter /2, diameter /2f - borderWidth, strokePaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        diameter = Math.max(getMeasuredWidth(), getMeasuredWidth());
        setMeasuredDimension(diameter, diameter);
    }

    /**
     * The setters take effect through invalidate, since onDraw reads the paints directly.
     */
    public void setBgColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        strokePaint.setStrokeWidth(width);
        invalidate();
    }
}
