/*
 * Draws a square badge that is a solid circle at rest and a pulsing set of fading rings while
 * recording. onMeasure derives unitSize and the resting radius from the larger side. startPulse
 * starts a handler loop that grows the radius and redraws every 40 ms, and resetWithColor or
 * detaching stops it.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.norvilia.loveyou.R;

public class RecordView extends View {

    private Paint paint = new Paint();
    private int size;

    public RecordView(Context context) {
        super(context);
        initPaint();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.app_color));
        paint.setStyle(Paint.Style.FILL);
    }

    float radius;
    int unitSize;

    public void startPulse() {
        paint.setColor(getResources().getColor(R.color.app_color));
        // The resting radius of three units is above the pulse range, so the pulse restarts from
        // one unit; removing pending callbacks first keeps a single loop running.
        if (radius > unitSize * 2) {
            radius = unitSize;
        }
        handler.removeCallbacks(pulseRunnable);
        handler.post(pulseRunnable);
    }

    public void resetWithColor(int color) {
        paint.setColor(color);
        handler.removeCallbacks(pulseRunnable);
        radius=unitSize*3;
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacks(pulseRunnable);
        }
        super.onDetachedFromWindow();

    }

    float[] alphas = new float[]{1f, 0.2f, 0.1f, 0.05f};

    @Override
    protected void onDraw(Canvas canvas) {

        // A radius of at most two units means pulsing: four circles are drawn largest first so the
        // opaque one lands on top, each one unit wider and fainter. With unitSize 16, the outer
        // ring's radius is radius + 68.
        if (radius <= unitSize * 2) {
            for (int i = 3; i >= 0; i--) {
                paint.setAlpha((int) (255 * alphas[i]));
                canvas.drawCircle(size / 2, size / 2, radius + 20 + unitSize * i, paint);
            }
        } else {
            paint.setAlpha(255);
            canvas.drawCircle(size / 2, size / 2, radius, paint);
        }
    }

    Handler handler = new Handler();
    int duration = 3000;
    Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            // The growth per tick makes one cycle from one to two units take duration: unitSize /
            // add = 75 ticks of 40 ms, or 3000 ms.
            float add = unitSize * 40f / duration;
            if (radius <= unitSize * 2 - add) {
                radius = radius + add;
            } else {
                radius = unitSize;
            }
            invalidate();
            handler.postDelayed(this, 40);
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        // For a 200-pixel side, unitSize is 16 and the resting radius is 48. Each remeasure resets
        // the radius to the resting size.
        unitSize = size / 10 - 4;
        radius = unitSize * 3;
        setMeasuredDimension(size, size);
    }
}
