/*
 * Supplies FixDetailActivity's pager with one detail fragment per PageType. It keeps a cache keyed
 * by position, which the activity uses to find the fragment of the current page. getItem builds
 * fragments through getOrCreateFragment. instantiateItem stores in the cache whatever fragment the
 * FragmentManager actually returns, and destroyItem recycles that fragment's view and removes it
 * from the cache. getItemPosition returns POSITION_NONE, so setPages followed by
 * notifyDataSetChanged rebuilds every page.
 */
package com.norvilia.loveyou.module.detailFix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.norvilia.loveyou.module.app.base.PageType;
import com.norvilia.loveyou.module.detailFix.adapter.NodeBao;
import com.norvilia.loveyou.module.detailFix.details.BaseDetailFragment;
import com.norvilia.loveyou.module.detailFix.details.GroupMsgDetailFragment;
import com.norvilia.loveyou.module.detailFix.details.NodeDetailFragment;
import com.norvilia.loveyou.utils.ViewRecycler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FixDetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps each page position to its fragment, for pages that are currently instantiated.
     */
    private HashMap<Integer, BaseDetailFragment> fragmentCache = new HashMap<>();
    private List<PageType> pageList = new ArrayList<>();
    /**
     * Passed only to group message pages.
     */
    private boolean readUpdate=false;

    public FixDetailPagerAdapter(FragmentManager fm,boolean readUpdate) {
        super(fm);
        this.readUpdate=readUpdate;
    }

    @Override
    public Fragment getItem(int position) {
        return getOrCreateFragment(position);
    }

    public void releaseAll() {
        for (BaseDetailFragment fragment : fragmentCache.values()) {
            ViewRecycler.recycleView(fragment.getView());
        }
        fragmentCache.clear();
        pageList.clear();
    }

    /**
     * The given list itself is stored, not a copy, so releaseAll later clears the caller's list. A
     * null list gives a count of 0.
     */
    public void setPages(List<PageType> pageList) {
        this.pageList = pageList;
        this.notifyDataSetChanged();
    }

    public BaseDetailFragment getOrCreateFragment(int position) {
        if (fragmentCache.get(position) == null) {
            PageType pageType = pageList.get(position);
            // Type 0 builds a NodeDetailFragment and type 3 a GroupMsgDetailFragment, and both
            // receive the NodeBao under "detail_bao". Any other type adds nothing, so the method
            // returns null for it.
            switch (pageType.type){
                case 0:
                    NodeBao nodeBao= (NodeBao) pageType.data;
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("detail_bao",nodeBao);
                    NodeDetailFragment fragment=new NodeDetailFragment();
                    fragment.setArguments(bundle);
                    fragmentCache.put(position,fragment);
                    break;
                case 3:
                    NodeBao groupMsgBao= (NodeBao) pageType.data;
                    Bundle groupMsgArgs=new Bundle();
                    groupMsgArgs.putSerializable("detail_bao",groupMsgBao);
                    groupMsgArgs.putBoolean("read_update",readUpdate);
                    GroupMsgDetailFragment groupMsgFragment=new GroupMsgDetailFragment();
                    groupMsgFragment.setArguments(groupMsgArgs);
                    fragmentCache.put(position,groupMsgFragment);
                    break;
            }
        }
        return fragmentCache.get(position);
    }

    public BaseDetailFragment getCachedFragment(int position){
        return fragmentCache.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is recycled before the fragment is removed from the cache and the pager removes
        // it.
        if (fragmentCache.get(position) != null) {
            ViewRecycler.recycleView(fragmentCache.get(position).getView());
            fragmentCache.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageList == null ? 0 : pageList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every fragment is reported as changed, so each data change recreates all pages instead
        // of moving them.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment restored from saved state instead of calling getItem. The
        // returned fragment becomes the cache entry, replacing any earlier one, whose view is
        // recycled first.
        BaseDetailFragment baseCellDetailFragment = (BaseDetailFragment) super.instantiateItem(container, position);
        if (fragmentCache.get(position) != null) {
            ViewRecycler.recycleView(fragmentCache.get(position).getView());
            fragmentCache.remove(position);
        }
        fragmentCache.put(position, baseCellDetailFragment);
        return baseCellDetailFragment;
    }
}
