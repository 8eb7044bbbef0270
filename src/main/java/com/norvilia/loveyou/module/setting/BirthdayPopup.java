/*
 * Shows a full-screen birthday picker with year, month and day wheels that slides up when shown
 * and slides down when dismissed. The constructor fills the wheels and wires the year and month
 * listeners. Those listeners rebuild the day wheel through getDays, so the day list follows the
 * chosen month's length. Wheel indexes map to dates by fixed offsets: the year index plus 1900,
 * and the month and day index plus one; getDate and setDate use the same offsets. Every dismiss,
 * including button and background taps, runs the exit animation and closes the window only when it
 * ends.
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

import com.dalriria.config.Logger;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.click.AnimatorEndAdapter;
import com.norvilia.loveyou.ui.view.WheelView;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

public class BirthdayPopup extends PopupWindow implements View.OnClickListener {
  ArrayList<String> years = new ArrayList<>();
  ArrayList<String> months = new ArrayList<>();
  ArrayList<String> days = new ArrayList<>();
  /**
   * Set while the exit animation runs, so repeated dismiss calls start no second animation.
   */
  boolean animating = false;

  WheelView yearWheel;
  WheelView monthWheel;
  WheelView dayWheel;
  Activity activity;

  public BirthdayPopup(Activity activity) {
    super(LayoutInflater.from(activity).inflate(R.layout.setting_modify_birth_day, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    this.activity = activity;
    yearWheel = (WheelView) getContentView().findViewById(R.id.wheelview1);
    monthWheel = (WheelView) getContentView().findViewById(R.id.wheelview2);
    dayWheel = (WheelView) getContentView().findViewById(R.id.wheelview3);
    Date date = new Date(System.currentTimeMillis());
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    int nyear = c.get(Calendar.YEAR);
    // Years run from 1900 up to last year and the current year is not offered, so index i is year
    // 1900 + i.
    for (int i = 1900; i < nyear; i++) {
      years.add(i + "年");
    }
    for (int i = 1; i <= 12; i++) {
      months.add(i + "月");
    }
    // The day wheel starts with 31 days whatever the month; it is trimmed only once a year or
    // month selection fires.
    for (int i = 1; i <= 31; i++) {
      days.add(i + "日");
    }
    yearWheel.setData(years);
    monthWheel.setData(months);
    dayWheel.setData(days);
    // Index 100 is the year 2000, the default shown year.
    yearWheel.setSelection(100);
    monthWheel.setSelection(0);
    dayWheel.setSelection(0);
    yearWheel.setOnSelectListener(new WheelView.OnSelectListener() {
      @Override
      public void onSelected(int selectedIndex, String item) {
        ///这里是选中日期的时候会触发的事件
        int day = dayWheel.getSeletedIndex();
        int year = yearWheel.getSeletedIndex();
        int month = monthWheel.getSeletedIndex();
        // Indexes become the real year and 1-based month; for example, indexes 100 and 1 give
        // February 2000, which getDays turns into 29 days.
        ArrayList<String> cDays = getDays(year + 1900, month + 1);
        if (cDays != null) {
          dayWheel.setData(cDays);
          // Keeps the old day when it still exists, otherwise clamps to the month's last day; for
          // example, day index 30 (the 31st) in February 2000 becomes index 28 (the 29th).
          if (day < cDays.size()) {
            dayWheel.setSelection(day);
          } else {
            dayWheel.setSelection(cDays.size() - 1);
          }
        }
      }

      @Override
      public void onSelecting(int index, String item) {

      }
    });
    monthWheel.setOnSelectListener(new WheelView.OnSelectListener() {
      @Override
      public void onSelected(int selectedIndex, String item) {
        ///这里是选中日期的时候会触发的事件
        int day = dayWheel.getSeletedIndex();
        int year = yearWheel.getSeletedIndex();
        int month = monthWheel.getSeletedIndex();
        ArrayList<String> cDays = getDays(year + 1900, month + 1);
        if (cDays != null) {
          dayWheel.setData(cDays);
          // Unlike the year wheel, a day past the new month's end falls back to the first day, not
          // the last.
          if (day < cDays.size()) {
            dayWheel.setSelection(day);
          } else {
            dayWheel.setSelection(0);
          }
        }
      }

      @Override
      public void onSelecting(int index, String item) {

      }
    });
    (getContentView().findViewById(R.id.cancel)).setOnClickListener(this);
    (getContentView().findViewById(R.id.sure)).setOnClickListener(this);
    // The root view fills the whole popup, so a tap anywhere outside the buttons also dismisses
    // through onClick.
    getContentView().setOnClickListener(this);
    setFocusable(true);
    setBackgroundDrawable(new ColorDrawable());
  }

  /**
   * Builds the day labels for a year and a 1-based month, or returns null when either is -1, and
   * callers then leave the day wheel unchanged.
   */
  private ArrayList<String> getDays(int currentYear, int currentMonth) {

    if (currentYear == -1 || currentMonth == -1) {
      return null;
    }

    ArrayList<String> days = new ArrayList<>();
    Calendar cal = Calendar.getInstance();
    // 先设为1号，避免当天日期超出目标月份天数时跳到下个月
    cal.set(Calendar.DATE, 1);
    cal.set(Calendar.YEAR, currentYear);
    cal.set(Calendar.MONTH, currentMonth - 1);
    // Calendar months are 0-based, hence the minus one above; getActualMaximum then gives that
    // month's length, for example 28 for February 2001.
    int dayCount = cal.getActualMaximum(Calendar.DATE);

    for (int i = 1; i <= dayCount; i++) {
      days.add(i + "日");
    }
    Logger.logDebugTagged("date", currentYear + "  " + currentMonth + "   " + dayCount);

    return days;
  }

  /**
   * Replaces the sure button's listener, so that button no longer dismisses by itself; the
   * caller's listener must close the popup and can read getDate first.
   */
  public BirthdayPopup setSureClickListener(View.OnClickListener listener) {
    getContentView().findViewById(R.id.sure).setOnClickListener(listener);
    return this;
  }

  /**
   * Builds an unpadded year-month-day string from the wheel indexes; for example, indexes 100, 1
   * and 14 give "2000-2-15".
   */
  public String getDate() {
    return (yearWheel.getSeletedIndex() + 1900) + "-" + (monthWheel.getSeletedIndex() + 1) + "-" + (dayWheel.getSeletedIndex() + 1);
  }

  /**
   * Takes a real year and a 1-based month and day and applies the inverse offsets; for example,
   * 1995, 6, 3 selects indexes 95, 5 and 2.
   */
  public void setDate(int year, int month, int day) {
    yearWheel.setSelection(year - 1900);
    monthWheel.setSelection(month - 1);
    dayWheel.setSelection(day - 1);
  }

  /**
   * Fades the root background and slides the main layout down 240dp over 250 ms, then closes the
   * window and runs the optional callback; a call made while an exit is already running is
   * ignored, and its callback never runs.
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
          // At value 0.5 the alpha is 127 and the layout sits 120dp below its place.
          mainLayout.setTranslationY(distance * (1 - value));
        }
      });
      animator.addListener(new AnimatorEndAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          animating = false;
          // Calls PopupWindow's own dismiss, because this class's dismiss would only start this
          // animation again.
          BirthdayPopup.super.dismiss();
          if (runnable != null) runnable.run();
        }
      });
      animator.start();

    }

  }

  /**
   * Shows the popup centred over the activity's content view, then reverses the exit animation
   * over 300 ms: the background alpha goes from 0 to 255 and the main layout rises from 240dp
   * below to its place.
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

  @Override
  public void dismiss() {
    // Routes every dismiss, including the one from onClick, through the animated path.
    dismissWithAnimation(null);
  }

  @Override
  public void onClick(View v) {
    dismiss();
  }

}
