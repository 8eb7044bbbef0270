/*
 * Helpers for converting dp to pixels and for setting a view's margins.
 */
package com.dalriria.leankit.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Utils {
    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: dp 3 at density 1.5 gives 4.5 + 0.5
     * = 5.0, so 5.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Does nothing when the params carry no margins, for example null params.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
