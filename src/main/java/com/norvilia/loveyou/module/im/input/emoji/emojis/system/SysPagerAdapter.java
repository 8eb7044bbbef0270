/*
 * Splits the popular emoji list into pages of 20. Each page is built as a GridView backed by an
 * EmojiGridAdapter over that page's slice, and the arguments carrying the group id are passed on
 * to it.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.system;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalriria.emoji.EmojiItem;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.viewpager.BasePageAdapter;

import java.util.List;

public class SysPagerAdapter extends BasePageAdapter {

    private Context context;
    private List<EmojiItem> items;
    private Bundle arguments;

    public SysPagerAdapter(Context context, List<EmojiItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public int getCount() {
        // Rounds up and never returns 0: 0 to 19 items give one page, and 45 items give (45+19)/20
        // = 3 pages.
        return (items.size() < 20) ? 1 : (items.size() + 19) / 20;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View gridView = LayoutInflater.from(context).inflate(R.layout.emoji_sys_grid_view, container, false);
        GridView grid = (GridView) gridView.findViewById(R.id.grid);
        // Page 2 of 45 items gets subList(40, 45). An empty list gives page 0 an empty slice.
        EmojiGridAdapter adapter = new EmojiGridAdapter(context, items.subList(position * 20, Math.min(items.size(), (position + 1) * 20)));
        adapter.setArguments(arguments);
        grid.setAdapter(adapter);
        container.addView(gridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return gridView;
    }
}
