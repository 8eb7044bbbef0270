/*
 * Tints a view with translucent black while a touch is down, and clears the tint on release or
 * cancel. Image views are tinted through their color filter, which covers the picture; other views
 * through their background drawable. Only down, up and cancel are acted on, so sliding the finger
 * off the view keeps the tint until release.
 */
package com.dalriria.leankit.ui.widget.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** Darkens a view while a finger is down on it (when click shadow is on). */
public class ShadowDelegate {
    /**
     * Alpha 0x40 out of 0xFF, about 25% black.
     */
    private static final int SHADOW = Color.argb(0x40, 0, 0, 0);
    private final View view;
    private boolean clickShadow;

    public ShadowDelegate(View view) {
        this.view = view;
    }

    public void setClickShadow(boolean clickShadow) {
        this.clickShadow = clickShadow;
        // Turning the shadow off clears any tint left from a press in progress.
        if (!clickShadow) shade(false);
    }

    public void delegateTouch(MotionEvent event) {
        if (!clickShadow) return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                shade(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                shade(false);
                break;
            default:
                break;
        }
    }

    private void shade(boolean on) {
        if (view instanceof ImageView) {
            if (on) ((ImageView) view).setColorFilter(SHADOW, PorterDuff.Mode.SRC_ATOP);
            else ((ImageView) view).clearColorFilter();
        } else {
            Drawable bg = view.getBackground();
            if (bg != null) {
                if (on) bg.setColorFilter(SHADOW, PorterDuff.Mode.SRC_ATOP);
                else bg.clearColorFilter();
            }
        }
        // Redraws so the tint change shows at once.
        view.invalidate();
    }
}
