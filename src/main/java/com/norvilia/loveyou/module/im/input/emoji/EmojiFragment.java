/*
 * Input panel that shows emojis in a pager built by EmojiPagerAdapter: the first page holds the
 * system emojis and each further page holds an installed pack. The fragment's own arguments,
 * including group_id, are handed to the adapter, which copies them into every page so that clicks
 * reach the right chat.
 */
package com.norvilia.loveyou.module.im.input.emoji;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.im.input.BaseChatInputFragment;
import com.norvilia.loveyou.module.im.input.emoji.adapter.EmojiPagerAdapter;
import com.norvilia.loveyou.ui.viewpager.PlayViewPager;

public class EmojiFragment extends BaseChatInputFragment {

    /** The emoji page shown last, so a GIF pack entered from the next one opens on its last page. */
    public static int lastPosition;

    private PlayViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_emoji_home_view);
    }

    @Override
    public String getInputType() {
        return "Emoji";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pager = findViewTyped(R.id.viewpager);
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(getChildFragmentManager());
        adapter.setArguments(getArguments());
        pager.setAdapter(adapter);
        // Every page change is recorded in the static lastPosition, which all instances share.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lastPosition = position;
            }
        });
    }
}
