package com.norvilia.loveyou.module.app.click;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener for callers that only need onAnimationEnd.
 */
public abstract class AnimatorEndAdapter extends AnimatorListenerAdapter {
}
