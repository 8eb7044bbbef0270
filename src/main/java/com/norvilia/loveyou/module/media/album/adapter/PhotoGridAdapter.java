/*
 * Backs a three-column photo picker grid that can start with a camera cell and a video cell before
 * the photos, so grid positions are data positions plus that offset. Tapping a photo checks an
 * optional limiter, toggles its selected flag and adds it to or removes it from selectedImages, an
 * ordered list whose positions give the numbered badges. Unless animations are disabled, a spring
 * then shrinks the photo to 85% or grows it back. A long press opens a popup pager over all images
 * that shares the same selection list. The popup scrolls the grid to the page it shows and closes
 * toward that photo's cached image view.
 */
package com.norvilia.loveyou.module.media.album.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.app.base.DataListAdapter;
import com.norvilia.loveyou.module.app.click.ClickCheck;
import com.norvilia.loveyou.module.app.click.ClickCountListener;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.media.album.PhotosSelectActivity;
import com.norvilia.loveyou.ui.imageview.TextImageView;
import com.norvilia.loveyou.ui.popup.PhotoPickerPopup;
import com.norvilia.loveyou.ui.popup.listener.OnIndexListener;
import com.norvilia.loveyou.ui.popup.listener.OnPositionListener;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.SpringSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoGridAdapter extends DataListAdapter<ImageInfo> {

    /**
     * When true, a camera cell takes grid position 0.
     */
    private boolean showCamera = true;

    /**
     * When true, a video cell comes after the camera cell, or takes position 0 when the camera
     * cell is hidden.
     */
    private boolean showShowVideoFlag;

    private BaseActivity activity;

    /**
     * The adapter's own copy of the photo data, filled by skipAsyncLoad. Indexes into it are data
     * indexes, not grid positions.
     */
    private ArrayList<ImageInfo> images;

    private LayoutInflater inflater;

    /**
     * Cell height, computed as screen width minus 8 dp, divided by 3. For example, a 1080 px
     * screen where 8 dp is 24 px gives (1080 - 24) / 3 = 352.
     */
    private int itemSize;

    /**
     * Selected images in the order they were picked. A badge shows the image's index here plus 1.
     */
    private ArrayList<ImageInfo> selectedImages = new ArrayList<>();

    private ClickCheck selectionLimiter;

    private ClickCountListener countListener;

    private BaseSpringSystem spring = SpringSystem.create();

    /**
     * Data index of the cell whose spring is running, or -1 when none is. bindView leaves that
     * cell's size alone.
     */
    private int animatingPosition = -1;

    private GridView gridView;

    /**
     * Maps a data index to the bound photo view. The popup uses it as the target it closes toward.
     */
    private SparseArray<ImageView> itemViews = new SparseArray<>();

    /**
     * Number of cells kept in itemViews on each side of a newly bound index. With a 1920 px tall
     * screen and 352 px cells it is (1920 / 352 + 1) * 3 = (5 + 1) * 3 = 18.
     */
    private int preloadCount = 0;

    public PhotoGridAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.itemSize = (ScreenUtils.screenWidth - ScreenUtils.dpToPx(8.0f)) / 3;
        this.preloadCount = (ScreenUtils.screenHeight / this.itemSize + 1) * 3;
    }

    public void setSelectionLimiter(ClickCheck limiter) {
        this.selectionLimiter = limiter;
    }

    public void setSelectedChangeListener(ClickCountListener listener) {
        this.countListener = listener;
    }


    public void setShowCamera(boolean show) {
        this.showCamera = show;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ImageInfo getItemAt(int position) {
        // Number of leading non-photo cells, from 0 to 2. With both cells shown, position 2 maps
        // to images.get(0), and positions 0 and 1 give null.
        int base = (showCamera ? 1 : 0) + (showShowVideoFlag ? 1 : 0);
        if (position - base < 0) {
            return null;
        }
        return images.get(position - base);
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for the camera cell, 1 for a photo and 2 for the video cell. The video cell
        // is at position 1 when the camera cell is shown and at 0 when it is not.
        if (showCamera && position == 0) {
            return 0;
        }
        if ((showCamera && showShowVideoFlag && position == 1) || (!showCamera && showShowVideoFlag && position == 0)) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    @Override
    public View createView(int position, ViewGroup parent) {
        View v;
        // Keeps the parent grid so the popup's page listener can scroll it.
        gridView = (GridView) parent;
        switch (getItemViewType(position)) {
            case 0://view camera
                v = inflater.inflate(R.layout.list_item_camera, parent, false);
                // Fixes the cell height to itemSize. The photo cell type does the same below.
                v.getLayoutParams().height = itemSize;
                v.requestLayout();
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PhotosSelectActivity) activity).openCamera();
                    }
                });
                ((ImageView) v.findViewById(R.id.image)).setImageResource(R.drawable.ic_take_photo);
                break;
            case 1:
                v = inflater.inflate(R.layout.list_item_photo, parent, false);
                v.getLayoutParams().height = itemSize;
                v.requestLayout();
                PhotoViewHolder holder = new PhotoViewHolder();
                holder.selectBadge = (TextImageView) v.findViewById(R.id.select);
                holder.photo = (WMImageView) v.findViewById(R.id.image);
                v.setTag(holder);
                break;
            case 2:
                v = inflater.inflate(R.layout.list_item_camera, parent, false);
                v.getLayoutParams().height = itemSize;
                v.requestLayout();
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventAgent.logEvent("IM_MENU_VIDEO_CLICK2");
                        ((PhotosSelectActivity) activity).pickVideo();
                    }
                });
                ((ImageView) v.findViewById(R.id.image)).setImageResource(R.drawable.ic_take_video);
                break;
            default:
                v = new View(activity);
                break;
        }
        return v;
    }

    @Override
    public boolean isViewShowing(int position, View v) {
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                // Only photo cells take part. The key is the string form of the ImageInfo, and
                // camera and video cells return false.
                String text = String.valueOf(getItemAt(position));
                return isShowing(text, v);
            default:
                break;
        }
        return false;
    }

    @Override
    public String getViewKey(int position, View v) {
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
                ImageInfo info = getItemAt(position);
                // Loads the photo at small size from its path. The same string form used in
                // isViewShowing becomes the key, and other cell types return null.
                ImageOptions options = ImageOptions.getDefaultOption().ofEmptyColor(0)
                        .ofImageSize(ImageSize.SIZE_S).ofPath(info.path).ofResetView(true);
                ImageLoader.getInstance().display(holder.photo, options);
                return String.valueOf(info);
            default:
                break;
        }
        return null;
    }

    private boolean animationDisabled = false;

    public void setAnimationDisabled(boolean disable) {
        this.animationDisabled = disable;
    }

    @Override
    public void bindView(int position, View v) {
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                final PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
                final ImageInfo info = getItemAt(position);
                // Converts the grid position to the data index used by animatingPosition,
                // itemViews and the long-press popup.
                final int index = position - (showCamera ? 1 : 0) - (showShowVideoFlag ? 1 : 0);
                holder.selectBadge.setSelected(info.selected);
                if (info.selected) {
                    // A selected photo is drawn at 85% of itemSize, so 352 becomes 299. The resize
                    // is skipped for the cell whose spring is running, so a rebind does not cut
                    // the animation short.
                    if (animatingPosition != index) {
                        holder.photo.getLayoutParams().width = (int) (itemSize * 0.85);
                        holder.photo.getLayoutParams().height = (int) (itemSize * 0.85);
                        holder.photo.requestLayout();
                    }
                    holder.selectBadge.setImageResource(R.drawable.selector_num_photo_view);
                    // Badge number is the image's position in the picking order plus 1, so the
                    // third image picked shows "3".
                    holder.selectBadge.setText(String.valueOf(selectedImages.indexOf(info) + 1));
                } else {
                    if (animatingPosition != index) {
                        holder.photo.getLayoutParams().width = itemSize;
                        holder.photo.getLayoutParams().height = itemSize;
                        holder.photo.requestLayout();
                    }
                    holder.selectBadge.setImageDrawable(null);
                    holder.selectBadge.setText(null);
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The limiter gets the current selection count and the change: +1 when
                        // selecting and -1 when deselecting. A refusal returns before any state
                        // changes.
                        if (selectionLimiter != null && !selectionLimiter.accepts(selectedImages.size(), info.selected ? -1 : 1)) {
                            return;
                        }
                        info.selected = !info.selected;
                        holder.selectBadge.setSelected(info.selected);
                        if (info.selected) {
                            selectedImages.add(info);
                        } else {
                            selectedImages.remove(info);
                        }
                        if (info.selected) {
                            holder.selectBadge.setImageResource(R.drawable.selector_num_photo_view);
                            holder.selectBadge.setText(String.valueOf(selectedImages.indexOf(info) + 1));
                        } else {
                            holder.selectBadge.setImageDrawable(null);
                            holder.selectBadge.setText(null);
                        }
                        if (countListener != null) {
                            countListener.onClickCount(selectedImages.size());
                        }
                        // Deselecting shifts the numbers of images picked later. With animations
                        // off, the whole grid is refreshed so those badges show the new numbers.
                        if (animationDisabled && !info.selected) {
                            notifyDataSetChanged();
                        }
                        if (!animationDisabled) {
                            // Blocks bindView from resizing this cell until the listener sees the
                            // value equal springInstance.getEndValue().
                            animatingPosition = index;
                            markRefreshing();
                            com.facebook.rebound.Spring springInstance = spring.createSpring();
                            // The spring runs from 0 to 1 when selecting and from 1 to 0 when
                            // deselecting. Each update scales the photo by 1 - 0.15 * value, so
                            // the size moves between 100% and 85% of itemSize.
                            springInstance.setCurrentValue(info.selected ? 0 : 1);
                            springInstance.addListener(new SimpleSpringListener() {
                                @Override
                                public void onSpringUpdate(com.facebook.rebound.Spring springInstance) {
                                    float value = (float) springInstance.getCurrentValue();
                                    float scale = 1 - 0.15f * value;
                                    holder.photo.getLayoutParams().width = (int) (itemSize * scale);
                                    holder.photo.getLayoutParams().height = (int) (itemSize * scale);
                                    holder.photo.requestLayout();
                                    // The resize guard is released only when the update reaches
                                    // the end value. The spring is destroyed once it comes to
                                    // rest.
                                    if (value == springInstance.getEndValue()) {
                                        animatingPosition = -1;
                                    }
                                }

                                @Override
                                public void onSpringAtRest(com.facebook.rebound.Spring springInstance) {
                                    springInstance.destroy();
                                }
                            });
                            springInstance.setEndValue(info.selected ? 1 : 0);
                        }
                    }
                });
                // The long-press listener gets the data index, not the grid position.
                v.setOnLongClickListener(new PhotoLongClickListener(index, holder.photo));

                // Keeps itemViews bounded by dropping the entries exactly preloadCount away on
                // either side. With index 40 and preloadCount 18, entries 22 and 58 are removed.
                itemViews.remove(index - this.preloadCount);
                itemViews.remove(index + this.preloadCount);

                itemViews.put(index, holder.photo);
                break;
        }
    }

    public void setShowVideo(boolean showVideo) {
        this.showShowVideoFlag = showVideo;
    }

    @Override
    public boolean skipAsyncLoad(List<ImageInfo> data) {
        // Matches the kept selection to the new data by string form. Each match replaces the old
        // selection entry with the new object at the same index, which keeps the picking order and
        // badge numbers, and marks the new object selected.
        if (data != null && data.size() > 0 && selectedImages.size() > 0) {
            HashMap<String, Integer > map = new HashMap<>();
            for (int i = 0; i < selectedImages.size(); i++) {
                map.put(selectedImages.get(i).toString(), i);
            }
            for (int i = 0; i < data.size(); i++) {
                if (map.containsKey(data.get(i).toString())) {
                    selectedImages.set(map.get(data.get(i).toString()), data.get(i));
                    data.get(i).selected = true;
                }
            }
            map.clear();
        }
        // Cleared so that no cell stays blocked from resizing after the data changes.
        this.animatingPosition = -1;
        if (images == null) {
            // Data is copied into the adapter's list, and the existing list object is reused when
            // there is one.
            images = data != null ? new ArrayList<>(data) : new ArrayList<ImageInfo>();
        } else {
            images.clear();
            if (data != null) {
                images.addAll(data);
            }
        }
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the spring listeners, empties the selection and view cache, and drops the
        // activity and listener references.
        spring.removeAllListeners();
        selectedImages.clear();
        itemViews.clear();
        activity = null;
        countListener = null;
        selectionLimiter = null;
    }

    public void clearSelection() {
        // Empties the ordered list and clears the selected flag on every loaded image, so no
        // badges remain after the next rebind.
        selectedImages.clear();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                images.get(i).selected = false;
            }
        }
        markRefreshing();
    }

    public ArrayList<ImageInfo> getSelectedImages() {
        // Returns the adapter's own list rather than a copy, so any change made by a caller also
        // changes the badge numbers.
        return selectedImages;
    }


    @Override
    public int getCount() {
        return (showCamera ? 1 : 0) + (showShowVideoFlag ? 1 : 0) + (images != null ? images.size() : 0);
    }

    static class PhotoViewHolder {
        TextImageView selectBadge;
        WMImageView photo;
    }

    /**
     * 图片的长按监听
     */
    class PhotoLongClickListener implements View.OnLongClickListener {

        private int position;

        private ImageView imageView;

        public PhotoLongClickListener(int position, ImageView imageView) {
            this.position = position;
            this.imageView = imageView;
        }

        @Override
        public boolean onLongClick(View v) {
            // The popup pages over the full image list and is given the shared selection list.
            final PhotoPickerPopup popup = new PhotoPickerPopup(activity, images);
            popup.setSelectedImages(selectedImages);
            popup.setSelectListener(new PhotoPickerPopup.SelectListener() {
                @Override
                public void onSelect(ImageInfo info) {
                    // Selection changes inside the popup keep selectedImages in step and refresh
                    // the whole grid, so badges and sizes match.
                    if (info.selected) {
                        selectedImages.add(info);
                    } else {
                        selectedImages.remove(info);
                    }
                    if (countListener != null) {
                        countListener.onClickCount(selectedImages.size());
                    }
                    notifyDataSetChanged();
                }
            });
            popup.setConfirmListener(new PhotoPickerPopup.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ((PhotosSelectActivity) activity).confirmSelection();
                }
            });
            popup.setSelectionLimiter(selectionLimiter);
            popup.setPageListener(new OnPositionListener() {

                @Override
                public void onPosition(int position) {
                    if (gridView != null) {
                        // Grid position is the data position plus the camera and video cells. The
                        // grid scrolls only when that cell is out of view.
                        int cell = position + (showCamera ? 1 : 0) + (showShowVideoFlag ? 1 : 0);
                        if ((cell < gridView.getFirstVisiblePosition()) || (cell > gridView.getLastVisiblePosition())) {
                            gridView.setSelection(cell);
                        }
                    }
                }
            });
            popup.setDismissListener(new OnIndexListener() {
                @Override
                public void onIndex(int position) {
                    // Closes toward the cached photo view for that data index. SparseArray.get
                    // returns null when the entry was never bound or has been dropped.
                    popup.dismissToView(itemViews.get(position));
                }
            });
            // Opens the popup at this photo's data index, starting from its image view.
            popup.showAtIndex(position, imageView);
            return true;
        }
    }

}
