/*
 * Shows a post being composed as ListView rows: text segments, photo or video segments, and an
 * optional map row at the end. Segments come from PhotoTagParser and photo data from photoMap
 * keyed by segment sign. Every notifyDataSetChanged runs filterItems, which rebuilds the list,
 * drops photo segments missing from photoMap, merges runs of unsigned text and appends the map
 * row. getView inflates a row by view type, loads images in loadItemContent, then wires editing,
 * focus, delete and play handlers in setupItemView. Edits are written back into segment signs, and
 * getContentText joins them so the content can be re-parsed through setItems.
 */
package com.norvilia.loveyou.module.publish.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.LatLng;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMEditText;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.model.WMPhoto;
import com.norvilia.loveyou.module.app.base.SafeHandler;
import com.norvilia.loveyou.module.app.imageloader.ImageEffects;
import com.norvilia.loveyou.module.app.imageloader.BitmapLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageLoadListener;
import com.norvilia.loveyou.module.app.imageloader.ImageLoaderUtils;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.map.MapUtils;
import com.norvilia.loveyou.module.video.VideoPlayerActivity;
import com.norvilia.loveyou.ui.dialog.ListDialog;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布帖子图文列表ListView适配器
 */
public class PublishItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Rows in display order; filterItems swaps in a new list on each notifyDataSetChanged, so any
     * reference to the previous list stops tracking the adapter.
     */
    private List<PhotoTagParser.PhotoSegment> items = new ArrayList<>();
    private String hint;
    private LatLng location;
    private boolean editable;

    /**
     * 图片集合
     */
    HashMap<String, WMPhoto> photoMap = new HashMap<>();

    /**
     * Each kept segment's index in the list before filtering; getItemId returns it, or -1 for
     * segments absent here, such as the appended map row.
     */
    final Map<PhotoTagParser.PhotoSegment, Integer> itemPositions = new HashMap<>();
    /**
     * Row views by position, stored in setupItemView and cleared on every filter and on release,
     * because positions shift when the list is rebuilt.
     */
    private SparseArray<View> cachedViews = new SparseArray<>();

    /**
     * 正在输入的EditText
     */
    private EditText focusedEditText;
    /**
     * Row whose text insertText splices into; setupItemView moves it back by one when it lands on
     * a photo row.
     */
    private int focusedIndex = 0;

    /**
     * Screen width less 40dp; getPhotoHeight uses it as both the scaling width and the height cap.
     */
    private int maxWidth;

    private boolean pendingFocusLast = false;

    private SafeHandler handler = new SafeHandler();

    /**
     * Reusable down event with an unknown key code that onTextChanged dispatches to the edited
     * field on every change.
     */
    private KeyEvent placeholderKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN);

    /**
     * Position that moveItem just moved to, or -1; a photo row bound at this position is drawn
     * collapsed with its blurred overlay, and then the marker resets.
     */
    private int dragPosition = -1;

    /**
     * Set by moveItem and cleared by setItems; while set, photo rows take a cached bitmap instead
     * of starting a new load.
     */
    private boolean moved = false;

    public PublishItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.editable = true;
        this.items = PhotoTagParser.parse(""); // 至少会有一个EditText框
        this.maxWidth = ScreenUtils.screenWidth - ScreenUtils.dpToPx(40);
    }

    /**
     * 过滤连续EditText
     */
    private void filterItems() {
        // Loops over a snapshot so that i stays the pre-filter index recorded in itemPositions.
        List<PhotoTagParser.PhotoSegment> ll = new ArrayList<>(items);
        List<PhotoTagParser.PhotoSegment> newList = new ArrayList<>();
        // Positions, drag marker and cached views are reset together because row indexes may
        // change below.
        itemPositions.clear();
        dragPosition = -1;
        cachedViews.clear();

        for (int i = 0; i < ll.size(); i++) {
            PhotoTagParser.PhotoSegment item = ll.get(i);
            // Segments of types other than 0 and 1 fall through the switch and are dropped,
            // including a previously appended map row, which is re-added after the loop.
            switch (item.type) {
                case 0:
                    if (!item.hasSign()) {
                        // A text segment without a sign is kept only when nothing has been kept
                        // yet, or when the last kept segment is not text.
                        if (newList.isEmpty() || newList.get(newList.size() - 1).type != PhotoTagParser.PhotoSegment.TYPE_TEXT) {
                            newList.add(item);
                            itemPositions.put(item, i);
                        }
                        // 忽略连续的同类EditText, 不加入新列表
                    } else {
                        newList.add(item);
                        itemPositions.put(item, i);
                    }
                    break;

                case 1:
                    // 添加图片
                    if (photoMap.get(item.sign) != null) {
                        newList.add(item);
                        itemPositions.put(item, i);
                    }
                    break;
            }
        }

        // The map row is always last and needs both coordinates above 1 in absolute value; for
        // example, (0.5, 120.3) adds no row.
        if (location != null && Math.abs(location.latitude) > 1 && Math.abs(location.longitude) > 1) {
            // 添加地图位置
            newList.add(new PhotoTagParser.PhotoSegment(location.latitude, location.longitude));
        }

        items = newList;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Inflates the edit-text layout for type 0, the photo layout for 1 and the map layout for 2;
     * any other type gets an empty View.
     */
    public View createItemView(int position, ViewGroup parent) {
        View view;
        switch (getItemViewType(position)) {
            case 0:
                view = inflater.inflate(R.layout.item_tw_edittext, parent, false);
                break;

            case 1:
                view = inflater.inflate(R.layout.item_tw_photo, parent, false);
                break;

            case 2:
                view = inflater.inflate(R.layout.item_tw_map, parent, false);
                break;

            default:
                view = new View(getContext());
        }
        return view;
    }

    public PhotoTagParser.PhotoSegment getItemAt(int position) {
        // Returns null past the end; a negative position still reaches List.get and throws.
        return position < items.size() ? items.get(position) : null;
    }

    /**
     * Returned by getViewTypeCount; Android requires every row's view type to fall between 0 and
     * this count minus one.
     */
    public final int viewTypeCount = 5;

    /**
     * Fills image content only, for photo and map rows; the returned string is the segment's
     * String.valueOf, which getView ignores.
     */
    public String loadItemContent(int position, final View view) {
        switch (getItemViewType(position)) {
            case 1:
                final WMImageView photoView = (WMImageView) view.findViewById(R.id.tw_photo);
                final WMImageView photoHover = (WMImageView) view.findViewById(R.id.tw_photo_hover);
                final WMPhoto photo = photoMap.get(items.get(position).sign);
                if (photo != null) {
                    photoView.setVisibility(View.VISIBLE);
                    ImageOptions options = ImageOptions.getDefaultOption();
                    options.ofImageSize(ImageSize.SIZE_S);
                    options.ofPath(photo.sourceAddr);
                    options.ofUrl(photo.photoAddr);
                    options.ofResetView(true);
                    options.ofEmptyColor(Color.TRANSPARENT);
                    options.ofDefaultImage(0);
                    options.ofFadeDur(0);
                    // After a move, the row shows whatever BitmapLoader has cached for the same
                    // path and size rather than reloading.
                    if (!moved) {
                        ImageLoader.getInstance().display(photoView, options, new ImageLoadListener() {
                            @Override
                            public void onLoaded(int id, String url, View loadedView, Bitmap bitmap) {
                                photoView.setImageBitmap(bitmap);

                                // Sizes the row on the first load of a photo with no stored size.
                                // Example: screen 1080px, 40dp = 120px, 16dp = 48px, bitmap
                                // 800x600: height = 960 * 600 / 800 + 48 = 768 and weight = 1080.
                                if (photo.weight == 0 && bitmap != null) {
                                    photo.weight = ScreenUtils.screenWidth;
                                    photo.height = (ScreenUtils.screenWidth - ScreenUtils.dpToPx(40))
                                            * bitmap.getHeight() / bitmap.getWidth()
                                            + ScreenUtils.dpToPx(16);
                                    view.getLayoutParams().width = photo.weight;
                                    view.getLayoutParams().height = photo.height;
                                }

                                // Blurs the same image into the hover view, which setupItemView
                                // shows while the row is the drag target.
                                ImageOptions option = ImageOptions.getDefaultOption();
                                option.ofBlur(30);
                                option.ofPath(photo.sourceAddr);
                                option.ofUrl(photo.photoAddr);
                                ImageEffects.applyBlur(photoHover, option, bitmap);
                            }

                            @Override
                            public void onCached(String reqUrl, View loadedView, Bitmap bmp) {
                            }
                        });
                    } else {
                        photoView.setImageBitmap(BitmapLoader.getInstance()
                                .findCached(options.getPath(), options.getImageSize()));
                    }
                }
                break;

            case 2:
                WMImageView mapImg = (WMImageView) view.findViewById(R.id.static_map);
                // Relies on location being non-null; filterItems only creates a map row when it is
                // set.
                ImageLoaderUtils.display(MapUtils.buildStaticMapUrl(location.latitude, location.longitude), mapImg);
                break;

        }
        return String.valueOf(items.get(position));
    }

    /**
     * Removes first and then inserts, so toPos is an index in the shortened list; moving 0 to 2 in
     * [A, B, C] gives [B, C, A].
     */
    public void moveItem(int fromPos, int toPos) {
        if (fromPos == toPos) {
            return;
        }

        PhotoTagParser.PhotoSegment nw = items.remove(fromPos);
        items.add(toPos, nw);
        moved = true;

        notifyDataSetChanged();
        // Assigned after notifyDataSetChanged because filterItems inside it resets dragPosition to
        // -1.
        dragPosition = toPos;
    }

    public void setLocation(LatLng location) {
        // Refiltering adds, moves or drops the map row to match the new location.
        this.location = location;
        if (items != null) {
            notifyDataSetChanged();
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Fills the current list in place, null meaning empty, clears moved so photos load normally
     * again, then refilters.
     */
    public void setItems(List<PhotoTagParser.PhotoSegment> segments) {
        if (segments == null) {
            this.items.clear();
        } else {
            this.items.clear();
            this.items.addAll(segments);
        }
        this.moved = false;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // The same flag is checked in each text field's tap handler.
        KeyboardUtil.setShowSoftInputOnFocus(focusedEditText, editable);
    }

    /**
     * Scales the stored height to maxWidth and caps it at maxWidth. Example: maxWidth 960, weight
     * 1080, height 768 gives 960 * 768 / 1080 = 682; a missing photo or zero weight gives 960.
     */
    public int getPhotoHeight(int position) {
        WMPhoto photo = photoMap.get(items.get(position).sign);
        return photo != null ?
                photo.weight > 0 ? Math.min(maxWidth * photo.height / photo.weight, maxWidth) : maxWidth
                : maxWidth;
    }

    /**
     * 在当前焦点处插入文本
     */
    public String insertText(String text) {
        // Returns the whole content with text inserted and leaves the adapter unchanged; for
        // example, tag "hello", cursor 2 and text "X" give "heXllo".
        StringBuilder builder = new StringBuilder();
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (i == focusedIndex) {
                    if (focusedEditText != null) {
                        // A negative selection start is clamped to 0, so the text goes in front.
                        int start = Math.max(focusedEditText.getSelectionStart(), 0);
                        if (start > 0) {
                            builder.append(items.get(i).toTag().substring(0, start));
                        }
                        builder.append(text);
                        if (start < items.get(i).toTag().length()) {
                            builder.append(items.get(i).toTag().substring(start, items.get(i).toTag().length()));
                        }
                    } else {
                        // With no focused field, text is written in place of the focused segment's
                        // tag.
                        builder.append(text);
                    }
                } else {
                    builder.append(items.get(i).toTag());
                }
            }
        } else {
            // With no rows, the result is just the inserted text.
            builder.append(text);
        }

        return builder.toString();
    }

    /**
     * Clears location as well, so the following filter leaves no rows at all, not even a map row.
     */
    public void reset() {
        photoMap.clear();
        focusedIndex = 0;
        focusedEditText = null;
        location = null;
        setItems(new ArrayList<PhotoTagParser.PhotoSegment>());
    }

    public void setupItemView(final int position, View view) {
        cachedViews.put(position, view);
        switch (getItemViewType(position)) {
            case 0:
                // The cursor of the field focused before this bind, carried over to the new field
                // below.
                int offset = -1;
                if (focusedEditText != null) {
                    offset = focusedEditText.getSelectionStart();
                }
                final PhotoTagParser.PhotoSegment item = items.get(position);
                FrameLayout container = (FrameLayout) view.findViewById(R.id.edit_text_container);
                // A fresh field is inflated on every bind; on a recycled row the old field sits at
                // index 0 and is removed just below, leaving one field.
                final EditText editText = (WMEditText) inflater.inflate(R.layout.edit_text_item, container, false);
                // 初始化EditText
                editText.setGravity(Gravity.TOP | Gravity.LEFT);
                editText.setBackgroundColor(Color.TRANSPARENT);
                editText.setFocusableInTouchMode(true);
                editText.setClickable(false);
                editText.setLineSpacing(0, 1.25f);
                editText.setHint(position == 0 ? hint : "添加文字");
                if (!StringUtils.isEmptyOrNull(item.toTag())) {
                    editText.setText(item.toTag());
                }
                container.addView(editText, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (container.getChildCount() > 1) {
                    container.removeViewAt(0);
                }

                KeyboardUtil.setOnTapListener(editText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing while not editable; otherwise the tapped row becomes the
                        // insertText target.
                        if (!editable) {
                            return;
                        }
                        focusedIndex = position;
                        focusedEditText = editText;
                        focusedEditText.requestFocus();
                        KeyboardUtil.showKeyboard(editText);
                    }
                });
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        editText.dispatchKeyEvent(placeholderKeyEvent);//仅做回调
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Keeps the segment's sign current, so getContentText and isContentEmpty
                        // see edits without a refresh.
                        item.sign = editable.toString();
                    }
                });
                // The first text row bound with no focus yet, or the recorded focus row, takes
                // focus.
                if (focusedEditText == null || focusedIndex == position) {
                    // 默认首个是焦点
                    focusedEditText = editText;
                    focusedIndex = position;
                    focusedEditText.requestFocus();
                    if (pendingFocusLast && position == getCount() - 1) {
                        if (editText.getText().length() > 0) {
                            focusedEditText.setSelection(items.get(position).toTag().length());
                        }
                        pendingFocusLast = false;
                    } else if (offset != -1) {
                        // The old cursor is clamped to this segment's length, e.g. offset 9 on a
                        // 5-character tag becomes 5.
                        focusedEditText.setSelection(Math.min(offset, items.get(position).toTag().length()));
                    }
                }
                // A lone text row is given at least 8 lines; with more rows each field can shrink
                // to one line.
                if (getCount() == 1) {
                    editText.setMinLines(8);
                } else {
                    editText.setMinLines(1);
                }
                int spacing = ScreenUtils.dpToPx(1);
                // 16dp sides on every field; vertical padding is 20dp for the first row and 8dp
                // for the rest.
                if (position == 0) {
                    editText.setPadding(16 * spacing, 20 * spacing, 16 * spacing, 20 * spacing);
                } else {
                    editText.setPadding(16 * spacing, 8 * spacing, 16 * spacing, 8 * spacing);
                }
                break;

            case 1:
                // A photo row cannot hold text focus; from row 0 the index becomes -1.
                if (focusedIndex == position) {
                    // 焦点位置是图片时, 输入焦点前移
                    focusedIndex--;
                }

                int photoHeight = getPhotoHeight(position);

                // A normal row ends up photoHeight plus 16dp tall with the overlay hidden; the
                // drag target shrinks to 48dp with the overlay shown.
                if (dragPosition != position) {
                    view.getLayoutParams().height = photoHeight;
                    view.findViewById(R.id.tw_photo_hover).setVisibility(View.GONE);
                    view.getLayoutParams().height = photoHeight + ScreenUtils.dpToPx(16);
                    view.requestLayout();
                } else {
                    view.findViewById(R.id.tw_photo_hover).setVisibility(View.VISIBLE);
                    view.getLayoutParams().height = ScreenUtils.dpToPx(48);
                    view.requestLayout();
                    dragPosition = -1;
                }

                view.findViewById(R.id.tw_photo_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ListDialog dialog = new ListDialog(getContext());
                        // The label depends on the photo's type: 2 selects the delete-video
                        // string.
                        dialog.addItem((photoMap.get(items.get(position).sign)).type == 2 ?
                                context.getString(R.string.delete_video) : context.getString(R.string.delete_photo), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // 删除图片
                                        photoMap.remove(items.get(position).sign);
                                        // Removing the row directly can leave two text segments
                                        // adjacent; re-parsing the joined content below rebuilds
                                        // the list from scratch.
                                        items.remove(position);
                                        // 重新合并EditText
                                        setItems(PhotoTagParser.parse(getContentText()));
                                    }
                                })
                                .show();
                    }
                });

                final WMPhoto p = photoMap.get(items.get(position).sign);
                // Type 2 shows a play button that opens VideoPlayerActivity, which requires the
                // adapter's context to be an Activity for the cast.
                if (p != null && p.getType().intValue() == 2) {
                    view.findViewById(R.id.tw_player).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tw_player).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoPlayerActivity.startWithPhoto((Activity) getContext(), p, false);
                        }
                    });
                } else {
                    view.findViewById(R.id.tw_player).setVisibility(View.GONE);
                }
                break;
        }

        // The drag marker applies to one bind only.
        if (dragPosition == position) {
            dragPosition = -1;
        }
    }

    public View getCachedView(int position) {
        return cachedViews.get(position);
    }

    /**
     * 内容是否空的
     *
     * @return 是否
     */
    public boolean isContentEmpty() {
        if (items == null || items.isEmpty()) {
            return true;
        }

        // A location alone makes the content non-empty when every segment is unsigned.
        for (int i = 0; i < items.size(); i++) {
            // Returns false as soon as a segment has a sign. Otherwise the content counts as
            // empty only when no location is set.
            if (items.get(i).hasSign()) {
                return false;
            }
        }

        return location == null;
    }

    public void refreshDelayed() {
        // After 100 ms the rows are rebuilt by serialising and re-parsing the content; release
        // drops pending posts through clearAll.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setItems(PhotoTagParser.parse(getContentText()));
            }
        }, 100);
    }

    public HashMap<String, WMPhoto> getPhotoMap() {
        return photoMap;
    }

    public List<WMPhoto> getPhotos() {
        // Photos in row order; a segment whose sign has no map entry is skipped, and the
        // instanceof test also fails for null.
        List<WMPhoto> photoList = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            PhotoTagParser.PhotoSegment item = items.get(i);
            if (item != null && item.type == 1
                    && !StringUtils.isEmptyOrNull(item.sign)
                    && photoMap.get(item.sign) instanceof WMPhoto) {
                WMPhoto photo = photoMap.get(item.sign);
                if (photo != null) {
                    photoList.add(photo);
                }
            }
        }

        return photoList;
    }

    /**
     * Concatenates toTag of every row in order, the form that PhotoTagParser.parse reads back.
     */
    public String getContentText() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < items.size(); i++) {
            builder.append(items.get(i).toTag());
        }

        return builder.toString();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // Out of range gives -1; otherwise the pre-filter index from itemPositions, or -1 if
        // absent.
        if (i < 0 || i >= items.size()) {
            return -1;
        } else {
            PhotoTagParser.PhotoSegment item = items.get(i);
            return itemPositions.get(item) == null ? -1 : itemPositions.get(item);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Out of range gives -1; otherwise the segment's type, which picks the layout in
        // createItemView.
        return (i >= 0 && i < items.size()) ? items.get(i).type : -1;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated only when no recycled one is passed; every call then loads
        // content and rebinds handlers in that order.
        if (view == null) {
            view = createItemView(i, viewGroup);
        }

        loadItemContent(i, view);
        setupItemView(i, view);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    public EditText getFocusedEditText() {
        return focusedEditText;
    }

    /**
     * Clears cached views, pending posts and photos; the adapter's row list is left as is.
     */
    public void release() {
        cachedViews.clear();
        handler.clearAll();
        photoMap.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        // Filtering before notifying means observers and getView only ever see the filtered list.
        filterItems();
        super.notifyDataSetChanged();
    }

}
