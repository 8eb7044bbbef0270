/*
 * Grid adapter over a list of preview image paths. setData replaces the list, with null becoming
 * empty, and refreshes. getView reuses the recycled ImageView or makes a square one, then loads
 * the path at the small image size.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.market.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pack's preview images, 75dp squares in the detail grid.
 */
public class EmojiPreviewAdapter extends BaseAdapter {

    private final Activity activity;
    private List<String> previews = new ArrayList<>();

    public EmojiPreviewAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<String> previews) {
        this.previews = previews == null ? new ArrayList<String>() : previews;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return previews.size();
    }

    @Override
    public String getItem(int position) {
        return previews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are bare ImageViews, so the recycled view can be cast directly.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            // 75dp converted to pixels and used for both sides, so each cell is square.
            int size = ScreenUtils.dp2px(75.0F);
            // AbsListView.LayoutParams because the parent is a list-type view such as the detail
            // grid.
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        ImageLoader.getInstance().displayPath(imageView, ImageSize.SIZE_S, getItem(position));
        return imageView;
    }
}
