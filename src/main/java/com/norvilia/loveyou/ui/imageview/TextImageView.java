/*
 * Draws the image as usual. When a text is set, it then centres that text over the image in white
 * at half the shorter side. The size is worked out on each draw, so it follows the view's size.
 */
package com.norvilia.loveyou.ui.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image (e.g. a selection badge) with a short text drawn in its centre; null text draws none.
 */
public class TextImageView extends ImageView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null skips the text. setText redraws at once.
     */
    private String text;

    public TextImageView(Context context) {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            // For example, a 48x40 view gets 20 px text.
            textPaint.setTextSize(Math.min(getWidth(), getHeight()) * 0.5f);
            // Ascent is negative and descent positive. Subtracting half their sum lowers the
            // baseline so the glyphs, not the baseline, sit at the vertical centre.
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        }
    }
}
