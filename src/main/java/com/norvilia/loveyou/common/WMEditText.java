/*
 * EditText that applies the session font, can resize its hint from the hintTextSize attribute, and
 * adds emoji spans to text given to setText as well as to typed or pasted text. onTextChanged
 * finds an inserted range that contains emoji and replaces it with a spanned copy. The replacing
 * flag makes the change event caused by that replacement return at once.
 */
package com.norvilia.loveyou.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.dalriria.emoji.EmojiUtils;
import com.norvilia.loveyou.R;

public class WMEditText extends EditText {
    /**
     * True between an emoji replacement and the onTextChanged call it triggers; that call clears
     * it and returns.
     */
    boolean replacing;

    public WMEditText(Context context) {
        this(context, null);
    }

    public WMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.replacing = false;
        initAttributes(context, attrs, 0);
    }

    public WMEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.replacing = false;
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        int i = 0;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.wmedittext, defStyleAttr, 0);
            i = typedArray.getDimensionPixelSize(R.styleable.wmedittext_hintTextSize, 0);
            typedArray.recycle();
        }
        // Zero means no attributes were given or hintTextSize was absent, so the hint keeps the
        // normal text size.
        if (i != 0)
            setHintSize(context, i);
        FontUtils.applyFont(this);
    }

    private void setHintSize(Context context, int sizePx) {
        // With no hint there is nothing to resize, so this must run after the hint is set.
        if (getHint() == null)
            return;
        // Converts pixels using scaledDensity and rounds half up. For example, 48 px at
        // scaledDensity 3.0 gives (int)(16.0 + 0.5) = 16, which the span receives with its dip
        // flag set.
        float f = context.getResources().getDisplayMetrics().scaledDensity;
        SpannableString spannableHint = new SpannableString(getHint());
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (sizePx / f + 0.5F), true);
        // The span covers the whole hint, so every character gets the new size.
        spannableHint.setSpan(sizeSpan, 0, spannableHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(new SpannedString(spannableHint));
    }

    public void replaceText(int start, int end, CharSequence text) {
        // Skips null text, empty or reversed ranges and ranges outside the current text, so a bad
        // range changes nothing.
        if ((text != null) && (getText() != null) && (start < end) && (start >= 0) && (end <= length()))
            getText().replace(start, end, EmojiUtils.addEmojiSpans(text,this));
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // the replacement itself triggers another call, which only resets the flag
        if ((this.replacing) || (lengthAfter < 1) || (start + lengthAfter > text.length())) {
            this.replacing = false;
            return;
        }

        // For example, pasting two characters at position 3 gives lengthAfter 2, so inserted holds
        // the characters at indexes 3 and 4.
        CharSequence inserted = text.subSequence(start, start + lengthAfter);
        if (EmojiUtils.containsEmoji(inserted)) {
            this.replacing = true;
            replaceText(start, start + lengthAfter, inserted);
        }
    }

    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(EmojiUtils.addEmojiSpans(text,this), type);
    }
}
