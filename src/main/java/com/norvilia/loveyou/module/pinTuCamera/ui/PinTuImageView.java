/*
 * Image view with two drawing modes chosen by the pi_mode attribute. In gradient mode, the
 * default, the image is drawn into an offscreen layer and masked by a vertical gradient so its
 * lower part turns partly transparent. In any other mode a black rectangle is drawn over the
 * image, with its alpha driven by touch. dispatchTouchEvent records the touch state, a pre-draw
 * listener maps that state to an alpha through setShaderAlpha, and onDraw paints the mask.
 */
package com.norvilia.loveyou.module.pinTuCamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.imageview.UrlImageView;

public class PinTuImageView extends UrlImageView {
    /**
     * Value 1 is MODE_GRADIENT; any other value selects the black mask.
     */
    private int mode = 1;
    private Paint gradientPaint;
    private Paint maskPaint;
    /**
     * Mask alpha in 0..255. It starts at 0, so the mask is invisible until a touch raises it.
     */
    private int maskAlpha = 0;
    /**
     * Only gates touch-state tracking; events are dispatched the same either way.
     */
    private boolean enabled = true;
    public @interface Status {
    }
    // 触摸状态
    private static final int STATUS_DOWN = 1;
    private static final int STATUS_MOVE = 2;
    private static final int STATUS_UP = 3;
    private static final int STATUS_CANCEL = 4;
    private void updateShaderForStatus(@Status int status) {
        // Down or move gives alpha 0.6, which becomes 153 of 255; up and cancel give 0.
        if (status == STATUS_DOWN || status == STATUS_MOVE) {
            setShaderAlpha(0.6F);
        } else {
            setShaderAlpha(0.0F);
        }
    }
    /**
     * Starts as cancel, matching a mask alpha of 0.
     */
    private int touchState = STATUS_CANCEL;
    public PinTuImageView(Context context) {
        this(context, null);
    }

    public PinTuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public PinTuImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pintuimageview, defStyle, 0);
        if( a != null ) {
            mode = a.getInt(R.styleable.pintuimageview_pi_mode, MODE_GRADIENT);
            a.recycle();
        }
    }
    /**
     * Compile-time constant, so readAttributes above can use it as the default.
     */
    private static final int MODE_GRADIENT = 1;
    private void ensureGradientPaint() {
        if( gradientPaint == null ) {
            gradientPaint = new Paint();
            // Built once on first draw, using the height at that time. It runs from opaque white
            // at the top to 60% of the height, then fades to alpha 0xcc at the bottom. Under
            // DST_IN the layer keeps the image's color and multiplies its alpha by the gradient's,
            // so the top 60% stays opaque.
            Shader shader = new LinearGradient(0, 0, 0, getHeight() + 1,
                    new int[]{Color.WHITE, 0xccffffff},
                    new float[]{0.6f, 1},
                    Shader.TileMode.MIRROR);
            gradientPaint.setShader(shader);
            gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }
    private void ensureMaskPaint() {
        if( maskPaint == null ) {
            maskPaint = new Paint();
            maskPaint.setColor(Color.BLACK);
            maskPaint.setStyle(Paint.Style.FILL);
            // Takes maskAlpha as it is when the paint is created; setShaderAlpha updates it
            // afterwards.
            maskPaint.setAlpha(maskAlpha);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchState = STATUS_DOWN;
                    // Added on each down. Before every frame it applies the current state, so
                    // later move, up or cancel events show on the next draw. Once the state leaves
                    // down or move, it applies that state one last time and removes itself.
                    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            updateShaderForStatus(touchState);
                            if (touchState != STATUS_DOWN && touchState != STATUS_MOVE) {
                                getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.touchState = STATUS_CANCEL;
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.touchState = STATUS_MOVE;
                    break;
                case MotionEvent.ACTION_UP:
                    this.touchState = STATUS_UP;
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
        else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        // A layer is saved only for a drawable in gradient mode, and only that branch restores it,
        // so -1 is never restored. The layer keeps DST_IN from cutting into what is already drawn
        // beneath this view.
        final int saveCount = ( drawable != null && mode == MODE_GRADIENT )
                ? canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG) : -1;
        super.onDraw(canvas);
        if( drawable != null ) {
            if( mode == MODE_GRADIENT ) {
                ensureGradientPaint();
                canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
                canvas.restoreToCount(saveCount);
            } else {
                // Non-gradient mode: the black mask covers the whole view at the current alpha.
                ensureMaskPaint();
                canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            }
        }
    }

    public void setEnable(boolean isEnable) {
        // Separate from View.setEnabled; this flag only switches touch-state tracking on or off.
        this.enabled = isEnable;
    }

    public void setShaderAlpha(float alphaFloat) {
        // For example, 0.6 becomes 153. A missing paint is created and picks up this alpha, and
        // invalidate redraws with it.
        maskAlpha = (int) (255*alphaFloat);
        if (maskPaint == null) {
            ensureMaskPaint();
        }
        else {
            maskPaint.setAlpha(maskAlpha);
        }
        invalidate();
    }

}
