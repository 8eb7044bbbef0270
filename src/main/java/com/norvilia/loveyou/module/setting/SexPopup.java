/*
 * Shows a full-screen picker for sex with two options on one wheel, using the same slide-up entry
 * and slide-down exit as the birthday picker. The wheel holds male at index 0 and female at index
 * 1, and setSex and getSex translate between that index and the codes 1 and 2. Cancel, sure and
 * taps on the root view all dismiss through the animated exit, unless a caller replaces the sure
 * listener.
 */
package com.norvilia.loveyou.module.setting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.click.AnimatorEndAdapter;
import com.norvilia.loveyou.ui.view.WheelView;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.util.ArrayList;

public class SexPopup extends PopupWindow implements View.OnClickListener {
  WheelView wheel;
  ArrayList<String> options;
  /**
   * Set during the exit animation so a second dismiss does not start another one.
   */
  boolean animating = false;
  Activity activity;

  public SexPopup(Activity activity) {
    super(LayoutInflater.from(activity).inflate(R.layout.setting_modify_sex, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    this.activity = activity;

    wheel = (WheelView) getContentView().findViewById(R.id.wheelview);
    options = new ArrayList<>();
    options.add(activity.getString(R.string.male));
    options.add(activity.getString(R.string.female));
    wheel.setData(options);
    wheel.setSelection(0);

    (getContentView().findViewById(R.id.cancel)).setOnClickListener(this);
    (getContentView().findViewById(R.id.sure)).setOnClickListener(this);
    getContentView().setOnClickListener(this);
    setFocusable(true);
    setBackgroundDrawable(new ColorDrawable());
  }

  /**
   * Replaces the sure button's dismissing listener, so the caller's listener must read getSex and
   * close the popup itself.
   */
  public SexPopup setSureClickListener(View.OnClickListener listener) {
    getContentView().findViewById(R.id.sure).setOnClickListener(listener);
    return this;
  }

  /**
   * Shows the popup centred over the content view, then fades the background in and raises the
   * main layout from 240dp below over 300 ms.
   */
  public void show() {
    showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

    final Drawable background = getContentView().getBackground();
    final View mainLayout = getContentView().findViewById(R.id.main_layout);
    final int distance = ScreenUtils.dpToPx(240.0F);
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1f).setDuration(300);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        background.setAlpha((int) (255 * value));
        mainLayout.setTranslationY(distance * (1 - value));
      }
    });
    animator.start();
  }

  public void setSex(int sex) {
    // Code 1 selects male at index 0; any other value, not just 2, selects female.
    wheel.setSelection(sex == 1 ? 0 : 1);
  }

  /**
   * Plays the reverse of show over 250 ms, then closes the window and runs the callback; calls
   * made while it runs are ignored along with their callback.
   */
  public void dismissWithAnimation(final Runnable runnable) {
    if (!animating) {
      animating = true;

      final Drawable background = getContentView().getBackground();
      final View mainLayout = getContentView().findViewById(R.id.main_layout);
      final int distance = ScreenUtils.dpToPx(240.0F);
      ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f).setDuration(250);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float value = (Float) animation.getAnimatedValue();
          background.setAlpha((int) (255 * value));
          mainLayout.setTranslationY(distance * (1 - value));
        }
      });
      animator.addListener(new AnimatorEndAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          animating = false;
          // Uses PopupWindow's dismiss directly, because the overridden dismiss would just start
          // this animation again.
          SexPopup.super.dismiss();
          if (runnable != null) runnable.run();
        }
      });
      animator.start();
    }

  }

  public int getSex() {
    // Index 0 gives 1 and any other index gives 2, so the result is always 1 or 2.
    return wheel.getSeletedIndex() == 0 ? 1 : 2;
  }

  @Override
  public void dismiss() {
    dismissWithAnimation(null);
  }

  @Override
  public void onClick(View v) {
    dismiss();
  }

}
