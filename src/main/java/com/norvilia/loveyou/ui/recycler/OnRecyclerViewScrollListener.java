/*
 * Scroll listener that records the first and last visible item positions on each onScrolled call
 * and, on each scroll-state change, calls the onReachBottom and onReachTop hooks, which by default
 * only log. onScrolled works out the layout manager type once, caches it, and reads positions in
 * the way that type needs. onScrollStateChanged then uses the positions stored by the most recent
 * onScrolled. Both positions start at 0, so a state change before any scroll already counts as the
 * top. Only LinearLayoutManager, its subclasses and StaggeredGridLayoutManager are accepted; any
 * other layout manager throws on the first scroll.
 */
package com.norvilia.loveyou.ui.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.dalriria.config.Logger;

public class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Protected and only filled when still null, so a subclass that presets it skips detection.
     */
    protected LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * Span-sized buffers are allocated on first use and then reused by every later staggered
     * scroll.
     */
    private int[] lastPositions;

    private int[] firstPositions;

    private int firstVisiblePosition;

    private int lastVisiblePosition;

    private int scrollState;

    private String tag;

    /**
     * Largest entry across spans; {7, 9, 8} gives 9.
     */
    private int maxOfLastPositions(int[] elements) {
        int max = elements[0];
        for (int i : elements) {
            max = i > max ? i : max;
        }
        return max;
    }

    /**
     * Takes the maximum, so the top is reported only when no span shows a first position above 0;
     * {0, 3} gives 3.
     */
    private int maxOfFirstPositions(int[] elements) {
        int max = elements[0];
        for (int i : elements) {
            max = i > max ? i : max;
        }
        return max;
    }

    public void onReachTop() {
        Logger.logDebugTagged(tag, "is onTop");
    }

    public void onReachBottom() {
        Logger.logDebugTagged(tag, "is onBottom");
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // Bottom needs at least one child, an idle state and the last visible index at the end;
        // with 20 items a last index of 19 fires, 18 does not.
        if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition >= totalItemCount - 1)) {
            onReachBottom();
        }

        Logger.logDebugTagged(tag, "lastVisibleItemPosition:" + lastVisiblePosition + ",firstVisibleItemPosition=" + firstVisiblePosition);

        // Not limited to the idle state, so this fires on every state change, drag start included,
        // while the first item counts as visible.
        if (firstVisiblePosition == 0) {
            onReachTop();
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManagerType == null) {
            // GridLayoutManager extends LinearLayoutManager, so it is detected as LINEAR here.
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                // The top needs item 0 fully on screen, while the bottom counts an item that is
                // only partly shown.
                firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            // Reached only when layoutManagerType was set to GRID beforehand, since detection
            // never picks it.
            case GRID:
                firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                if (firstPositions == null) {
                    firstPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                }
                ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstPositions);
                firstVisiblePosition = maxOfFirstPositions(firstPositions);

                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisiblePosition = maxOfLastPositions(lastPositions);
                break;
        }


    }

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

}
