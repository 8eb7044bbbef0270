/*
 * Draws a dashed vertical line down the view's left edge, from the top to the view's height, in a
 * color and dash length read from the verticaldashview attributes.
 */
package com.norvilia.loveyou.module.pinTuCamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.norvilia.loveyou.R;

public class VerticalDashView extends View {

    private Paint paint;
    private int lineColor;
    private float dashLength;

    public VerticalDashView(Context context) {
        super(context);
        init(context, null);
    }

    public VerticalDashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerticalDashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Without attrs neither field is read, so both stay 0.
        if(null != attrs){
            TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.verticaldashview, defStyleAttr, 0);
            if(null != a){
                // index 0: line color, index 1: dash length
                lineColor = a.getColor(R.styleable.verticaldashview_vd_color, Color.BLACK);
                // Defaults to 4 when the attribute is absent; getDimension returns pixels.
                dashLength = a.getDimension(R.styleable.verticaldashview_vd_dash_length, 4);
                a.recycle();
            }
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //定义画笔
        paint.setStyle(Paint.Style.STROKE);   //设置画笔为空心
        paint.setColor(lineColor);  //设置画笔颜色
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
        paint.setStrokeWidth(10f);      //设置线宽
        // Equal on and off intervals with phase 1: for a dash length of 4, each 8 pixel period is
        // 4 drawn and 4 blank, shifted by 1 pixel.
        PathEffect effects = new DashPathEffect(new float[]{dashLength,dashLength},1);  //设置虚线
        paint.setPathEffect(effects);  // 设置为虚线
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 10 pixel stroke is centred on x = 0, so only the right 5 pixels fall inside the
        // view.
        canvas.drawLine(
                0,
                0,
                0,
                this.getHeight(),
                paint
                );  //画线
    }
}
