/*
 * An image view that paints a centred play icon over its content whenever a drawable is set. The
 * icon is scaled down to at most a quarter of the measured view in each direction and is never
 * enlarged. onMeasure records the measured size used for that scale, while centring uses the
 * canvas size.
 */
package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dalriria.leankit.ui.widget.LeanImageView;
import com.norvilia.loveyou.R;

/**
 * 播放icon
 */
public class VideoImageView extends LeanImageView {
    /**
     * The paint is created in both constructors; drawPlayIcon recreates it only if it is missing.
     */
    private Paint playPaint;
    private int viewHeight;
    private int viewWidth;

    public VideoImageView(Context context) {
        super(context);
        initPaint();
    }

    public VideoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        playPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        playPaint.setAntiAlias(true);
    }

    /**
     * 绘制播放按钮
     */
    private void drawPlayIcon(Canvas canvas) {
        if (playPaint == null) {
            initPaint();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_play);
        // For a 120x120 icon in a 400x300 view, the factors are 1.2 and 1.6, so the scale is 1.6
        // and the icon is drawn at 75x75. A smaller icon keeps its own size because the scale is
        // at least 1.
        float scale = Math.max(1, Math.max(4f * bitmap.getWidth() / viewWidth, 4f * bitmap.getHeight() / viewHeight));

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int realWidth = (int) (bitmap.getWidth() / scale);
        int realHeight = (int) (bitmap.getHeight() / scale);

        // Centring uses the canvas dimensions rather than the recorded measured size.
        RectF newRect = new RectF((canvas.getWidth() - realWidth) / 2, (canvas.getHeight() - realHeight) / 2, (canvas.getWidth() - realWidth) / 2 + realWidth, (canvas.getHeight() - realHeight) / 2 + realHeight);

        canvas.drawBitmap(bitmap, rect, newRect, playPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no drawable there is nothing to play, so no icon is drawn.
        if (getDrawable() != null) {
            drawPlayIcon(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The same measured values are set back, so the size is unchanged; the call only records
        // them for drawPlayIcon.
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
