/*
 * Small working replacement for the drag-sort list fork (org.github.dragsortlist.dslv, a renamed
 * fork of bauerca's drag-sort-listview with a feature hook), which no registry serves. Written
 * from EditListView's calls: a row is lifted as a floating copy, follows the finger, and on
 * release the DropListener gets the adapter positions it moved from and to. The feature hook is
 * that of the UI kit's FeatureListView, which it extends.
 */
package org.github.dragsortlist.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalriria.uikit.view.FeatureListView;

/**
 * Lifts a row as a floating copy drawn over the list at the finger's height and hides the source
 * row. On release it reports the adapter positions the row moved from and to. Unlike the library,
 * the other rows do not shift aside during a drag, and the list does not scroll when the finger
 * nears an edge.
 */
public class DragSortListView extends FeatureListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private boolean dragEnabled = true;
    private View floatView;
    private View srcView;
    private int srcPosition = -1;
    private int floatTop;
    private int touchOffset;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        this.floatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Lifts the row at list position position; deltaY is the finger's offset from its top.
     */
    public boolean startDrag(int position, int deltaY) {
        if (!dragEnabled || floatViewManager == null || floatView != null) {
            return false;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null) {
            return false;
        }
        View view = floatViewManager.onCreateFloatView(position);
        if (view == null) {
            return false;
        }
        view.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
        view.layout(0, 0, child.getWidth(), child.getHeight());
        floatView = view;
        srcView = child;
        srcPosition = position;
        touchOffset = deltaY;
        floatTop = child.getTop();
        child.setVisibility(INVISIBLE);
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return floatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                floatTop = (int) ev.getY() - touchOffset;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drop((int) ev.getX(), floatTop + floatView.getHeight() / 2);
                break;
            default:
                break;
        }
        return true;
    }

    private void drop(int x, int y) {
        int headers = getHeaderViewsCount();
        int rows = getCount() - headers - getFooterViewsCount();
        int target = pointToPosition(x, Math.max(0, Math.min(y, getHeight() - 1)));
        if (target == INVALID_POSITION) {
            target = y < 0 ? headers : headers + rows - 1;
        }
        target = Math.max(headers, Math.min(target, headers + rows - 1));
        int from = srcPosition - headers;
        stopDrag();
        if (dropListener != null) {
            dropListener.drop(from, target - headers);
        }
    }

    private void stopDrag() {
        if (srcView != null) {
            srcView.setVisibility(VISIBLE);
        }
        if (floatViewManager != null && floatView != null) {
            floatViewManager.onDestroyFloatView(floatView);
        }
        floatView = null;
        srcView = null;
        srcPosition = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            int save = canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
