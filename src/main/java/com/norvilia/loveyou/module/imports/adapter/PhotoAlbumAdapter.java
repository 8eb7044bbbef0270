/*
 * Shows album ImageInfo items in a grid built from list rows of four square cells. getCount turns
 * the item count into a row count, and bindView maps each cell to item position*4+column. A tap
 * toggles the item's selected flag and its place in selectedImages, whose order gives the number
 * on each badge. ClickCheck is asked before any toggle. onImportFinished turns the current
 * selection into imported items that no longer take taps.
 */
package com.norvilia.loveyou.module.imports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.app.base.DataListAdapter;
import com.norvilia.loveyou.module.app.click.ClickCheck;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.ui.imageview.TextImageView;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Album photos for the bulk import, four to a list row. Photos already imported are shown but
 * can't be picked; the click check decides whether one more may be selected.
 */
public class PhotoAlbumAdapter extends DataListAdapter<ImageInfo> {

    private static final int COLUMNS = 4;

    private final ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    private ClickCheck clickCheck;
    /**
     * Screen width split evenly: with 1080 px each cell is 270 px square, and integer division
     * drops any remainder.
     */
    private final int itemSize = ScreenUtils.screenWidth / COLUMNS;

    public PhotoAlbumAdapter(Context context) {
        super(context);
    }

    public void setClickCheck(ClickCheck clickCheck) {
        this.clickCheck = clickCheck;
    }

    public List<ImageInfo> getSelectedImages() {
        return selectedImages;
    }

    /**
     * The picked photos are now in the timeline: they are marked imported and the selection starts
     * again.
     */
    public void onImportFinished() {
        // The flags are changed on the shared items, so the next bind hides their badges and drops
        // their listeners.
        for (ImageInfo info : selectedImages) {
            info.already_import = true;
            info.selected = false;
        }
        selectedImages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        List<ImageInfo> items = getItems();
        // Rows, rounded up: 10 items give (10+3)/4 = 3 rows, and the last row holds two photos.
        return items == null ? 0 : (items.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Every row gets all four cells, and bindView hides the ones past the end of the list.
        for (int i = 0; i < COLUMNS; i++) {
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.list_item_photo, row, false);
            row.addView(cell, new LinearLayout.LayoutParams(itemSize, itemSize));
        }
        return row;
    }

    @Override
    public boolean isViewShowing(int position, View convertView) {
        return false;
    }

    @Override
    public String getViewKey(int position, View convertView) {
        return null;
    }

    @Override
    public void bindView(int position, View convertView) {
        List<ImageInfo> items = getItems();
        ViewGroup row = (ViewGroup) convertView;
        for (int i = 0; i < COLUMNS; i++) {
            View cell = row.getChildAt(i);
            int index = position * COLUMNS + i;
            if (items == null || index >= items.size()) {
                // INVISIBLE rather than GONE keeps the empty slots' width, so the last row lines
                // up with the others. Clearing the listener stops taps on them.
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            final ImageInfo info = items.get(index);
            cell.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayPath((WMImageView) cell.findViewById(R.id.image), ImageSize.SIZE_S, info.path);
            final TextImageView badge = (TextImageView) cell.findViewById(R.id.select);
            badge.setVisibility(info.already_import ? View.GONE : View.VISIBLE);
            // The badge shows the 1-based place in the selection, so the third photo picked shows
            // 3. Unselected photos show no text.
            badge.setText(info.selected ? String.valueOf(selectedImages.indexOf(info) + 1) : null);
            // Imported photos get no listener and no badge, so they cannot be picked.
            cell.setOnClickListener(info.already_import ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check gets the current count and the change the tap would make: -1 to
                    // unselect, 1 to select. A refusal leaves everything as it was.
                    if (clickCheck != null && !clickCheck.accepts(selectedImages.size(), info.selected ? -1 : 1)) {
                        return;
                    }
                    info.selected = !info.selected;
                    if (info.selected) selectedImages.add(info); else selectedImages.remove(info);
                    // A full refresh is needed because a removal shifts the numbers of later
                    // picks; unselecting number 1 turns number 2 into 1.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
