/*
 * Stand-in for materialprogressbar's MaterialProgressBar. The served AAR (1.4.2) reads its
 * attributes through appcompat's TintTypedArray, and appcompat is not in this build; this is the
 * platform ProgressBar, which already takes the tint calls the app makes.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        super(context);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
