/*
 * An ImageView that keeps pictures upright and can cover them with a camera badge. Any bitmap or
 * drawable wider than it is tall is rotated by -90 through ImageRotator before the ImageView shows
 * it. When hasCamera is on, onDraw paints a translucent dark fill over the whole view and a
 * centred camera icon on top of the image. setHasCamera stores the flag and invalidates the view,
 * so the badge appears or disappears on the next draw.
 */
package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalriria.config.AppResources;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.image.ImageRotator;

/**
 * 照相机图标
 * <p/>
 */
public class CameraImageView extends ImageView {
    /**
     * Public and writable directly, but only setHasCamera also invalidates; a direct write shows
     * up only when something else triggers a redraw.
     */
    public boolean hasCamera = false;
    /**
     * Neither constructor creates the paints; drawCamera builds both on its first call.
     */
    private Paint bitmapPaint;
    private Paint backgroundPaint;
    private int viewWidth;
    private int viewHeight;


    public CameraImageView(Context context) {
        super(context);
    }

    public CameraImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 旋转图片（横图逆时针旋转90度）
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Only landscape input is rotated: 800x600 gives -90, while 600x800 or a square 500x500
        // gives 0 and the bitmap comes back unchanged.
        int rotation = bitmap.getWidth() > bitmap.getHeight() ? -90 : 0;

        if (rotation != 0) {
            bitmap = ImageRotator.rotate(bitmap, rotation);
        }

        return bitmap;
    }

    /**
     * 绘制相机按钮
     */
    private void drawCamera(Canvas canvas) {
        if (bitmapPaint == null) {
            initPaints();
        }
        // The size is re-read on every draw so the badge follows the current layout.
        viewHeight = getHeight();
        viewWidth = getWidth();

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pitu_camera);
        // Caps the icon at a fifth of the view in each direction and never enlarges it: a 200x200
        // icon in a 500x400 view gives max(2, 2.5) = 2.5, so it is drawn at 80x80; a 40x40 icon
        // gives max(1, 0.5) = 1 and stays 40x40.
        float scale = Math.max(1, Math.max(5f * bitmap.getWidth() / viewWidth, 5f * bitmap.getHeight() / viewHeight));

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int realWidth = (int) (bitmap.getWidth() / scale);
        int realHeight = (int) (bitmap.getHeight() / scale);

        // Centres the scaled icon with integer offsets: for 80x80 in 500x400, left is 210 and top
        // is 160.
        RectF newRect = new RectF((viewWidth - realWidth) / 2, (viewHeight - realHeight) / 2, (viewWidth - realWidth) / 2 + realWidth, (viewHeight - realHeight) / 2 + realHeight);

        // The dark fill goes down first so the icon is painted on top of it.
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);
        canvas.drawBitmap(bitmap, rect, newRect, bitmapPaint);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // bitmap画笔
        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(AppResources.getColor(R.color.app_black_alpha_88));
    }

    public boolean getHasCamera() {
        return hasCamera;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn by the superclass first, and the badge is painted over it.
        super.onDraw(canvas);
        if (hasCamera) {
            drawCamera(canvas);
        }
    }

    public void setHasCamera(boolean hasCamera) {
        this.hasCamera = hasCamera;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Rotation happens before the ImageView sees the bitmap; a null bitmap passes through as
        // null.
        super.setImageBitmap(rotateBitmap(bitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The superclass is called before the null check, so passing null still clears the current
        // image.
        super.setImageDrawable(drawable);

        if (drawable == null) {
            return;
        }

        // This is the same landscape test as rotateBitmap, applied to the intrinsic size; a
        // drawable reporting -1 for both sizes is not rotated.
        int rotation = drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight() ? -90 : 0;

        if (rotation != 0) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            // The drawable is rasterized at its intrinsic size so it can be rotated as a bitmap.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);

            bitmap = rotateBitmap(bitmap);
            if (bitmap != null) {
                // The rotated, now portrait bitmap replaces the landscape drawable that was just
                // set.
                super.setImageBitmap(bitmap);
            }
        }
    }
}
