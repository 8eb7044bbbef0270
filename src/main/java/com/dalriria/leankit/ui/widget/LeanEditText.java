/*
 * EditText that can forward its touch events to a ShadowDelegate, which is created on the first
 * setClickShadow call, while keeping the platform's own touch handling and return value.
 */
package com.dalriria.leankit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dalriria.leankit.ui.widget.util.ShadowDelegate;

public class LeanEditText extends EditText {
    /**
     * Stays null until setClickShadow runs, so until then touches skip the delegate entirely.
     */
    ShadowDelegate delegate;

    public LeanEditText(Context context) {
        this(context, null);
    }

    public LeanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(delegate != null) {
            // The delegate sees each event before super handles it, but the returned result always
            // comes from super.
            delegate.delegateTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public void setClickShadow(boolean clickShadow) {
        if(delegate == null) {
            delegate = new ShadowDelegate(this);
        }
        delegate.setClickShadow(clickShadow);
    }
}
