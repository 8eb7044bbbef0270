/*
 * Draws a stretchy blob between an anchor point and a touch point: a circle at each end, joined by
 * a band whose sides are quadratic curves through a shared control point. The circles' radius
 * shrinks as the two points move apart, and once it drops below 7 only the clear colour is drawn.
 * The shape is drawn only while tipVisible is true and anchorView is set. The coordinates are
 * package-visible fields read on each draw.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvilia.loveyou.R;

public class DragTipView extends FrameLayout {

    /**
     * Bubble image added in init and left invisible.
     */
    ImageView tipImage;
    private Paint paint;
    private Path path;

    /**
     * Current drag point, which is the far end of the band.
     */
    float touchX = 0;
    float touchY = 0;

    /**
     * Control point shared by both side curves of the band.
     */
    float controlX = 0;
    float controlY = 0;

    /**
     * Fixed end of the band, defaulting to (500, 100).
     */
    float anchorX = 500;
    float anchorY = 100;

    float lastX = 0;
    float lastY = 0;

    float radius = 20;
    /**
     * Set on each draw when the radius falls below 7, which hides the shape.
     */
    boolean belowThreshold;

    View anchorView;
    boolean tipVisible;

    public DragTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // A background, even a transparent one, makes the FrameLayout call onDraw.
        setBackgroundColor(Color.TRANSPARENT);
        path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xffed5068);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipImage = new ImageView(getContext());
        tipImage.setLayoutParams(params);
        tipImage.setImageResource(R.drawable.tips_bubble);
        tipImage.setVisibility(View.INVISIBLE);
        addView(tipImage);
    }

    private void updatePath(){

        // The radius is 20 minus a fifteenth of the anchor-to-touch distance: a distance of 150
        // gives 10, and beyond 195 the radius drops below 7.
        radius= -(float) Math.sqrt(Math.pow(touchY-anchorY, 2)+Math.pow(touchX-anchorX, 2))/15 + 20;

        if(radius < 7){
            belowThreshold = true;
        } else {
            belowThreshold = false;
        }

        float x1,y1,x2,y2,x3,y3,x4,y4;
        // Each corner is offset by radius at right angles to the anchor-touch line. Example:
        // anchor (500, 100), touch (590, 220), radius 10. atan(120 / 90) has sine 0.8 and cosine
        // 0.6, so the offset is (8, 6), giving (492, 106), (582, 226), (598, 214) and (508, 94).
        // When touchX equals anchorX but touchY does not, the division gives infinity and the
        // offset is purely horizontal.
        x1 = anchorX-(float) (radius*Math.sin(Math.atan((touchY-anchorY)/(touchX-anchorX))));
        y1 = anchorY+(float) (radius*Math.cos(Math.atan((touchY-anchorY)/(touchX-anchorX))));
        x2 = touchX-(float) (radius*Math.sin(Math.atan((touchY-anchorY)/(touchX-anchorX))));
        y2 = touchY+(float) (radius*Math.cos(Math.atan((touchY-anchorY)/(touchX-anchorX))));
        x3 = touchX+(float) (radius*Math.sin(Math.atan((touchY-anchorY)/(touchX-anchorX))));
        y3 = touchY-(float) (radius*Math.cos(Math.atan((touchY-anchorY)/(touchX-anchorX))));
        x4 = anchorX+(float) (radius*Math.sin(Math.atan((touchY-anchorY)/(touchX-anchorX))));
        y4 = anchorY-(float) (radius*Math.cos(Math.atan((touchY-anchorY)/(touchX-anchorX))));

        path.reset();
        // The path runs up one side as a curve, crosses the touch end, returns along the other
        // curve, and closes across the anchor end.
        path.moveTo(x1,y1);
        path.quadTo(controlX,controlY,x2,y2);
        path.lineTo(x3,y3);
        path.quadTo(controlX,controlY,x4,y4);
        path.lineTo(x1,y1);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        updatePath();
        // Drawn only when the band is not over-stretched, the tip is visible and an anchor view is
        // set.
        if (!belowThreshold && tipVisible && anchorView != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
            canvas.drawPath(path, paint);
            canvas.drawCircle(anchorX, anchorY, radius, paint);
            canvas.drawCircle(touchX, touchY, radius, paint);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
        }
        super.onDraw(canvas);
    }

    public void setColor(int color){
        // There is no invalidate here, so the new colour shows on the next draw.
        paint.setColor(color);
    }

}
