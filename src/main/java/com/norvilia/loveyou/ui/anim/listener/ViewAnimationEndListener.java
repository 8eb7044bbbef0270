/*
 * Ties a view's disappearance to the end of its animation; while the animation runs, the view is
 * left as it is.
 */
package com.norvilia.loveyou.ui.anim.listener;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides (GONE) the animated view once its animation ends.
 */
public class ViewAnimationEndListener implements Animation.AnimationListener {

    private final View view;

    public ViewAnimationEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE also frees the view's layout space.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
