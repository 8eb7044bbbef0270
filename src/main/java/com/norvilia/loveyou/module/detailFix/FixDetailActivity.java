/*
 * Shows a swipeable set of detail pages described by PageType. The page list and start index
 * arrive as intent extras from startWithList or startWithPage, and restorePages loads them into
 * the adapter. The top action bar is shared by all pages. When a page is selected or scrolling
 * settles, its fragment's registerCor is called, and the fragment hands an EventCor to
 * applyEventCor. Only the fragment of the current page may set which menu views are shown and what
 * they do. That fragment is kept as barFragment so key presses can be passed to it.
 */
package com.norvilia.loveyou.module.detailFix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.app.base.PageType;
import com.norvilia.loveyou.module.detailFix.details.BaseDetailFragment;
import com.norvilia.loveyou.module.detailFix.details.EventCor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴的详情
 */
public class FixDetailActivity extends BaseActivity {
    private final String tag = "FixDetailActivity";
    /**
     * This is the last fragment accepted by applyEventCor. onKeyDown offers key events to it, and
     * it is cleared in onDestroy.
     */
    private BaseDetailFragment barFragment;


    /**
     * 以一个页面列表打开详情，列表超过2000项时只保留index前后各1000项
     */
    public static void startWithList(Context context, int index, List<PageType> list) {
        // A null list opens nothing.
        if(list==null){
            return;
        }
        List<PageType> subList = new ArrayList<>();
        // Long lists are cut to a window of at most 2000 pages, and the index is moved to match.
        // For example, with 5000 pages and index 3000, pages 2000 to 3999 are kept and the index
        // becomes 1000. With index 300, from is 0, to is 1300, and the index stays 300.
        if (list.size() > 2000) {
            int from = Math.max(0, index - 1000);
            int to = Math.min(list.size(), index + 1000);
            for (int i = from; i < to; i++) {
                subList.add(list.get(i));
            }
            index = index - from;
        } else {
            subList.addAll(list);
        }
        Intent intent = new Intent(context, FixDetailActivity.class);
        // The list is passed as Serializable, so every PageType and its data must be serializable.
        intent.putExtra("page_list", (Serializable) subList);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * 以单个页面打开详情
     */
    public static void startWithPage(Context context, PageType page) {
        // One page becomes a one-element list opened at index 0.
        List<PageType> list = new ArrayList<>();
        list.add(page);
        startWithList(context, 0, list);
    }

    private View actionBarView;
    private LinearLayout menuContainer;
    private ViewPager viewPager;
    private FixDetailPagerAdapter pagerAdapter;

    /**
     * 由Fragment调用接管顶部bar事件
     */
    public void applyEventCor(BaseDetailFragment fragment, @NonNull EventCor eventCor) {
        // Calls are ignored after the activity is finishing, or before onCreate has found the
        // action bar.
        if (isFinishingOrDestroyed() || actionBarView == null) {
            return;
        }
        BaseDetailFragment currentPageFragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
        // The ViewPager also creates neighbouring pages, and they may call in too. Only the
        // fragment showing now may take over the bar.
        if (currentPageFragment != fragment) {
            return;
        }
        barFragment = fragment;
        // Every menu child is hidden first, so buttons set up by the previous page do not stay
        // visible.
        for (int a = 0; a < menuContainer.getChildCount(); a++) {
            menuContainer.getChildAt(a).setVisibility(View.GONE);
        }
        actionBarView.setVisibility(eventCor.isVisible() ? View.VISIBLE : View.GONE);
        // Each key is a view id, and its map holds listeners under "cor_click" and
        // "cor_long_click". findViewById searches the whole window. If an id is not found, the
        // loop stops, and the later ids stay hidden.
        for (Integer id : eventCor.keySet()) {
            View view = findViewById(id);
            if (view == null) {
                break;
            }
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener((View.OnClickListener) eventCor.get(id).get("cor_click"));
            view.setOnLongClickListener((View.OnLongClickListener) eventCor.get(id).get("cor_long_click"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_home_detail);
        bindUploadService();
        actionBarView = findViewWithVisibility(R.id.detail_actionbar, false);
        menuContainer = findChildView(actionBarView, R.id.menu_container);
        viewPager = findView(R.id.viewpager);
        // The "read_update" extra defaults to true and is passed on to group message pages.
        pagerAdapter = new FixDetailPagerAdapter(getSupportFragmentManager(),getIntent().getBooleanExtra("read_update", true));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page's fragment may not be created yet, so null is checked before
                // registering.
                if (pagerAdapter.getCachedFragment(position) != null) {
                    pagerAdapter.getCachedFragment(position).registerCor();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // State 0 is ViewPager's idle state. The current page registers again once a
                    // swipe has settled.
                    case 0: // 滑动停止
                        pagerAdapter.getCachedFragment(viewPager.getCurrentItem()).registerCor();
                        break;
                }
            }
        });
        restorePages();
    }

    public void restorePages() {
        List<PageType> pageList = (List<PageType>) getIntent().getSerializableExtra("page_list");
        int index = getIntent().getIntExtra("index", 0);
        // A negative index is treated as the first page.
        index = Math.max(index, 0);
        pagerAdapter.setPages(pageList);
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cached fragment views are recycled and the caches cleared. The adapter and
        // barFragment are then dropped so they are not referenced after destruction.
        pagerAdapter.releaseAll();
        pagerAdapter = null;
        barFragment = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling goes in order: open overlays first, then the fragment that owns the bar,
        // then the default behaviour.
        if (dismissOverlays()) {
            return true;
        }
        if (barFragment != null && barFragment.handleKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
