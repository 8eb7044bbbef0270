/*
 * A refresh-and-load list view that keeps a reference to an attached GroupMenuAdapter, lets that
 * adapter close open item menus on each touch event and swallows the event when a menu was closed,
 * and destroys the adapter when the view leaves the window.
 */
package com.norvilia.loveyou.module.home.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.norvilia.loveyou.ui.listview.RefreshLoadListView;

public class GroupMenuListView extends RefreshLoadListView {

    /**
     * Set only when setAdapter receives a GroupMenuAdapter; any other adapter leaves the previous
     * value in place.
     */
    private GroupMenuAdapter menuAdapter;

    public GroupMenuListView(Context context) {
        super(context);
    }

    public GroupMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // pointToPosition returns ListView.INVALID_POSITION (-1) when the point is not over an
        // item, and that value is passed on to the adapter unchanged.
        int position = this.pointToPosition((int)ev.getX(), (int)ev.getY());

        // Returning false drops the event, so neither the list nor its rows see a touch that
        // closed a menu.
        if (menuAdapter.closeOpenMenus(position)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        menuAdapter.destroy();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof GroupMenuAdapter) {
            menuAdapter = (GroupMenuAdapter) adapter;
        }
        super.setAdapter(adapter);
    }
}
