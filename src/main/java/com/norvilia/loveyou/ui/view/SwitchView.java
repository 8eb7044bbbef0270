package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norvilia.loveyou.R;

/**
 * On/off switch. A tap only asks the listener (onSwitchOn when off, onSwitchOff when on); the
 * owner sets the new state with setOpened once the change has been made.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void onSwitchOn(View view);

        void onSwitchOff(View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (opened) {
                    listener.onSwitchOff(SwitchView.this);
                } else {
                    listener.onSwitchOn(SwitchView.this);
                }
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = h / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(getResources().getColor(opened ? R.color.ui_switch_on : R.color.ui_switch_off));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.ui_switch_thumb));
        float cx = opened ? track.right - radius : track.left + radius;
        canvas.drawCircle(cx, track.centerY(), radius * 0.85f, paint);
    }
}
