package com.norvilia.loveyou.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Releases the images of views that are going away, plays the screen transitions and styles
 * link-like text.
 */
public class ViewRecycler {

    /**
     * Drops the images that the view and its children hold.
     */
    public static void recycle(View view) {
        if (view == null) return;
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }

    public static void recycleView(View view) {
        recycle(view);
    }

    /**
     * The transition played when an activity starts from this one, and when one is left with back.
     */
    public static void recycle(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static void afterStartActivity(Activity activity) {
        recycle(activity);
    }

    public static void recycleOnExit(Activity activity) {
        recycle(activity);
    }

    public static void recycleActivity(Activity activity) {
        recycleOnExit(activity);
    }

    public static void afterBackPressed(Activity activity) {
        recycleOnExit(activity);
    }

    /**
     * Underlines the text, as a link.
     */
    public static void applyStyle(TextView textView) {
        if (textView != null) {
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    public static void applyTo(TextView textView) {
        applyStyle(textView);
    }
}
