/*
 * Supplies the emoji panel's pages to a ViewPager: position 0 is SysFragment and position n is a
 * GifEmoFragment for installed pack n-1. Page fragments are tracked in a position map. getItem
 * fills it, instantiateItem refreshes it with what the framework returns, and destroyItem clears
 * it after recycling the page's view.
 */
package com.norvilia.loveyou.module.im.input.emoji.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.module.im.input.emoji.emojis.define.GifEmoFragment;
import com.norvilia.loveyou.module.im.input.emoji.emojis.market.download.EmojiDownloadState;
import com.norvilia.loveyou.module.im.input.emoji.emojis.system.SysFragment;
import com.norvilia.loveyou.utils.ViewRecycler;

import java.util.HashMap;

/**
 * Pager with the system emoji page (SysFragment) first, then one GifEmoFragment per installed pack. It keeps its own map of the live page
 * fragment per position.
 */
public class EmojiPagerAdapter extends FragmentStatePagerAdapter {

    private Bundle arguments;

    public EmojiPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private HashMap<Integer, BaseFragment> fragments = new HashMap<>();

    @Override
    public Fragment getItem(int position) {
        if (fragments.get(position) == null) {
            BaseFragment page = position == 0 ? new SysFragment() : new GifEmoFragment();
            // Each page gets its own copy of the shared arguments, so adding pck and index does
            // not alter the Bundle seen by other pages. With 3 installed packs, position 2 gets
            // the pack at list index 1 and index 2.
            Bundle pageArguments = arguments == null ? new Bundle() : new Bundle(arguments);
            if (position > 0) {
                pageArguments.putString("pck", EmojiDownloadState.getInstalledPacks().get(position - 1));
                pageArguments.putInt("index", position);
            }
            page.setArguments(pageArguments);
            fragments.put(position, page);
        }
        return fragments.get(position);
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragments.get(position) != null) {
            View view = fragments.get(position).getView();
            ViewRecycler.recycle(view);
            fragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return 1 + EmojiDownloadState.getInstalledPacks().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The framework may return a fragment it already holds for this position instead of
        // calling getItem, so the map entry is replaced with whatever it returns.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        if (fragments.get(position) != null) {
            View view = fragments.get(position).getView();
            ViewRecycler.recycle(view);
            fragments.remove(position);
        }
        fragments.put(position, fragment);
        return fragment;
    }
}
