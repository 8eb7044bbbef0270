/*
 * Vertical version of SlideMover, used by ZoneSlideGesture. It uses the same animation-id and
 * animating-flag scheme, but translates the content view on Y. Its listener receives only offset
 * changes and has no closed callback.
 */
package com.norvilia.loveyou.module.home.slide;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class VerticalSlideMover {
    public int range;
    public int offset;
    public Activity activity;

    private View contentView;
    private View shadowView;
    private boolean animating;
    private ValueAnimator animator;
    private int animationId;
    private VerticalSlideListener sliderListener;
    private SlideMover.SlideEndListener endListener;

    /**
     * No animator is created here, so cancelAnimation does nothing until the first animation has
     * started.
     */
    public VerticalSlideMover(Activity activity) {
        this.activity = activity;
    }

    public int getRange() {
        return range;
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    public void setSliderListener(VerticalSlideListener listener) {
        this.sliderListener = listener;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void animateTo(int from, int to) {
        animateFromVelocity(from, to, 0);
    }

    /**
     * Cancels first, and needs a content view, as in SlideMover.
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
                    // Drops frames from superseded animations, and frames that arrive after a
                    // direct move.
                    if (startId == animationId) {
                        if (animating) {
                            int nowX = (Integer) animation.getAnimatedValue();
                            setOffset(nowX, true);
                            if (nowX == to) {
                                animating = false;
                                if (endListener != null) {
                                    endListener.onAnimationEnd(nowX);
                                }
                            }
                        }
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * A call with animating false stops any running animation's frames from being applied.
     */
    public void setOffset(int offset, boolean animating) {
        if (!animating) {
            this.animating = false;
        }
        if (contentView == null)
            return;
        // Positive offsets shift the content downwards.
        contentView.setTranslationY(offset);

        this.offset = offset;

        if (shadowView != null) {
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
        }
    }

    public interface VerticalSlideListener {
        void onOffsetChanged(int offset, int range);
    }

    /**
     * velocity is ignored; for example, 300 px takes 120 ms.
     */
    public int calcDuration(int from, int to, double velocity) {
        return (int) (Math.abs(from - to) / 3f + 20);
    }

    /**
     * ZoneSlideGesture checks this before moving to a new target.
     */
    public View getContentView() {
        return contentView;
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
}
