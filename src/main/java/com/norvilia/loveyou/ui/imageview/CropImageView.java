/*
 * Shows a picture behind a centred crop frame, recomputing the frame from the view size on every
 * draw. One Matrix holds the picture's placement, and drawing, gestures and cropping all share it.
 * On the first draw after a new drawable, fitOnce scales the picture to just cover the frame.
 * Drags and pinches then post translations and scales onto the matrix, and keepFrameCovered pulls
 * the picture back so the frame shows no gap. getCropBitmap replays the same matrix into a bitmap
 * the size of the frame, so it returns null until a draw has measured the frame.
 */
package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Crop screen image: a fixed frame in the middle (square for type 0, a wide cover for type 1)
 * under which the picture is dragged and pinched; getCropBitmap returns what the frame shows.
 */
public class CropImageView extends ImageView {

    /**
     * This is height over width for the cover frame. A 1080 px wide view gives a 972 x 546.75
     * frame.
     */
    private static final float COVER_RATIO = 9f / 16f;

    /**
     * Maps drawable coordinates to view coordinates. It is also handed to ImageView through
     * setImageMatrix, so the screen and the crop use the same placement.
     */
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint veilPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private int cropType;
    private float lastX;
    private float lastY;
    /**
     * Holds the drawable the matrix was last fitted to. It is compared by identity, so each new
     * drawable is fitted once and the user's moves survive later draws.
     */
    private Drawable fittedDrawable;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX makes ImageView draw through the image matrix instead of fitting the picture
        // itself.
        setScaleType(ScaleType.MATRIX);
        veilPaint.setColor(Color.argb(136, 0, 0, 0));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the fingers' focus keeps the point under them in place. The clamp
                // then keeps the frame covered.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    /**
     * 0: square frame; 1: cover frame (16:9).
     */
    public void setCropType(int cropType) {
        this.cropType = cropType;
        // Forgetting the fitted drawable makes the next draw refit the picture to the new frame
        // shape.
        fittedDrawable = null;
        requestLayout();
        invalidate();
    }

    public Bitmap getCropBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null || frame.isEmpty()) {
            return null;
        }
        // The output is the frame's size in view pixels, not the picture's own resolution.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(frame.width()), Math.round(frame.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame's top-left before applying the picture matrix puts the frame's
        // corner at the bitmap origin.
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(matrix);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is rebuilt from the current size first, because fitOnce sizes the picture
        // against it.
        updateFrame();
        fitOnce();
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Four rectangles veil everything outside the frame. Full-width strips go above and below
        // it, and the side strips span only the frame's height, so no area is darkened twice.
        canvas.drawRect(0, 0, w, frame.top, veilPaint);
        canvas.drawRect(0, frame.bottom, w, h, veilPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, veilPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, veilPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first so it can track pointers. Returning true
        // keeps the rest of the gesture coming to this view.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag applies only with one finger and no pinch running, so a pinch does not
                // also pan.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                }
                // The last position updates even when no drag applied, so the first move after a
                // pinch does not jump by the distance covered during it.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    private void updateFrame() {
        int w = getWidth();
        int h = getHeight();
        float side = Math.min(w, h) * 0.9f;
        // Type 0 is a square of 90% of the shorter side. Any other type is 90% of the width, with
        // height at COVER_RATIO. A 1080x1920 view in type 0 gives a 972 square whose top is at
        // 474.
        float frameW = cropType == 0 ? side : w * 0.9f;
        float frameH = cropType == 0 ? side : frameW * COVER_RATIO;
        frame.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
    }

    /**
     * Scales a newly set picture so that it just covers the frame, centred.
     */
    private void fitOnce() {
        Drawable drawable = getDrawable();
        // There is nothing to fit until a drawable exists and a frame has been measured. The
        // identity check stops the picture from being refitted on every draw.
        if (drawable == null || drawable == fittedDrawable || frame.isEmpty()) {
            return;
        }
        fittedDrawable = drawable;
        // A drawable with no intrinsic size reports -1. The floor of 1 keeps the divisions below
        // positive.
        int dw = Math.max(drawable.getIntrinsicWidth(), 1);
        int dh = Math.max(drawable.getIntrinsicHeight(), 1);
        drawable.setBounds(0, 0, dw, dh);
        // Taking the larger ratio covers the frame on both axes. A 2000x1000 picture in a 972
        // square scales by 0.972 to 1944x972.
        float scale = Math.max(frame.width() / dw, frame.height() / dh);
        matrix.setScale(scale, scale);
        // Centres the scaled picture on the frame's centre.
        matrix.postTranslate(frame.centerX() - dw * scale / 2, frame.centerY() - dh * scale / 2);
        setImageMatrix(matrix);
    }

    private void keepFrameCovered() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Mapping the picture's bounds through the matrix gives its current rectangle in the view.
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        // If the picture is too small on either axis, it is scaled up about the frame centre by
        // the larger shortfall. The bounds are then remapped for the edge checks.
        if (image.width() < frame.width() || image.height() < frame.height()) {
            float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(image);
        }
        float dx = 0;
        float dy = 0;
        // Once the picture is at least as large as the frame, at most one edge per axis can lie
        // inside it. The shift moves that edge back onto the frame's edge.
        if (image.left > frame.left) dx = frame.left - image.left;
        if (image.right < frame.right) dx = frame.right - image.right;
        if (image.top > frame.top) dy = frame.top - image.top;
        if (image.bottom < frame.bottom) dy = frame.bottom - image.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
