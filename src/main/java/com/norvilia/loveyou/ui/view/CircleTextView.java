/*
 * Text view drawn over a filled circle, with an optional ring, and measured as a square. The text
 * size follows the diameter. setImageText shows only the first character and picks the fill from a
 * five-colour palette by the text's hash, unless a colour was set with setBgColor.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.common.WMTextView;

public class CircleTextView extends WMTextView {

    /**
     * Palette for setImageText, indexed by the absolute hash of the text modulo the palette
     * length.
     */
    int[] colors = new int[]{Color.rgb(127, 198, 234), Color.rgb(249, 140, 140), Color.rgb(124, 207, 164), Color.rgb(172, 158, 227), Color.rgb(249, 181, 111)};

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();

    private int borderColor = Color.rgb(35, 155, 235);
    private int borderWidth = 0;

    /**
     * -1 marks that no colour has been set, which lets setImageText pick from the palette.
     */
    private int bgColor = -1;

    private int diameter;

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.rgb(127, 198, 234));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawn before super.onDraw so the text lies on top of the fill.
        canvas.drawCircle(diameter /2, diameter /2, diameter /2, fillPaint);

        Logger.logDebugTagged("onDraw", getTextSize() + "");
        // Text size scales with the circle: a diameter of 120 with no border gives 120 / 8 + 4 =
        // 19.
        if(getTextSize() != (diameter - borderWidth)/8 + 4){
            setTextSize((diameter - borderWidth)/8 + 4);
        }

        if (borderWidth > 0) {
            // The stroke is centred on the path, so a radius of (diameter - borderWidth) / 2 keeps
            // the ring's outer edge at diameter / 2.
            canvas.drawCircle(diameter /2, diameter /2, (diameter  - borderWidth) / 2f, strokePaint);
        }


        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The diameter comes from the measured width, and the view is forced square.
        diameter = Math.max(getMeasuredWidth(), getMeasuredWidth());
        setMeasuredDimension(diameter, diameter);
    }

    public void setBgColor(int color) {
        this.bgColor = color;
        fillPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        strokePaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setImageText(String text) {
        if (bgColor == -1) {
            // Example: a hash of 7 picks 7 % 5 = 2, the third colour. Once setBgColor has been
            // called, this choice is skipped.
            fillPaint.setColor(colors[Math.abs(text.hashCode()) % colors.length]);
        }

        // Text must be non-empty, because charAt(0) throws on an empty string.
        super.setText(String.valueOf(text.charAt(0)));
    }
}
