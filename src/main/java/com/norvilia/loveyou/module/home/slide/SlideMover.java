/*
 * Moves a content view sideways by setting its translationX, fades an optional shadow view as the
 * offset grows, and reports each offset to a SlideListener. Offsets are set at once through
 * moveTo, or animated with a ValueAnimator through animateTo, animateFromVelocity and slideTo. An
 * id counter ensures that frames from a superseded animation have no effect, and a direct move
 * stops a running animation from applying further frames.
 */
package com.norvilia.loveyou.module.home.slide;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dalriria.config.Logger;

public class SlideMover {
    public int range;
    /**
     * Current translation in px: positive when the left panel is open, negative when the right one
     * is. It only changes while contentView is set.
     */
    public int offset;
    public Activity activity;

    private View contentView;
    private View shadowView;
    /**
     * True while an animation owns the offset. A direct setOffset clears it, which mutes the
     * animation's remaining frames.
     */
    private boolean animating;
    private ValueAnimator animator;
    /**
     * Increased for each new animation; each update listener remembers the id it started with.
     */
    private int animationId;
    private SlideListener sliderListener;
    private SlideEndListener endListener;

    public SlideMover(Activity activity) {
        this.activity = activity;
        animator = ValueAnimator.ofInt(0, 1);
    }

    public int getRange() {
        return range;
    }

    public void setShadowView(View view) {
        this.shadowView = view;
    }

    public void setSliderListener(SlideListener listener) {
        this.sliderListener = listener;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void animateTo(int from, int to) {
        animateFromVelocity(from, to, 0);
    }

    /**
     * Any earlier animation is cancelled first. Without a content view nothing is started.
     */
    public void animateFromVelocity(int from, int to, double velocity) {
        cancelAnimation();
        if (contentView != null) {
            animating = true;
            animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(calcDuration(from, to, velocity));
            animator.setInterpolator(new DecelerateInterpolator());
            animationId++;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int startId = animationId;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Applies a frame only if this is still the newest animation and it has not
                    // been interrupted by moveTo or cancelAnimation.
                    if (startId == animationId) {
                        if (animating) {
                            int nowX = (Integer) animation.getAnimatedValue();
                            setOffset(nowX, true);
                            // The end is detected when the animated value equals the target.
                            if (nowX == to) {
                                animating = false;
                                if (endListener != null) {
                                    endListener.onAnimationEnd(nowX);
                                }
                            }
                            Logger.logDebugTagged("HAHAH", "nowX" + nowX);
                        }
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * animating false marks a direct move, which stops any running animation's frames.
     */
    public void setOffset(int offset, boolean animating) {
        if (!animating) {
            this.animating = false;
        }

        if (contentView == null)
            return;
        // Without a content view, returning early also leaves offset unchanged and skips the
        // listener.
        contentView.setTranslationX(offset);

        this.offset = offset;

        if (shadowView != null) {
            // For example, with range 600 and offset 300, percent is 0.55 and alpha is 0.45. From
            // |offset| ≈ 546 upward, alpha is 0 and the shadow is hidden.
            float percent = 1.1F * offset / range;
            float alpha = 1F - Math.abs(percent);
            if (alpha < 0F) {
                alpha = 0F;
            }
            shadowView.setAlpha(alpha);
            boolean visiable = offset != 0 && alpha != 0;
            shadowView.setVisibility(visiable ? View.VISIBLE : View.GONE);
        }

        if (sliderListener != null) {
            sliderListener.onOffsetChanged(offset, range);
            // Fires on every update that lands on 0, including repeated moveTo(0) calls.
            if (offset == 0) {
                sliderListener.onClosed();
            }
        }
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    public interface SlideListener {
        void onOffsetChanged(int offset, int range);

        void onClosed();
    }

    /**
     * velocity is ignored. Duration is distance/3 + 20 ms, so 600 px takes 220 ms.
     */
    public int calcDuration(int from, int to, double velocity) {
        return (int) (Math.abs(from - to) / 3f + 20);
    }

    public void moveTo(int offset) {
        setOffset(offset, false);
    }

    public void cancelAnimation() {
        if (animator != null) {
            animating = false;
            animator.cancel();
            animator = null;
        }
    }

    /**
     * The argument is the target offset; the animation starts from the current offset.
     */
    public void slideTo(int range) {
        animateFromVelocity(offset, range, 0);
    }

    public interface SlideEndListener {
        void onAnimationEnd(int offset);
    }
}
