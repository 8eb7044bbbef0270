/*
 * Draws white-by-default straight lines across its whole area, with color, stroke width and both
 * line counts taken from attributes. Vertical lines are spaced evenly inside each half of the
 * width around a center line, and horizontal lines are spaced evenly over the full height.
 */
package com.norvilia.loveyou.module.pinTuCamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.norvilia.loveyou.R;

public class GridLineView extends View {
    private Paint paint;
    private float lineWidth;
    private int lineColor;
    private int verticalLineCount;
    private int horizontalLineCount;

    public GridLineView(Context ctx) {
        super(ctx);
        init(ctx, null);
    }

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GridLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        init(context, attrs, 0);
    }

    /**
     * The defaults are white, width 3, one vertical line and two horizontal lines; attribute
     * values replace them only when attrs are given.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        lineColor = Color.WHITE;
        lineWidth = 3;
        verticalLineCount = 1;
        horizontalLineCount = 2;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.gridlineview, defStyleAttr, 0);
            if( array != null ){
                lineColor            = array.getColor(R.styleable.gridlineview_gl_line_color, Color.WHITE);
                // getDimension converts the attribute to pixels; the fallback of 3 is already in
                // pixels.
                lineWidth            = array.getDimension(R.styleable.gridlineview_gl_line_width, 3);
                verticalLineCount    = array.getInteger(R.styleable.gridlineview_gl_vertical_line_count, 1);
                horizontalLineCount  = array.getInteger(R.styleable.gridlineview_gl_horizontal_line_count, 2);
                array.recycle();
            }
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        paint.setStrokeWidth(lineWidth);
    }

    private void drawVerticalLines(Canvas canvas) {
        // For each i there is one line at i/(n+1) of the left half, the center line, and one line
        // at the same fraction into the right half. With width 900 and one vertical line, the
        // lines fall at 225, 450 and 675.
        int middle = getWidth() / 2;
        for( int i = 1; i <= verticalLineCount; i++ ) {

            int offset = (int) (i / (((float) verticalLineCount) + 1) * middle);
            canvas.drawLine(offset, 0, offset, getHeight(), paint);

            canvas.drawLine(middle, 0, middle, getHeight(), paint);

            offset = (int) ((i / (((float) verticalLineCount) + 1) * middle) + middle);
            canvas.drawLine(offset, 0, offset, getHeight(), paint);
        }
    }

    private void drawHorizontalLines(Canvas canvas) {
        for( int i = 1; i <= horizontalLineCount; i++ ) {
            // Lines fall at i/(n+1) of the height, so the edges get none; height 900 with two
            // lines gives 300 and 600.
            int offset = (int) ((i / (((float) horizontalLineCount) + 1) * getHeight()));
            canvas.drawLine(0, offset, getWidth(), offset, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawVerticalLines(canvas);
        drawHorizontalLines(canvas);
    }
}
