/*
 * Empty zone tab shown inside the home page: it inflates the empty-zone layout, shows the drawer,
 * zone and center bar items, clears the current group id, and wires the two side buttons to the
 * host's left and right menus.
 */
package com.norvilia.loveyou.module.zone;

import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarFragment;
import com.norvilia.loveyou.module.home.HomePageActivity;

public class ZoneEmptyFragment extends BaseBarFragment {

    private static String TAG = ZoneEmptyFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_zone_empty_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setViewsVisible(R.id.action_drawer, R.id.action_zone, R.id.action_bar_center_icon);
        bindActionListeners();
    }

    private void bindActionListeners() {
        // Cleared to an empty string each time the views are bound, so no group is current while
        // this screen is shown.
        UserSession.setCurrentGroupId("");

        // Both click handlers cast the host to HomePageActivity, so this fragment must only be
        // attached to that activity.
        findViewWithClick(R.id.action_drawer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomePageActivity) getActivity()).openLeftMenu();
            }
        });

        findViewWithClick(R.id.action_zone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomePageActivity) getActivity()).openRightMenu();
            }
        });

    }


}
