package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvilia.loveyou.R;

import java.util.ArrayList;

/**
 * Vertical picker of strings: five rows shown, the middle one selected. A drag scrolls the rows
 * and the nearest row is selected on release.
 */
public class WheelView extends View {

    private static final int VISIBLE_ROWS = 5;

    public interface OnSelectListener {
        void onSelected(int selectedIndex, String item);

        void onSelecting(int index, String item);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> data = new ArrayList<>();
    private int selectedIndex;
    private float offset;
    private float lastY;
    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.ui_wheel_text_size));
    }

    public void setData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        if (selectedIndex >= this.data.size()) {
            selectedIndex = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    public void setSelection(int index) {
        if (index >= 0 && index < data.size()) {
            selectedIndex = index;
            offset = 0;
            invalidate();
        }
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private float rowHeight() {
        return Math.max(getHeight() / (float) VISIBLE_ROWS, 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int rows = (int) (offset / rowHeight());
                if (rows != 0) {
                    int index = Math.max(0, Math.min(data.size() - 1, selectedIndex - rows));
                    offset -= (selectedIndex - index) * rowHeight();
                    if (index == selectedIndex) {
                        offset = 0;
                    }
                    selectedIndex = index;
                    if (onSelectListener != null && !data.isEmpty()) {
                        onSelectListener.onSelecting(selectedIndex, data.get(selectedIndex));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(offset) > rowHeight() / 2) {
                    int index = Math.max(0, Math.min(data.size() - 1, selectedIndex - (int) Math.signum(offset)));
                    selectedIndex = index;
                }
                offset = 0;
                invalidate();
                if (onSelectListener != null && !data.isEmpty()) {
                    onSelectListener.onSelected(selectedIndex, data.get(selectedIndex));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centerY = getHeight() / 2f + offset;
        float textOffset = -(paint.descent() + paint.ascent()) / 2f;
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = selectedIndex + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(getResources().getColor(i == 0 ? R.color.ui_wheel_selected : R.color.ui_wheel_normal));
            canvas.drawText(data.get(index), getWidth() / 2f, centerY + i * row + textOffset, paint);
        }
    }
}
