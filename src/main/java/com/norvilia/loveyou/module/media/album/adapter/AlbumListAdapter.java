/*
 * Shows a list of albums, each row with its first image as a small thumbnail, the album name, the
 * image count and a dot when any image in the album is marked selected. The album list arrives
 * through skipAsyncLoad and is held by reference, so getCount, getViewKey and getSelectedAlbum all
 * read that same list. setSelectedPosition marks one row, which bindView then renders disabled,
 * and getSelectedAlbum returns that row's album.
 */
package com.norvilia.loveyou.module.media.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.model.AlbumImages;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.app.base.DataListAdapter;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;

import java.util.List;

public class AlbumListAdapter extends DataListAdapter<AlbumImages> {

    /**
     * Index of the current album, starting at 0. bindView disables this row and enables every
     * other one.
     */
    private int selectedPosition = 0;

    private LayoutInflater inflater;

    /**
     * Set only by skipAsyncLoad and null before that, which is why getCount checks for null.
     */
    private List<AlbumImages> albums;


    public AlbumListAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(int position, ViewGroup parent) {
        View v = inflater.inflate(R.layout.list_item_album_item_view, parent, false);
        // The holder caches the four child views on the row's tag, so getViewKey reads them
        // without another lookup.
        AlbumViewHolder holder = new AlbumViewHolder();
        holder.icon = (WMImageView) v.findViewById(R.id.album_icon);
        holder.name = (TextView) v.findViewById(R.id.album_name);
        holder.count = (TextView) v.findViewById(R.id.album_count);
        holder.dot = (ImageView) v.findViewById(R.id.album_dot);
        v.setTag(holder);
        return v;
    }


    @Override
    public boolean isViewShowing(int position, View v) {
        return isShowing(albums.get(position), v);
    }

    @Override
    public String getViewKey(int position, View v) {
        AlbumViewHolder holder = (AlbumViewHolder) v.getTag();
        List<ImageInfo> images = albums.get(position).imageList;
        // Thumbnail and count are set only for an album with at least one image. The count shows
        // in brackets, so 12 images give "(12)".
        if (images != null && images.size() > 0) {
            ImageLoader.getInstance().displayPath(holder.icon, ImageSize.SIZE_S, images.get(0).path);
            holder.count.setText("(" + images.size() + ")");
        }
        holder.name.setText(albums.get(position).albumName);
        // The dot shows when at least one image in the album is selected. The loop stops at the
        // first selected image it finds.
        boolean dotshow = false;
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).selected) {
                    dotshow = true;
                    break;
                }
            }
        }
        if (dotshow) {
            holder.dot.setVisibility(View.VISIBLE);
        } else {
            holder.dot.setVisibility(View.GONE);
        }
        return String.valueOf(albums.get(position));
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // The refresh rebinds every row, so the previously selected row is enabled again and the
        // new one is disabled.
        notifyDataSetChanged();
    }

    @Override
    public void bindView(int position, View v) {
        v.setEnabled(selectedPosition != position);
    }

    @Override
    public boolean skipAsyncLoad(List<AlbumImages> data) {
        this.albums = data;
        return true;
    }

    public AlbumImages getSelectedAlbum() {
        // Returns null when the index is past the end. With no albums the count is 0, so even
        // index 0 gives null.
        if (selectedPosition < getCount()) {
            return albums.get(selectedPosition);
        }
        return null;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    static class AlbumViewHolder {
        WMImageView icon;
        TextView name;
        TextView count;
        ImageView dot;
    }

}
