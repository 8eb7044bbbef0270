/*
 * Keeps the screen size and density in static fields filled by init, and converts dp to pixels
 * with that density.
 */
package com.norvilia.loveyou.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion. The size is read once by {@link #init(Context)} at start.
 */
public class ScreenUtils {

    public static int screenWidth;
    public static int screenHeight;
    /**
     * density starts at 1, so a conversion made before init returns the dp value rounded: 10.4 dp
     * gives 10.
     */
    private static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, and 27.5 + 0.5 gives 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }
}
