/*
 * Bottom panel for picking a location on a map. Dragging its title bar slides the content between
 * expanded and collapsed by changing its bottom margin, and a Scroller finishes the slide on
 * release. setRegeocodeAddress fills the title with the address and the list with nearby points of
 * interest. A selection index of -2 means nothing is chosen while the address loads, -1 means the
 * location set by setLatLng, and 0 or more means a list row; selectPoi keeps the check mark, the
 * adapter highlight and the listener in step.
 */
package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.dalriria.config.Logger;
import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.listview.WMFeatureListView;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.List;

public class PoiMoveView extends LinearLayout implements View.OnTouchListener {

    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private float upRawY;
    private float downRawX;
    private float downRawY;
    private float moveRawY;
    private float moveRawX;
    /**
     * Bottom margin at ACTION_DOWN, the base that drag distances are measured from.
     */
    private int startMargin;
    /**
     * Margin bounds: 0 is fully expanded and minus the list height is fully collapsed. Both stay
     * null until the first touch, when layout has given the list a height.
     */
    private Integer minBottomMargin;
    private Integer maxBottomMargin;
    private ViewGroup.MarginLayoutParams layoutParams;
    private int touchSlop;
    private View contentView;
    private boolean isDragging = false;
    /**
     * Set by computeScroll; drags are ignored until a running slide has ended.
     */
    private boolean scrollFinished = false;
    private long downTime = 0;
    private WMFeatureListView listView;
    private PoiAdapter adapter;
    /**
     * Starts at -2, the no-selection state, so the first selectPoi(-1) counts as a change.
     */
    private int selectedIndex = -2;
    private OnLatLonSelectListener latLonSelectListener;
    private LatLng latLng;

    public interface OnLatLonSelectListener {
        void onLatLngSelected(LatLng latLng);
    }

    public PoiMoveView(Context context) {
        this(context, null);
    }

    public PoiMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        contentView = LayoutInflater.from(context).inflate(R.layout.define_moveview_layout, this, true);

        listView = (WMFeatureListView) this.findViewById(R.id.content_layout);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.addFeature(new PullRefreshFeature(getContext()));
        adapter = new PoiAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows added by the pull-refresh feature, so the
                // header count is subtracted to get the adapter index.
                selectPoi(position - listView.getHeaderViewsCount());
            }
        });
        findViewById(R.id.title_layout).setOnTouchListener(this);
    }

    /**
     * Does nothing when the index is unchanged, so repeated taps do not notify the listener again.
     * The right-side mark shows only for the current location; a row selection sends that POI's
     * coordinates converted to a LatLng.
     */
    private void selectPoi(int position) {
        if (selectedIndex != position) {
            selectedIndex = position;
            if (position == -1) {
                findViewById(R.id.right).setVisibility(View.VISIBLE);
                if (latLonSelectListener != null) {
                    latLonSelectListener.onLatLngSelected(latLng);
                }
            } else if (position >= 0) {
                findViewById(R.id.right).setVisibility(View.GONE);
                if (latLonSelectListener != null) {
                    LatLonPoint point = adapter.getPoi(position).getLatLonPoint();
                    LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                    latLonSelectListener.onLatLngSelected(latLng);
                }
            } else {
                findViewById(R.id.right).setVisibility(View.GONE);
            }
            adapter.setSelectedIndex(position);
        }
    }

    /**
     * 记录用户滑动速度
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private boolean isExpanded() {
        // True at the upper bound of 0, the fully expanded position.
        return layoutParams.bottomMargin >= 0;
    }

    /**
     * 释放用户滑动速度
     */
    private void releaseVelocityTracker() {
        // Must come after any getScrollVelocity call for the gesture, since the tracker is null
        // afterwards until the next event obtains a new one.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * 获取滑动速度
     */
    private int getScrollVelocity() {
        // Units of 1000 give pixels per second; the sign is dropped because callers already know
        // the direction from the finger's displacement.
        velocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) velocityTracker.getYVelocity();
        return Math.abs(velocity);
    }

    /**
     * An empty title means the address is still resolving, so the progress bar shows and the
     * selection is cleared; a non-empty title selects the current location by default.
     */
    private void setTitleText(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        if (StringUtils.isEmptyOrNull(title)) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            selectPoi(-2);
        } else {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            selectPoi(-1);
        }
    }

    @Override
    public void computeScroll() {
        // While the slide runs, each frame copies the scroller's Y into the margin and lays out
        // the content again, and invalidate requests the next frame; once the scroller is done,
        // scrollFinished lets drags resume.
        if (scroller.computeScrollOffset()) {
            if (layoutParams.bottomMargin == scroller.getCurrY()) {
                layoutParams.bottomMargin++;
            } else {
                layoutParams.bottomMargin = scroller.getCurrY();
            }
            contentView.setLayoutParams(layoutParams);
            invalidate();
            scrollFinished = false;
        } else {
            scrollFinished = true;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event, ACTION_UP included, is added before the switch, so the velocity read on
        // release includes the last movement.
        trackVelocity(event);
        if (minBottomMargin == null || layoutParams == null) {
            layoutParams = (MarginLayoutParams) contentView.getLayoutParams();
            maxBottomMargin = 0;
            minBottomMargin = -listView.getHeight();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                startMargin = layoutParams.bottomMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                moveRawX = event.getRawX();
                moveRawY = event.getRawY();
                // A positive scrollY means the finger moved down, which lowers the margin and
                // collapses the panel. With a 600-pixel list, dragging 200 down from expanded
                // gives -200, clamped between -600 and 0.
                int scrollY = (int) (moveRawY - downRawY);
                if (Math.abs(scrollY) >= touchSlop && scrollFinished) {
                    int bottomMargin = startMargin - scrollY;
                    isDragging = true;
                    // 底部不不进行过度滚动
                    if (bottomMargin > maxBottomMargin) {
                        bottomMargin = maxBottomMargin;
                    } else if (bottomMargin < minBottomMargin) {
                        bottomMargin = minBottomMargin;
                    }
                    layoutParams.bottomMargin = bottomMargin;
                    contentView.setLayoutParams(layoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                upRawY = event.getRawY();
                int upScrollY = (int) (upRawY - downRawY);
                // Shadows the field: here it is the margin where the finger lifted, which is where
                // the slide starts.
                int startMargin = layoutParams.bottomMargin;
                if (isDragging) {
                    // A downward release snaps back to expanded if it moved less than half the
                    // list height at no more than 200 pixels per second; otherwise it collapses.
                    // With a 600-pixel list, a slow 250-pixel pull returns to 0, while a 350-pixel
                    // pull goes to -600.
                    if (upScrollY > 0) {
                        if (upScrollY < -minBottomMargin / 2 && getScrollVelocity() <= 200) {
                            scroller.startScroll(0, startMargin, 0, -startMargin, 400);
                        } else {
                            scroller.startScroll(0, startMargin, 0, minBottomMargin - startMargin, 400);
                        }
                    } else {
                        // Upward releases mirror this: short, slow moves fall back to collapsed,
                        // and longer or faster ones expand.
                        if (upScrollY > minBottomMargin / 2 && getScrollVelocity() <= 200) {
                            scroller.startScroll(0, startMargin, 0, minBottomMargin - startMargin, 400);
                        } else {
                            scroller.startScroll(0, startMargin, 0, -startMargin, 400);
                        }
                    }
                } else {
                    // A touch that never became a drag toggles the panel between its two ends.
                    if (isExpanded()) {
                        scroller.startScroll(0, startMargin, 0, minBottomMargin - startMargin,
                                400);
                    } else {
                        scroller.startScroll(0, startMargin, 0, -startMargin, 400);
                    }
                }

                releaseVelocityTracker();
                invalidate();

                // A quick tap, with under 150 pixels of total movement and under 200 ms, also
                // selects the current location.
                if (Math.abs(downRawX - event.getRawX()) + Math.abs(downRawY - event.getRawY()) < 150 && System.currentTimeMillis() - downTime < 200) {
                    selectPoi(-1);
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }


    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }


    public void setLatLonSelectListener(OnLatLonSelectListener latLonSelectListener) {
        this.latLonSelectListener = latLonSelectListener;
    }

    public void setRegeocodeAddress(RegeocodeAddress address) {
        if (address != null) {
            String formatAddress = address.getFormatAddress();
            // Everything up to and including the first 市 is dropped when it appears after the
            // first character. A missing or empty address is passed on as is, which shows the
            // progress bar and clears the selection.
            int index = StringUtils.isEmptyOrNull(formatAddress) ? -1 : formatAddress.indexOf("市");
            if (index > 0) {
                setTitleText(formatAddress.substring(index + 1));
            } else {
                setTitleText(formatAddress);
            }
            // The POI list is replaced by the address's list each time.
            adapter.setItems(address.getPois());
        }
    }

    static class PoiAdapter extends BaseAdapter {

        private List<PoiItem> items;
        private LayoutInflater inflater;
        /**
         * Row that shows the select mark; -1 and -2 match no row, so nothing is marked.
         */
        private int selectedIndex = -1;

        public PoiAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setSelectedIndex(int selectedIndex) {
            // Redraws only on a real change.
            if (this.selectedIndex != selectedIndex) {
                this.selectedIndex = selectedIndex;
                notifyDataSetChanged();
            }
        }

        public void setItems(List<PoiItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public PoiItem getPoi(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            // A null list, before any address arrives, shows as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getPoi(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_map_poi_item, parent, false);
            }
            PoiItem item = getPoi(position);
            Logger.logDebugTagged("PoiAdapter", "" + item);
            ((TextView) convertView.findViewById(R.id.poi_name)).setText(item.getTitle());
            ((TextView) convertView.findViewById(R.id.poi_address)).setText(item.getSnippet());
            convertView.findViewById(R.id.poi_select).setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

}
