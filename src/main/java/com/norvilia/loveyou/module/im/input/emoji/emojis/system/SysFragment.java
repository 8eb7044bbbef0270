package com.norvilia.loveyou.module.im.input.emoji.emojis.system;

import android.graphics.Color;
import android.os.Bundle;

import com.dalriria.emoji.EmojiManager;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.ui.viewpager.PlayViewPager;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Popular emojis shown as grid pages of 20, with a dot indicator under the pager.
 */
public class SysFragment extends BaseFragment {

    private CirclePageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.emoji_sys_fragment_grid_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Find the ViewPager
        PlayViewPager pager = findViewTyped(R.id.viewpager);

        // Create an adapter with the emoji pages we show on the ViewPager
        SysPagerAdapter adapter = new SysPagerAdapter(getActivity(), EmojiManager.getPopularEmojis(getActivity()));
        // Arguments carry "group_id" down to every grid page.
        adapter.setArguments(getArguments());
        pager.setAdapter(adapter);
        pager.setDurationFactor(2f);
        // Find the indicator from the layout
        indicator = findViewTyped(R.id.pageIndicator);
        // Set indicator properties
        indicator.setStrokeWidth(0);
        // Inactive dots are translucent grey (alpha 85 of 255, RGB 187,187,187). The current
        // page's dot is opaque yellow.
        indicator.setPageColor(Color.argb(85, 187, 187, 187));
        indicator.setFillColor(Color.rgb(255, 212, 72));
        // Set viewPager for this indicator
        indicator.setViewPager(pager);
    }
}
