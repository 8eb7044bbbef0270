/*
 * Draws a circular progress ring: a full track circle, a progress arc starting at the top, a white
 * disc inside the ring and a small filled rounded square at the centre. Colours, stroke width and
 * centre-square size are read from XML attributes once, in the constructor, while progress and its
 * maximum come from code. setProgress invalidates the view, so onDraw recomputes all geometry from
 * the current size on each pass. setMaxProgress only stores its value and does not redraw, so the
 * maximum should be set before the progress it applies to.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norvilia.loveyou.R;

public class RoundProgressView extends View {

    private final RectF arcRect;
    private final RectF innerRect;
    private final Paint paint;
    private int maxProgress = 0;
    private int progress = 0;
    private int trackColor;
    private int progressColor;
    private final int strokeWidth;
    private int innerDiameter;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressView);
        trackColor = typedArray.getColor(R.styleable.RoundProgressView_ringColor, Color.BLACK);
        progressColor = typedArray.getColor(R.styleable.RoundProgressView_ringProgressColor, Color.BLUE);
        // When the attribute is absent, the defaults 8 and 15 are returned as they are, so they
        // are raw pixels, not dp.
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundProgressView_ringStrokeWidth, 8);
        innerDiameter = typedArray.getDimensionPixelSize(R.styleable.RoundProgressView_ringVoidDiameter, 15);
        typedArray.recycle();

        arcRect = new RectF();
        innerRect = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The one Paint is reused on every pass, so reset drops the style and colour left by the
        // previous draw.
        paint.reset();

        // Drawing uses the top-left square of side min(width, height); for 200x120 that is a
        // 120x120 square, which is also why cy can simply equal cx below.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        // The clamp works on a local copy, so the configured size returns when the view grows
        // again.
        int innerDiameter = this.innerDiameter;
        if (innerDiameter >= width) {
            innerDiameter = width/2;
        }

        paint.setAntiAlias(true);
        paint.setColor(trackColor);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The arc is inset by half the stroke so the stroke stays inside the view; with width 100
        // and stroke 8 the rect spans 4..96.
        arcRect.left = strokeWidth/2;
        arcRect.top = strokeWidth/2;
        arcRect.right = width - strokeWidth/2;
        arcRect.bottom = height - strokeWidth/2;
        canvas.drawArc(arcRect, -90, 360, false, paint);

        paint.setColor(progressColor);
        // The arc is drawn clockwise from -90 degrees, which is 12 o'clock; progress 25 of 100
        // gives 0.25 * 360 = 90 degrees, ending at 3 o'clock.
        float sweepAngle = ((float) progress / maxProgress) * 360;
        canvas.drawArc(arcRect, -90, sweepAngle, false, paint);

        paint.setStyle(Paint.Style.FILL);
        float cx = width / 2f;
        float cy = cx;
        // With width 100 and stroke 8 the radius is 42, so the disc reaches 8 px from the edge,
        // exactly the inner edge of the ring (centre line at 4, half stroke 4).
        float radius = (width - strokeWidth * 2) / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        // The square is centred with integer division: width 100 and diameter 15 give (100-15)/2 =
        // 42, so it spans 42..58, 16 px wide.
        innerRect.left = (width-innerDiameter)/2;
        innerRect.top = (width-innerDiameter)/2;
        innerRect.right = width-(width-innerDiameter)/2;
        innerRect.bottom = width-(width-innerDiameter)/2;
        paint.setColor(progressColor);
        // Filled in the progress colour with 5 px corner radii.
        canvas.drawRoundRect(innerRect, 5, 5, paint);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
