/*
 * Shows one gif pack as pages of gif grids with a dot indicator. onCreate reads the pack name and
 * index from the fragment arguments. onActivityCreated then builds the pager and indicator and
 * asks GifEmoFile for the pack's data, so packName is already set when the file object is made.
 * When the data arrives, it fills the adapter, hides the indicator for a single page and may jump
 * to the last page.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.define;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.module.im.input.emoji.EmojiFragment;
import com.norvilia.loveyou.module.im.input.emoji.emojis.define.model.GifJson;
import com.norvilia.loveyou.ui.viewpager.PlayViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public class GifEmoFragment extends BaseFragment {

    private String packName;
    /**
     * Stays -1 when the arguments have no "index", and then the jump to the last page never
     * happens.
     */
    private int startIndex = -1;
    private GifEmoFile emoFile;

    private PlayViewPager viewPager;
    private GifPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;

    private void loadGifs() {
        emoFile.getGifJson(new GifJsonCallback() {
            @Override
            public void onLoaded(GifJson gifJson) {
                pagerAdapter.updateGifs(packName, gifJson.getData());
                // With 8 gifs there is one page and the indicator is hidden; with 9 there are two
                // pages and it shows.
                pageIndicator.setVisibility(pagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
                // coming from the following pack: show this pack's last page
                if(startIndex >= 0 && startIndex == (EmojiFragment.lastPosition - 1)) {
                    // With 17 gifs the count is 3, so the pager jumps to item 2.
                    viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewPager = findViewTyped(R.id.viewpager);
        viewPager.setDurationFactor(2);
        pagerAdapter = new GifPagerAdapter((BaseActivity) getActivity());
        // The fragment's arguments go to the adapter, which hands each grid page its own copy.
        pagerAdapter.setArguments(getArguments());
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = findViewTyped(R.id.pageIndicator);
        pageIndicator.setStrokeWidth(0);
        pageIndicator.setPageColor(Color.argb(85,187,187,187));
        pageIndicator.setFillColor(Color.rgb(255,212,72));
        pageIndicator.setViewPager(viewPager);

        emoFile = new GifEmoFile(packName);
        loadGifs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.emoji_gif_fragment_view);

        packName = getArguments().getString("pck");
        startIndex = getArguments().getInt("index",-1);
    }
}
