/*
 * Splits a pack's gif list into pages of eight. Each page is a GridView backed by a GifGridAdapter
 * that holds that page's slice, the pack name and a copy of the fragment arguments. The count is 0
 * until updateGifs supplies a list, so no page is built before then.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.define;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.im.input.emoji.emojis.define.model.GifEntity;
import com.norvilia.loveyou.ui.viewpager.BasePageAdapter;

import java.util.List;

public class GifPagerAdapter extends BasePageAdapter {

    private String packName;
    private BaseActivity activity;
    private Bundle arguments;

    private List<GifEntity> gifs;

    public GifPagerAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    /**
     * Swaps in the new pack and list, then notifies the pager so it recounts and rebuilds its
     * pages.
     */
    public void updateGifs(String packName,List<GifEntity> gifs) {
        this.packName = packName;
        this.gifs = gifs;

        notifyDataSetChanged();
    }

    // eight gifs per page
    @Override
    public int getCount() {
        // Rounds up: 0 gifs give 0 pages, 8 give 1, 9 give 2 and 17 give 3.
        return gifs == null ? 0 : ((gifs.size() + 7) / 8);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.emoji_gif_grid_view, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.grid);
        // Page 2 of 17 gifs gets subList(16, 17), a single gif. subList is a view backed by the
        // adapter's list, not a separate copy.
        GifGridAdapter adapter = new GifGridAdapter(activity, gifs.subList(position * 8, Math.min(gifs.size(), (position + 1) * 8)));
        // Each grid gets a new Bundle with the same mappings, so keys one grid changes do not
        // reach the other grids or the fragment.
        adapter.setArguments(new Bundle(arguments));
        adapter.setPackName(packName);
        gridView.setAdapter(adapter);
        container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return rootView;
    }


}
