/*
 * Shows an empty zone layout under a bar with drawer, zone and center-icon items, and wires the
 * drawer and zone items to the hosting HomePageActivity. The layout is set in onCreate; the bar
 * items and click handlers are set up in onActivityCreated, once the host activity exists.
 */
package com.norvilia.loveyou.module.home;

import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.AppConfig2;
import com.norvilia.loveyou.base.BaseBarFragment;

/**
 * 带有头部的空界面
 */
public class ZoneEmptyFragment extends BaseBarFragment
{
    private static String TAG = ZoneEmptyFragment.class.getSimpleName();
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_zone_empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        showBarItems(R.id.action_drawer, R.id.action_zone, R.id.action_bar_center_icon);

        bindClickListeners();
    }

    private void bindClickListeners()
    {
        // Stores an empty current zone id each time the listeners are bound.
        AppConfig2.setCurrentZoneId("");
        // Both handlers cast the host to HomePageActivity, so this fragment must be attached to
        // that activity.
        this.setClickListener(R.id.action_drawer,new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((HomePageActivity)getActivity()).openDrawer();
            }
        });

        this.setClickListener(R.id.action_zone,new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((HomePageActivity)getActivity()).openZone();
            }
        });
    }
}
