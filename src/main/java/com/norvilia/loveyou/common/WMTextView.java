/*
 * TextView that applies the session font, adds emoji spans to text passed to setText, and can show
 * a pressed shadow. When clickShadow is set, a down event sets the pressed flag and registers a
 * pre-draw listener. On each frame the listener adds or clears a colour filter on the background
 * and text paint, and it removes itself once up or cancel clears the flag. It also ends the press
 * itself when the superclass does not consume the down event.
 */
package com.norvilia.loveyou.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dalriria.config.Logger;
import com.dalriria.emoji.EmojiUtils;
import com.norvilia.loveyou.R;

public class WMTextView extends TextView {

    /**
     * Overlay colour for the pressed shadow, ARGB (40, 0, 0, 0) by default; setClickColor replaces
     * it.
     */
    int clickColor;
    boolean clickShadow;
    /**
     * Filter now on the background and text paint; null means no shadow, which updatePressedState
     * and setClickColor both test.
     */
    ColorFilter drawColorFilter;
    boolean pressed;

    public WMTextView(Context context) {
        this(context, null);
    }

    public WMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.clickShadow = false;
        this.pressed = false;
        this.clickColor = Color.argb(40, 0, 0, 0);
        initAttributes(attrs);
    }

    public WMTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.clickShadow = false;
        this.pressed = false;
        this.clickColor = Color.argb(40, 0, 0, 0);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.wmview);
            this.clickShadow = typedArray.getBoolean(R.styleable.wmview_clickShadow, false);
            typedArray.recycle();
        }
        FontUtils.applyFont(this);
    }

    /**
     * With no background the filter is left alone but the view is still invalidated. A filter that
     * already exists is kept while pressed, and any other state clears it.
     */
    public void updatePressedState(boolean pressedState) {
        Drawable background = getBackground();
        if (background != null) {
            background.setCallback(null);
            if (this.clickShadow && pressedState) {
                if (getDrawColorFilter() == null)
                    setDrawColorFilter(new PorterDuffColorFilter(this.clickColor, PorterDuff.Mode.SRC_ATOP));
            } else {
                setDrawColorFilter(null);
            }
        }
        invalidate();
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (this.clickShadow) {
            // Masks out the pointer index: 0 is down, 1 is up and 3 is cancel; other actions
            // change nothing here.
            switch (event.getAction() & 0xFF) {
                default:
                    break;
                case 0:
                    this.pressed = true;
                    // keep updating the shadow on each frame until the press ends
                    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            WMTextView.this.updatePressedState(WMTextView.this.pressed);
                            if (!WMTextView.this.pressed)
                                WMTextView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                    invalidate();
                    break;
                // Clearing the flag lets the next pre-draw pass remove the filter and unregister
                // the listener.
                case 1:
                case 3:
                    this.pressed = false;
                    invalidate();
                    break;
            }
        }
        // The superclass result decides both the return value and whether the press is ended early
        // below.
        boolean handled = super.dispatchTouchEvent(event);
        if (!handled && this.clickShadow && (event.getAction() & 0xFF) == 0) {
            // No up or cancel follows an unconsumed down, so end the press here.
            this.pressed = false;
            invalidate();
        }
        return handled;
    }

    public ColorFilter getDrawColorFilter() {
        return this.drawColorFilter;
    }

    protected void onDraw(Canvas canvas) {
        Logger.logDebugTagged("WMTextView", "onDraw");
        super.onDraw(canvas);
    }

    /**
     * Swaps the live filter only while a shadow is showing; otherwise the new colour applies at
     * the next press.
     */
    public void setClickColor(int color) {
        this.clickColor = color;
        if (getDrawColorFilter() != null)
            setDrawColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Filters background and text paint together so the whole view darkens; null clears both.
     */
    public void setDrawColorFilter(ColorFilter colorFilter) {
        this.drawColorFilter = colorFilter;
        Drawable background = getBackground();
        if (background != null)
            background.setColorFilter(colorFilter);
        if (getPaint() != null)
            getPaint().setColorFilter(colorFilter);
    }

    /**
     * The one-argument setText overload routes here too, so all text set this way gets emoji
     * spans.
     */
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(EmojiUtils.addEmojiSpans(text,this), type);
    }
}
