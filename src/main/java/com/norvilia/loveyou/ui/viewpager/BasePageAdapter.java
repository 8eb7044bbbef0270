/*
 * Base PagerAdapter for adapters whose page objects are the page Views themselves. destroyItem
 * hands a removed page to ViewRecycler before detaching it, and isViewFromObject matches a view to
 * its page by identity.
 */
package com.norvilia.loveyou.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.loveyou.utils.ViewRecycler;

public abstract class BasePageAdapter extends PagerAdapter {
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        if(object != null && object instanceof View) {
            ViewRecycler.recycle((View) object);
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
