/*
 * Turns vertical drags on a BaseListView into header or footer pulls by resizing the two views it
 * adds to the list. attach must run first: it adds both views at height zero, and until it runs
 * onTouchEvent lets every event pass. onTouchEvent scales each finger move by pullRatio and hands
 * it to onMove, which starts, grows or shrinks a pull; on up or cancel, onRelease chooses between
 * refresh or load and closing. The state field is shared with stopRefresh and stopLoadMore, which
 * end a standing pull from outside. A true result means the list must not get the event.
 */
package com.dalriria.uikit.feature.features.pullrefresh;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.dalriria.uikit.feature.base.BaseListView;
import com.dalriria.uikit.feature.features.pullrefresh.builders.PullModeBuilder;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullListener;

/**
 * Pull state machine of a list. Dragging down while the list shows its top grows the header
 * ("up pull"); dragging up while it shows its bottom grows the footer ("down pull"). A release
 * past the level height starts a refresh (header) or a load (footer) and reports it to the
 * PullListener; the header or footer then stands at its level height until stopRefresh() or
 * stopLoadMore(). A shorter pull springs back.
 */
public class RefreshController {

    /**
     * A single state covers both ends, so header and footer are never active at the same time.
     */
    private static final int IDLE = 0;
    private static final int UP_PULLING = 1;
    private static final int UP_REFRESHING = 2;
    private static final int DOWN_PULLING = 3;
    private static final int DOWN_LOADING = 4;

    private BaseListView host;
    private final View headerView;
    private final View footerView;
    private final int levelHeight;
    private PullListener pullListener;
    /**
     * 0.5 makes the header grow half as fast as the finger moves.
     */
    private float pullRatio = 0.5F;
    private boolean upPullEnable = true;
    private boolean downPullEnable = true;
    /**
     * Caps the header height only; the footer has no cap.
     */
    private int maxUpPullHeight = Integer.MAX_VALUE;
    private PullModeBuilder.UpPullMode upPullMode = PullModeBuilder.UpPullMode.PULL_STAND;
    private PullModeBuilder.DownPullMode downPullMode = PullModeBuilder.DownPullMode.PULL_STAND;

    private int state = IDLE;
    /**
     * Y of the previous event in list coordinates; move deltas are measured from it.
     */
    private float lastY;
    /**
     * The current pull in px, never negative; reset to 0 when a pull starts.
     */
    private float distance;
    /**
     * False until a down or a first move has set lastY, so a delta is never measured from a stale
     * point.
     */
    private boolean tracking;

    /**
     * @param headerView  row added above the list's rows; its height follows the pull
     * @param footerView  row added below the list's rows
     * @param levelHeight pull in px a release must pass to refresh or load
     */
    public RefreshController(View headerView, View footerView, int levelHeight) {
        this.headerView = headerView;
        this.footerView = footerView;
        this.levelHeight = levelHeight;
    }

    public void attach(BaseListView host) {
        this.host = host;
        if (headerView != null) {
            // Height 0 hides the header until a pull, and setHeight later changes only this
            // height; both views are added as rows that cannot be selected.
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            host.addHeaderView(headerView, null, false);
        }
        if (footerView != null) {
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            host.addFooterView(footerView, null, false);
        }
    }

    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    /**
     * Pulled distance per px of finger travel.
     */
    public void setPullRatio(float pullRatio) {
        this.pullRatio = pullRatio;
    }

    public void setMaxUpPullHeight(int maxUpPullHeight) {
        this.maxUpPullHeight = maxUpPullHeight;
    }

    public void setUpPullMode(PullModeBuilder.UpPullMode mode) {
        this.upPullMode = mode;
    }

    public void setDownPullMode(PullModeBuilder.DownPullMode mode) {
        this.downPullMode = mode;
    }

    public boolean isUpPullEnable() {
        return upPullEnable;
    }

    public void setUpPullEnable(boolean enable) {
        this.upPullEnable = enable;
        // Turning the header pull off while it runs closes the header at once and reports
        // onUpPullFinish.
        if (!enable && (state == UP_PULLING || state == UP_REFRESHING)) {
            stopRefresh();
        }
    }

    public boolean isDownPullEnable() {
        return downPullEnable;
    }

    public void setDownPullEnable(boolean enable) {
        this.downPullEnable = enable;
        if (!enable && (state == DOWN_PULLING || state == DOWN_LOADING)) {
            stopLoadMore();
        }
    }

    public boolean isRefreshing() {
        return state == UP_REFRESHING;
    }

    public boolean isLoading() {
        return state == DOWN_LOADING;
    }

    /**
     * Ends a running refresh: the header closes.
     */
    public void stopRefresh() {
        // Also ends a header that is still being dragged; in IDLE or a footer state nothing
        // happens, so repeated calls report finish only once.
        if (state == UP_REFRESHING || state == UP_PULLING) {
            state = IDLE;
            setHeight(headerView, 0);
            if (pullListener != null) {
                pullListener.onUpPullFinish();
            }
        }
    }

    /**
     * Ends a running load: the footer closes.
     */
    public void stopLoadMore() {
        // Mirrors stopRefresh for the footer, including ending a drag in progress.
        if (state == DOWN_LOADING || state == DOWN_PULLING) {
            state = IDLE;
            setHeight(footerView, 0);
            if (pullListener != null) {
                pullListener.onDownPullFinish();
            }
        }
    }

    /**
     * @return true when the event went to the pull and must not reach the list.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // Before attach no pull can run, and every event goes on to the list.
        if (host == null) {
            return false;
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only records the start point; a down alone never starts a pull.
                lastY = y;
                tracking = true;
                return false;
            case MotionEvent.ACTION_MOVE: {
                // A move without a preceding down only sets the start point and is not measured.
                if (!tracking) {
                    lastY = y;
                    tracking = true;
                    return false;
                }
                // Example: the finger moves 40 px down with ratio 0.5, so dy = 20.
                float dy = (y - lastY) * pullRatio;
                lastY = y;
                return onMove(ev, dy);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is treated like an up, so a cancelled pull past the level still starts
                // a refresh or load.
                tracking = false;
                return onRelease();
            default:
                // Other actions, such as a second pointer, are kept from the list while a pull is
                // being dragged.
                return state == UP_PULLING || state == DOWN_PULLING;
        }
    }

    private boolean onMove(MotionEvent ev, float dy) {
        // A pull starts only from IDLE. While refreshing or loading, no branch below runs and the
        // move returns false, so the list scrolls normally.
        if (state == IDLE) {
            if (dy > 0 && upPullEnable && headerView != null && host.isAtTop()) {
                state = UP_PULLING;
                distance = 0;
                // The list already got the earlier events of this touch, so it is sent a cancel to
                // stop its own scroll or press before the pull takes over.
                cancelList(ev);
                if (pullListener != null) {
                    pullListener.onUpPullStart();
                }
            } else if (dy < 0 && downPullEnable && footerView != null && host.isAtBottom()) {
                state = DOWN_PULLING;
                distance = 0;
                cancelList(ev);
                if (pullListener != null) {
                    pullListener.onDownPullStart();
                }
            } else {
                return false;
            }
        }
        if (state == UP_PULLING) {
            // Clamped to 0..maxUpPullHeight. Example: distance 30 with dy -50 gives 0, so the
            // header closes but the state stays UP_PULLING until release.
            distance = Math.min(Math.max(distance + dy, 0), maxUpPullHeight);
            setHeight(headerView, (int) distance);
            if (pullListener != null) {
                pullListener.onUpPull(headerView, distance);
                pullListener.onUpPullLevel(headerView, levelHeight, distance);
            }
            return true;
        }
        if (state == DOWN_PULLING) {
            // dy is negative for an upward drag, so subtracting it grows the footer: distance 10
            // with dy -15 gives 25.
            distance = Math.max(distance - dy, 0);
            setHeight(footerView, (int) distance);
            // Puts the last row, the footer, with its top distance px above the bottom padding;
            // this is skipped while the first row sits at the top, for example when all rows fit.
            if (!host.isAtTop()) {
                // keeps the growing footer in sight at the list's bottom edge
                host.setSelectionFromTop(host.getCount() - 1,
                        host.getHeight() - (int) distance - host.getListPaddingBottom());
            }
            if (pullListener != null) {
                pullListener.onDownPullLevel(footerView, levelHeight, distance);
            }
            return true;
        }
        return false;
    }

    private boolean onRelease() {
        if (state == UP_PULLING) {
            // Example: levelHeight 120 and a release at 150 snap the header to 120, where it
            // stands; a release at 90 closes it through stopRefresh, which reports finish.
            if (distance >= levelHeight) {
                state = UP_REFRESHING;
                setHeight(headerView, levelHeight);
                if (pullListener != null) {
                    pullListener.onUpPullRefresh();
                }
            } else {
                stopRefresh();
            }
            // The list was cancelled when this pull began, so the up is kept from it too.
            return true;
        }
        if (state == DOWN_PULLING) {
            if (distance >= levelHeight) {
                state = DOWN_LOADING;
                setHeight(footerView, levelHeight);
                if (pullListener != null) {
                    pullListener.onDownPullRefresh();
                }
            } else {
                stopLoadMore();
            }
            return true;
        }
        // Outside a drag, including while refreshing or loading, the up reaches the list.
        return false;
    }

    private void cancelList(MotionEvent ev) {
        // A copy leaves the caller's event unchanged and is recycled after use;
        // superDispatchTouchEvent hands it to the ListView without going through the features
        // again.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        host.superDispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Skips setLayoutParams, and the relayout it triggers, when the height is already right; a
        // view with no params is left alone.
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
