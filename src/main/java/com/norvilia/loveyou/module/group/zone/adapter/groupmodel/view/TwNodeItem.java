/*
 * Renders a text-and-photo entry: a date/time header, optional text, and a horizontal pager. The
 * pager holds photo pages or, when there are no photos but there is a location, a single static
 * map page. onViewCreate builds the layouts, sizes the pager area and creates the adapter during
 * construction, so the click setters can wire the adapter right away. On bind, the text, timestamp
 * and pages are filled. The current page is written back into the bound NodeData on page changes
 * and read again on the next bind, so the item reopens on the same page.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageLoaderUtils;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.NodeData;
import com.norvilia.loveyou.module.map.Location;
import com.norvilia.loveyou.module.map.MapUtils;
import com.norvilia.loveyou.module.publish.view.PhotoTagParser;
import com.norvilia.loveyou.ui.viewpager.BasePageAdapter;
import com.norvilia.loveyou.ui.viewpager.PlayViewPager;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TwNodeItem extends BaseItem<NodeData> {

    /**
     * These are assigned inside onViewCreate, which runs during the superclass constructor. Adding
     * an initializer here would reset them to null after that call.
     */
    private PhotoPagerAdapter mAdapter;
    private PlayViewPager mViewPager;
    private TextView mPagerIndex;
    /**
     * The NodeData last passed to setPhotoList, which receives page changes.
     */
    private NodeData currNodeData;

    public TwNodeItem(Context context) {
        super(context);
    }

    @Override
    public void onViewCreate(LayoutInflater inflater) {
        addContentLayout(R.layout.item_zone_node_time_item);
        addContentLayout(R.layout.item_zone_node_tw_item);
        mViewPager = (PlayViewPager) findViewById(R.id.viewpager);
        mPagerIndex = (TextView)findViewById(R.id.viewpager_index);
        View pagerContainer = findViewById(R.id.node_photo_container);
        // Pager height is 0.618 of the content width, which is the screen width minus 32dp. For
        // example, 1080px at density 3 gives 1080 - 96 = 984 and a height of 608 after truncation.
        int tagWidth = ScreenUtils.screenWidth - ScreenUtils.dpToPx(32.0F);
        pagerContainer.getLayoutParams().height = (int)(tagWidth * 0.618);
        pagerContainer.requestLayout();
        initTw();
    }

    /**
     * Besides the content container, photo and map pages report clicks through the adapter, which
     * forwards the page's view. With a null listener, taps on pages do nothing.
     */
    @Override
    public void setContentClickListener(final View.OnClickListener listener) {
        super.setContentClickListener(listener);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    /**
     * The same wiring for long clicks. With a null listener, the page returns false, so the long
     * click is not consumed.
     */
    @Override
    public void setContentLongClickListener(final View.OnLongClickListener listener) {
        super.setContentLongClickListener(listener);
        mAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    return listener.onLongClick(view);
                }
                return false;
            }
        });
    }

    public void setTimestamp(long timestamp) {
        TextView dateTV = (TextView) findViewById(R.id.node_date);
        TextView timeTV = (TextView) findViewById(R.id.node_time);
        dateTV.setText(DateUtils2.formatTimeWithPattern(timestamp, "yyyy.MM.dd"));
        timeTV.setText(DateUtils2.formatTimeWithPattern(timestamp, "HH:mm"));
    }

    private void initTw() {
        mAdapter = new PhotoPagerAdapter(getContext());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshes the index label from the pager's current item again whenever scrolling
                // settles.
                if (state == ViewPager.SCROLL_STATE_IDLE){
                    onPageSelected(mViewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The position argument is ignored; both the label and the stored index read the
                // pager's current item. The label is one-based, so item 1 of 4 shows 2/4.
                mPagerIndex.setText((mViewPager.getCurrentItem() + 1) + "/" + mAdapter.getCount());
                if (currNodeData != null) {
                    currNodeData.setIndex(mViewPager.getCurrentItem());
                }
            }
        });
    }

    public void setContentText(CharSequence content) {
        TextView contentTV = (TextView) findViewById(R.id.node_text_content);
        contentTV.setText(content);
        if (StringUtils.isNullOrEmpty(content)) {
            contentTV.setVisibility(View.GONE);
        } else {
            contentTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores nodeData so page changes are saved back to it. The location is set before the photos
     * because setPhotos triggers notifyDataSetChanged, and getCount depends on both. An index
     * outside 1..count-1 falls back to page 0; for example, index 5 with 3 pages opens page 0. The
     * page label is hidden for a single page, and the whole pager area is hidden when there are no
     * pages.
     */
    public void setPhotoList(@NonNull NodeData nodeData, int index){
        currNodeData = nodeData;
        WMNode node = nodeData.getNode();
        List<WMPhoto> photos= null;
        if (node != null) {
            photos = (ArrayList<WMPhoto>)node.photos;
        }
        mAdapter.setLocation(node!=null?node.getLocation():null);
        mAdapter.setPhotos(photos);
        int count = mAdapter.getCount();
        if (count>0){
            findViewById(R.id.node_photo_container).setVisibility(View.VISIBLE);
            if (index > 0 && index < count) {
                mViewPager.setCurrentItem(index, false);
            } else {
                mViewPager.setCurrentItem(0, false);
            }
            if (count == 1){
                mPagerIndex.setVisibility(View.GONE);
            }else{
                mPagerIndex.setText(mViewPager.getCurrentItem() + 1 + "/" + count );
                mPagerIndex.setVisibility(View.VISIBLE);
            }
        }else{
            findViewById(R.id.node_photo_container).setVisibility(View.GONE);
        }
    }

    /**
     * A pager adapter over the photo list, with a map-page fallback. Click and long-click
     * callbacks are stored here and read at tap time, so they take effect even for pages created
     * before they were set.
     */
    private static class PhotoPagerAdapter extends BasePageAdapter {

        LayoutInflater inflater;
        List<WMPhoto> photoList;
        AdapterView.OnItemClickListener itemClickListener;
        AdapterView.OnItemLongClickListener itemLongClickListener;
        Location location;

        public PhotoPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Photos of type 2 are flagged as video on the image view. The image is loaded at size L
         * from the source and photo addresses. Both listeners report the page position with a null
         * parent and id 0.
         */
        private View createPhotoPage(ViewGroup container, final int position){
            View view = inflater.inflate(R.layout.item_zone_node_photo_page_item, container, false);
            WMImageView imageView = (WMImageView) view.findViewById(R.id.photo);
            WMPhoto wmPhoto = photoList.get(position);
            imageView.setIsVideo(wmPhoto.getType() == 2);
            ImageLoader.getInstance().displayUrl(imageView, ImageSize.SIZE_L, wmPhoto.sourceAddr, wmPhoto.photoAddr);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, view, position, 0);
                    }
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemLongClickListener != null) {
                        return itemLongClickListener.onItemLongClick(null, view, position, 0);
                    }
                    return false;
                }
            });
            return view;
        }

        /**
         * Used for positions outside the photo list. getCount offers such a page only when there
         * are no photos and a location is set. The address line is hidden when the address is null
         * or empty.
         */
        private View createMapPage(ViewGroup container, final int position){
            View view = inflater.inflate(R.layout.item_zone_node_map_page_item, container, false);
            WMImageView imageView = (WMImageView) view.findViewById(R.id.map);
            String url = MapUtils.buildStaticMapUrl(location.getLatLng().latitude, location.getLatLng().longitude);
            ImageLoaderUtils.display(url, imageView);
            TextView addressTV = (TextView)view.findViewById(R.id.map_address);
            if (!StringUtils.isNullOrEmpty(location.getAddress())){
                addressTV.setText(location.getAddress());
                addressTV.setVisibility(View.VISIBLE);
            }else{
                addressTV.setVisibility(View.GONE);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, view, position, 0);
                    }
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemLongClickListener != null) {
                        return itemLongClickListener.onItemLongClick(null, view, position, 0);
                    }
                    return false;
                }
            });
            return view;
        }

        /**
         * For example, 3 photos give 3 pages and no map, no photos with a location give 1 map
         * page, and neither gives 0.
         */
        @Override
        public int getCount() {
            if (photoList == null || photoList.size() == 0){
                return location == null ? 0 : 1;
            }else{
                return photoList.size();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return addPage(container, position);
        }

        /**
         * Positions inside the photo list get photo pages, and any other position gets the map
         * page. The view is added to the container at full size and returned as the page key.
         */
        public View addPage(ViewGroup container, int position){
            View view = null;
            if (photoList != null && position < photoList.size()){
                view = createPhotoPage(container, position);
            }else{
                view = createMapPage(container, position);
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
            this.itemLongClickListener = listener;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        /**
         * Notifies immediately, so the location must already be set for getCount to be right.
         */
        public void setPhotos(List<WMPhoto> photoList) {
            this.photoList = photoList;
            notifyDataSetChanged();
        }
    }

    /**
     * The node content passes through PhotoTagParser.toDisplayText before display. The saved page
     * index from the data is passed on, so the pager reopens where the user left it.
     */
    @Override
    public void onBindView(int position, NodeData data) {
        setContentText(PhotoTagParser.toDisplayText(data.getNode().content));
        setTimestamp(data.getPublishTime());
        setPhotoList(data, data.getIndex());
    }

}
