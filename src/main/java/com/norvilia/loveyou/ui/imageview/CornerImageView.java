/*
 * An image view that draws itself into an offscreen bitmap and then cuts away up to four corners,
 * so each corner with a positive radius comes out rounded and transparent. Each corner is erased
 * by filling the region outside a quarter arc with a DST_OUT paint, and the finished layer is then
 * copied onto the real canvas. Radii are passed to the setters in dp, converted by
 * ScreenUtils.dip2px, and each setter invalidates the view. onMeasure forces the view square using
 * its measured width.
 */
package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.utils.ScreenUtils;

/**
 * <p/>
 * 带圆角的 ImageView
 */
public class CornerImageView extends WMImageView {
    /**
     * This is the measured width, which onMeasure reuses as both dimensions.
     */
    int measuredSize;
    /**
     * Corner radii are held in pixels after conversion; 0 leaves that corner square.
     */
    private int leftUpRadius = 0;
    private int leftDownRadius = 0;
    private int rightUpRadius = 0;
    private int rightDownRadius = 0;
    private Paint cornerPaint;
    private Paint layerPaint;

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context, attrs);
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context, AttributeSet attrs) {
        cornerPaint = new Paint();
        cornerPaint.setColor(0xffffffff);
        cornerPaint.setAntiAlias(true);
        // With DST_OUT, wherever an opaque path pixel lands, the layer below loses its alpha. Only
        // the paint's alpha matters, so opaque white removes those pixels completely.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        // With no xfermode, the finished layer is composited normally over what the parent already
        // drew.
        layerPaint.setXfermode(null);
    }

    /**
     * 绘制左上角
     */
    private void drawLeftUpCorner(Canvas canvas) {
        // For radius 20, the path runs from (0,20) to the corner (0,0), then to (0,20)'s
        // counterpart (20,0), then back along the arc of the 40x40 oval, so only the wedge outside
        // the curve is filled and erased.
        Path leftUpPath = new Path();
        leftUpPath.moveTo(0, leftUpRadius);
        leftUpPath.lineTo(0, 0);
        leftUpPath.lineTo(leftUpRadius, 0);
        leftUpPath.arcTo(new RectF(0, 0, leftUpRadius * 2, leftUpRadius * 2), -90, -90);
        leftUpPath.close();

        canvas.drawPath(leftUpPath, cornerPaint);
    }

    /**
     * 绘制左下角
     */
    private void drawLeftDownCorner(Canvas canvas) {
        // This is the same wedge shape at the bottom left; the arc runs from the bottom point of
        // its oval (90) sweeping 90 degrees to the left point.
        Path leftDownPath = new Path();
        leftDownPath.moveTo(0, getHeight() - leftDownRadius);
        leftDownPath.lineTo(0, getHeight());
        leftDownPath.lineTo(leftDownRadius, getHeight());
        leftDownPath.arcTo(new RectF(0, getHeight() - leftDownRadius * 2, leftDownRadius * 2, getHeight()), 90, 90);
        leftDownPath.close();
        canvas.drawPath(leftDownPath, cornerPaint);
    }

    /**
     * 绘制右下角
     */
    private void drawRightDownCorner(Canvas canvas) {
        // Bottom-right wedge: the arc goes from the right point of its oval (0) to the bottom
        // point (90).
        Path rightDownPath = new Path();
        rightDownPath.moveTo(getWidth() - rightDownRadius, getHeight());
        rightDownPath.lineTo(getWidth(), getHeight());
        rightDownPath.lineTo(getWidth(), getHeight() - rightDownRadius);
        rightDownPath.arcTo(new RectF(getWidth() - rightDownRadius * 2, getHeight() - rightDownRadius * 2, getWidth(), getHeight()), 0, 90);
        rightDownPath.close();
        canvas.drawPath(rightDownPath, cornerPaint);
    }

    /**
     * 绘制右上角
     */
    private void drawRightUpCorner(Canvas canvas) {
        // Top-right wedge: the arc starts at the top point (-90) and sweeps to the right point of
        // the oval.
        Path rightUpPath = new Path();
        rightUpPath.moveTo(getWidth(), rightUpRadius);
        rightUpPath.lineTo(getWidth(), 0);
        rightUpPath.lineTo(getWidth() - rightUpRadius, 0);
        rightUpPath.arcTo(new RectF(getWidth() - rightUpRadius * 2, 0, getWidth(), rightUpRadius * 2), -90, 90);
        rightUpPath.close();
        canvas.drawPath(rightUpPath, cornerPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects zero or negative sizes, so an unlaid-out view is drawn
        // directly with no corners cut.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.draw(canvas);
            return;
        }
        Bitmap cornerLayer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cornerCanvas = new Canvas(cornerLayer);
        // Drawing into the private layer means DST_OUT erases only this view's own pixels, not
        // whatever the parent painted underneath.
        super.draw(cornerCanvas);

        // 绘制左边的角
        if (leftUpRadius > 0) {
            drawLeftUpCorner(cornerCanvas);
        }

        if (leftDownRadius > 0) {
            drawLeftDownCorner(cornerCanvas);
        }

        if (rightUpRadius > 0) {
            drawRightUpCorner(cornerCanvas);
        }

        if (rightDownRadius > 0) {
            drawRightDownCorner(cornerCanvas);
        }

        // A new layer is made on every draw and freed right after it is copied.
        canvas.drawBitmap(cornerLayer, 0, 0, layerPaint);
        cornerLayer.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredSize = getMeasuredWidth();
        // Square from the measured width: a 300x200 measurement becomes 300x300.
        setMeasuredDimension(measuredSize, measuredSize);
    }

    public void setLeftDownRadius(int leftDownRadius) {
        // The argument is in dp; the stored value is the pixel result of dip2px.
        this.leftDownRadius = ScreenUtils.dip2px(leftDownRadius);
        invalidate();
    }

    public void setLeftUpRadius(int leftUpRadius) {
        this.leftUpRadius = ScreenUtils.dip2px(leftUpRadius);
        invalidate();
    }

    public void setRightDownRadius(int rightDownRadius) {
        this.rightDownRadius = ScreenUtils.dip2px(rightDownRadius);
        invalidate();
    }

    public void setRightUpRadius(int rightUpRadius) {
        this.rightUpRadius = ScreenUtils.dip2px(rightUpRadius);
        invalidate();
    }
}
