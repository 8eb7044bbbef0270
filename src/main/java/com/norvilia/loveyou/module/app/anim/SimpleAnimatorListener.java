package com.norvilia.loveyou.module.app.anim;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks are all optional.
 */
public abstract class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
