/*
 * Part of the small working replacement for the drag-sort list fork (see DragSortListView):
 * starts drags from a row's drag handle and makes the floating copy of the row.
 */
package org.github.dragsortlist.dslv;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Feeds list touches to a GestureDetector, lifts a row when a press lands on its visible drag
 * handle, and draws that row into a bitmap for the floating copy; unlike the library, the remove
 * mode passed to the constructor is ignored.
 */
public class DragSortController implements DragSortListView.FloatViewManager, View.OnTouchListener,
        GestureDetector.OnGestureListener {

    /**
     * Drag starts when a touch goes down on the handle.
     */
    public static final int ON_DOWN = 0;

    private final DragSortListView listView;
    private final int dragHandleId;
    private final GestureDetector detector;
    private int dragInitMode;
    private boolean sortEnabled = true;
    private int backgroundColor;
    private Bitmap floatBitmap;

    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode) {
        this.listView = listView;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
        this.detector = new GestureDetector(listView.getContext(), this);
    }

    public void setRemoveEnabled(boolean enabled) {
        // rows are never removed by swiping here
    }

    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getDragInitMode() {
        return dragInitMode;
    }

    public void setDragInitMode(int mode) {
        this.dragInitMode = mode;
    }

    /**
     * List position of the row whose drag handle is under the touch, or -1.
     */
    public int startDragPosition(MotionEvent ev) {
        return viewIdHitPosition(ev, dragHandleId);
    }

    /**
     * List position of the row whose view id is under the touch, or -1.
     */
    public int viewIdHitPosition(MotionEvent ev, int id) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = listView.pointToPosition(x, y);
        int headers = listView.getHeaderViewsCount();
        int rows = listView.getCount() - headers - listView.getFooterViewsCount();
        if (position == AdapterView.INVALID_POSITION || position < headers || position >= headers + rows) {
            return -1;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View target = row == null ? null : row.findViewById(id);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return -1;
        }
        int left = row.getLeft();
        int top = row.getTop();
        for (View v = target; v != row && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        boolean hit = x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight();
        return hit ? position : -1;
    }

    /**
     * Lifts the row at list position position under the touch ev.
     */
    public boolean startDrag(int position, MotionEvent ev) {
        if (!sortEnabled) {
            return false;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        return listView.startDrag(position, (int) ev.getY() - row.getTop());
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        detector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (dragInitMode == ON_DOWN && sortEnabled) {
            int position = startDragPosition(e);
            if (position != -1) {
                startDrag(position, e);
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Only ON_DOWN starts a drag here; in the library onScroll and onLongPress also start drags
     * for its other init modes, but here they do nothing.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new android.graphics.Canvas(floatBitmap));
        ImageView view = new ImageView(listView.getContext());
        view.setBackgroundColor(backgroundColor);
        view.setImageBitmap(floatBitmap);
        return view;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
    }
}
