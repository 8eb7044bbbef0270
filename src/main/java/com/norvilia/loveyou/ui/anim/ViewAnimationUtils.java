/*
 * Makes a view visible, then starts a view animation loaded from a resource on it. Visibility is
 * set before the animation starts, and a null listener leaves the animation's listener unset.
 */
package com.norvilia.loveyou.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewAnimationUtils {

    public static void showWithAnimation(View target,int res){
        target.setVisibility(View.VISIBLE);
        target.startAnimation(AnimationUtils.loadAnimation(target.getContext(),res));
    }

    public static void showWithAnimationListener(View target,int res,Animation.AnimationListener listener){
        target.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(target.getContext(),res);
        if(listener != null)anim.setAnimationListener(listener);
        target.startAnimation(anim);
    }



}
