/*
 * Animates the view between its laid-out place and a given screen rectangle by driving scale and
 * translation, without relayout. On each frame, a fraction sets a scale about the top-left pivot
 * and a translation that moves the top-left toward the rectangle's corner. setOriginalInfo must
 * come first; without it every frame returns early, though the end listener is still told. When an
 * animation ends, the listener learns which direction ran.
 */
package com.norvilia.loveyou.ui.imageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Full-view image that grows out of (transformIn) or shrinks back into (transformOut) the
 * on-screen rectangle of the thumbnail it was opened from.
 */
public class TransformImageView extends ImageView {

    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;
    /**
     * The length of each animation, in ms.
     */
    private static final long DURATION = 300;

    /**
     * Rectangle in screen coordinates.
     */
    public static class TransForm {
        /**
         * x and y are the top-left corner. width and height are in px.
         */
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public interface TransformEndListener {
        void onTransformEnd(int state);
    }

    private TransForm original;
    private TransformEndListener transformListener;

    public TransformImageView(Context context) {
        super(context);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOriginalInfo(TransForm original) {
        this.original = original;
    }

    public void setOnTransformListener(TransformEndListener listener) {
        this.transformListener = listener;
    }

    public void transformIn() {
        // Runs from the thumbnail rectangle (fraction 1) to the full layout (fraction 0).
        animateTransform(1f, 0f, STATE_TRANSFORM_IN);
    }

    public void transformOut() {
        animateTransform(0f, 1f, STATE_TRANSFORM_OUT);
    }

    private void animateTransform(float from, float to, final int state) {
        // Each call starts its own animator over the fraction.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyFraction((Float) animation.getAnimatedValue());
            }
        });
        // Called on end with the state given, whether or not any frame applied.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (transformListener != null) {
                    transformListener.onTransformEnd(state);
                }
            }
        });
        animator.start();
    }

    /**
     * fraction 0 = the view as laid out, 1 = shrunk onto the original rectangle.
     */
    private void applyFraction(float fraction) {
        // A zero size would divide by zero in the scale below, and without a rectangle there is
        // nothing to move toward.
        if (original == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int[] xy = new int[2];
        getLocationOnScreen(xy);
        // A pivot at the top-left keeps that corner fixed while scaling, so the translation alone
        // places it.
        setPivotX(0);
        setPivotY(0);
        // Blends linearly from 1 to the size ratio. A 1080 px wide view heading for a 270 px
        // thumbnail scales by 0.625 at fraction 0.5 and by 0.25 at 1.
        setScaleX(1 + ((float) original.width / getWidth() - 1) * fraction);
        setScaleY(1 + ((float) original.height / getHeight() - 1) * fraction);
        // The screen position minus the translation already applied gives the untranslated
        // position, so successive frames do not stack their offsets.
        float baseX = xy[0] - getTranslationX();
        float baseY = xy[1] - getTranslationY();
        // At fraction 1 the top-left lands on original.x, y. At 0 the translation is cleared.
        setTranslationX((original.x - baseX) * fraction);
        setTranslationY((original.y - baseY) * fraction);
    }
}
