package com.norvilia.loveyou.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.dalriria.emoji.EmojiUtils;
import com.norvilia.loveyou.R;

/**
 * EditText whose text, whether set or typed, passes through EmojiUtils.addEmojiSpans.
 */
public class WMEditText extends EditText {
    boolean replacing;

    public WMEditText(Context paramContext) {
        this(paramContext, null);
    }

    public WMEditText(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.replacing = false;
        initAttributes(paramContext, paramAttributeSet, 0);
    }

    public WMEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.replacing = false;
        initAttributes(paramContext, paramAttributeSet, paramInt);
    }

    private void initAttributes(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        int i = 0;
        if (paramAttributeSet != null) {
            // Reads attributes with the caller's defStyleAttr. Index 0 is the hint text size in
            // pixels, where 0 means unset.
            TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.wmedittext, paramInt, 0);
            i = localTypedArray.getDimensionPixelSize(0, 0);
            localTypedArray.recycle();
        }
        if (i != 0)
            setHintSize(paramContext, i);
        FontUtils.applyFont(this);
    }

    /**
     * Sizes only the hint. Pixels are converted back with scaledDensity and rounded, e.g. 42 px at
     * 3.0 gives (int)(14 + 0.5) = 14. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers the
     * whole hint.
     */
    private void setHintSize(Context paramContext, int paramInt) {
        if (getHint() == null)
            return;
        float f = paramContext.getResources().getDisplayMetrics().scaledDensity;
        SpannableString localSpannableString = new SpannableString(getHint());
        AbsoluteSizeSpan localAbsoluteSizeSpan = new AbsoluteSizeSpan((int) (paramInt / f + 0.5F), true);
        localSpannableString.setSpan(localAbsoluteSizeSpan, 0, localSpannableString.length(), 33);
        setHint(new SpannedString(localSpannableString));
    }

    /**
     * Does nothing unless the range is non-empty and lies within the current text, so a pure
     * insertion at one index is never accepted.
     */
    public void replaceText(int paramInt1, int paramInt2, CharSequence paramCharSequence) {
        if ((paramCharSequence != null) && (getText() != null) && (paramInt1 < paramInt2) && (paramInt1 >= 0) && (paramInt2 <= length()))
            getText().replace(paramInt1, paramInt2, EmojiUtils.addEmojiSpans(paramCharSequence,this));
    }

    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
    }

    /**
     * Only inserted text that contains emoji is rewritten. Deletions (lengthAfter 0) and ranges
     * past the end of the text are ignored.
     */
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // the replacement itself triggers another call, which only resets the flag
        if ((this.replacing) || (lengthAfter < 1) || (start + lengthAfter > text.length())) {
            this.replacing = false;
            return;
        }

        CharSequence localCharSequence = text.subSequence(start, start + lengthAfter);
        if (EmojiUtils.containsEmoji(localCharSequence)) {
            // Set before the replacement so that the nested callback is absorbed instead of being
            // processed again.
            this.replacing = true;
            replaceText(start, start + lengthAfter, localCharSequence);
        }
    }

    public void setText(CharSequence paramCharSequence, TextView.BufferType paramBufferType) {
        super.setText(EmojiUtils.addEmojiSpans(paramCharSequence,this), paramBufferType);
    }
}
