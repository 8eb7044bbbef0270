/*
 * Draws the loaded picture, then floods the whole canvas with black at the opacity set by
 * setShaderAlpha, so the veil covers the picture and any background alike.
 */
package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Picture darkened by a black veil of the given opacity.
 */
public class ShaderImageView extends UrlImageView {

    /**
     * Fully transparent until set, so by default the veil adds nothing.
     */
    private int veilColor = Color.TRANSPARENT;

    public ShaderImageView(Context context) {
        super(context);
    }

    public ShaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param alpha 0 (no veil) to 1 (black)
     */
    public void setShaderAlpha(float alpha) {
        // The alpha is clamped to the range 0 to 1 before it is scaled to a byte. For example, 0.5
        // gives 128 and 1.5 gives 255.
        veilColor = Color.argb(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255), 0, 0, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(veilColor);
    }
}
