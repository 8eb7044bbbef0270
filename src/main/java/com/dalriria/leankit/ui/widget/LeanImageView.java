/*
 * An ImageView whose background serves as the bubble shape and which can darken its image while
 * pressed. The ShadowDelegate is created on the first setClickShadow call; until then touches go
 * straight to ImageView.
 */
package com.dalriria.leankit.ui.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dalriria.leankit.ui.widget.util.ShadowDelegate;

/** ImageView of the chat rows: a bubble shape behind the image and an optional press shadow. */
public class LeanImageView extends ImageView {
    private ShadowDelegate delegate;

    public LeanImageView(Context context) {
        this(context, null);
    }

    public LeanImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShape(@DrawableRes int shape) {
        setBackgroundResource(shape);
    }

    public void setClickShadow(boolean clickShadow) {
        if (delegate == null) {
            delegate = new ShadowDelegate(this);
        }
        delegate.setClickShadow(clickShadow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (delegate != null) {
            delegate.delegateTouch(event);
        }
        // The delegate only watches the event; the return value still comes from ImageView, so
        // clicks and long presses behave as usual.
        return super.onTouchEvent(event);
    }
}
