/*
 * Drives the home screen's group menu: it fetches the user's groups as three lists (pending,
 * visible spaces, hidden spaces), flattens them with section rows into a GroupMenuAdapter, and
 * selects and opens the current group. onCreate sets the layout; onActivityCreated then runs
 * initViews, which creates the list and adapter and starts the first load, then bindClickListeners
 * and registerReceivers. That order matters because the click setup uses views and the controller
 * assigned in initViews. Broadcasts and upload results reload or reselect groups later. The
 * groupMenuTypes field, filled by applyGroups, is what canAddTwoPersonZone counts.
 */
package com.norvilia.loveyou.module.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalriria.config.AppResources;
import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallback;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.module.common.WebViewActivity;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.group.service.ResultCallback;
import com.norvilia.loveyou.module.home.adapter.GroupMenuAdapter;
import com.norvilia.loveyou.module.home.adapter.GroupMenuListView;
import com.norvilia.loveyou.module.home.adapter.model.GroupMenuType;
import com.norvilia.loveyou.module.home.menu.AddMenuController;
import com.norvilia.loveyou.module.qrcode.scan.ScanActivity;
import com.norvilia.loveyou.module.setting.SearchActivity;
import com.norvilia.loveyou.module.template.HouseTemplateProvider;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.EmptyLayoutUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class GroupMenuFragment extends BaseFragment {
    public static final String TAG = GroupMenuFragment.class.getSimpleName();

    private GroupMenuListView listView;
    private GroupMenuAdapter adapter;
    private WMImageView roleHelpIcon;
    private LinearLayout addFriendView;
    private AddMenuController addMenuController;
    /**
     * Holds only the visible and hidden space entries from the last applyGroups, without title
     * rows or pending entries. It stays null until the first apply.
     */
    private List<GroupMenuType> groupMenuTypes;
    /**
     * 接收器注册
     */
    private void registerReceivers() {
        // A finished upload reloads the menu for the session's current group without closing it; a
        // failed upload is ignored.
        observeUploadState(new UploadStateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean isUploadSuccess) {
                if (isUploadSuccess) {
                    loadGroups(UserSession.getCurrentGroupId(), false);
                }
            }
        });
        // Passing -1 as the position makes selectGroup search the adapter for the id; the list
        // scrolls to that row and the menu closes. A missing or empty id does nothing.
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishingOrDestroyed()) {
                    String groupId = intent.getStringExtra("group_id");
                    if (!StringUtils.isEmptyOrNull(groupId)) {
                        selectGroup(groupId, -1, true, true);
                    }
                }
            }
        }, new String[]{"ACTION_UPDATE_GROUP_INDEX"});
        // When the intent carries no group id, the reload falls back to the session's current
        // group; close_menu defaults to false, so the menu stays open.
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String groupId = intent.getStringExtra("group_id");
                if (StringUtils.isEmptyOrNull(groupId))
                    groupId = UserSession.getCurrentGroupId();
                boolean closeMenu = intent.getBooleanExtra("close_menu", false);
                loadGroups(groupId, closeMenu);
            }
        }, new String[]{"ACTION_UPDATE_GROUP"});
        // The listView null check skips broadcasts that arrive before initViews has run. The ID
        // set is copied into a list for adapter.refreshGroups.
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isFinishingOrDestroyed()) return;
                if (listView == null) return;
                HashSet<String> groupIdSet = (HashSet<String>) intent.getSerializableExtra("group_id_set");
                adapter.refreshGroups(new ArrayList<String>(groupIdSet));
            }
        }, new String[]{"ACTION_IM_MESSAGE_RECEIPT"});
    }

    /**
     * 初始化参数
     */
    private void initArguments() {
        if (getArguments() != null) {
            ArrayList<GroupMenuType> unConfirmGroupMenuType = getArguments().getParcelableArrayList("unConfirmGroupMenuType");
            ArrayList<GroupMenuType> spaceGroupMenuType = getArguments().getParcelableArrayList("spaceGroupMenuType");
            ArrayList<GroupMenuType> hideSpaceGroupMenuType = getArguments().getParcelableArrayList("hideSpaceGroupMenuType");
            // The server fetch happens only when all three lists are absent; if any one is
            // present, the arguments are applied as they are.
            if (spaceGroupMenuType == null && unConfirmGroupMenuType == null && hideSpaceGroupMenuType == null) {
                loadGroups(UserSession.getCurrentGroupId(), true);
            } else {
                String currentGroupId = getArguments().getString("group_id");
                // The order pending, visible, hidden must match the indexes 0, 1 and 2 that
                // applyGroups reads.
                ArrayList<ArrayList<GroupMenuType>> groupMenuTypes = new ArrayList();
                groupMenuTypes.add(unConfirmGroupMenuType);
                groupMenuTypes.add(spaceGroupMenuType);
                groupMenuTypes.add(hideSpaceGroupMenuType);
                applyGroups(groupMenuTypes, currentGroupId, true);
            }
        } else {
            loadGroups(UserSession.getCurrentGroupId(), true);
        }
    }

    /**
     * 绑定事件
     */
    private void bindClickListeners() {
        // Opens the help page in a WebViewActivity with the feedback option enabled.
        roleHelpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("FUNC_ADD_HELP_CLICK2");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("show_feedback", true);
                intent.putExtra("title", AppResources.getString(R.string.setting_help_title));
                intent.putExtra("url", ApiConfig.Contact_Help.toString());
                startActivity(intent);
            }
        });

        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("FUNC_ADD_ALL_CLICK2");
                addMenuController.show();
            }
        });

        // Index 0 creates a space, 1 opens search and 2 opens the scanner; any other index does
        // nothing.
        addMenuController.setListener(new AddMenuController.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0://建两人空间
                        EventAgent.logEvent("FUNC_ADD_TWO_PERSON_ZONE_CLICK2");
                        if (canAddTwoPersonZone()) {
                            WMHouseTemplate template = HouseTemplateProvider.pickRandomTemplate();
                            // The new group uses a randomly picked house template's photo and the
                            // default group name.
                            GroupRequests.createGroup(getActivity(), getActivity().getString(R.string.default_group_name), template.houseTemplatePhoto, null, null, new EmptyResponseCallback() {
                                @Override
                                public void onSuccessData(JSONObject response) {
                                    JsonWrapper wrapper = new JsonWrapper(response.toString());
                                    String groupId = wrapper.getData().getString("groupId");
                                    // Only a non-empty groupId continues: reloading with that id
                                    // makes applyGroups select the new group, its page opens, and
                                    // both menus close 100 ms later.
                                    if (!StringUtils.isEmptyOrNull(groupId)) {
                                        loadGroups(groupId, true);
                                        GroupRequests.openGroupPage(getActivity(), groupId);
                                        EventAgent.logEvent("FUNC_ADD_TWO_PERSON_ZONE_SUCCESS2");
                                        closeMenuAfter(100);
                                    }
                                }
                            });
                        } else {
                            // At the limit, a toast is shown and only the add menu is hidden at
                            // once; the home menu stays open.
                            ToastUtils.showToast(R.string.limit_build_3_single_groups);
                            closeAddMenu();
                        }
                        break;
                    case 1://搜索空间ID
                        EventAgent.logEvent("FUNC_SEARCH_ID_CLICK2");
                        startActivity(new Intent(getActivity(), SearchActivity.class));
                        closeMenuAfter(100);
                        break;
                    case 2://扫码
                        EventAgent.logEvent("FUNC_QRCODE_SACN2");
                        ScanActivity.start(getActivity());
                        closeMenuAfter(100);
                        break;
                }
            }
        });
    }

    /**
     * Counts entries whose onlySelf() is true; with two such groups 2 < 3 allows creation, with
     * three it refuses. A null or empty list counts as 0, so creation is allowed before the first
     * load finishes.
     */
    private boolean canAddTwoPersonZone() {
        int groupCount = 0;
        if (groupMenuTypes != null && !groupMenuTypes.isEmpty()) {
            for (GroupMenuType groupMenuType : groupMenuTypes) {
                if (groupMenuType != null && groupMenuType.onlySelf()) {
                    groupCount++;
                }
            }
        }
        return groupCount < 3;
    }

    /**
     * 初始化View
     */
    public void initViews() {
        // The adapter must be attached here before initArguments, because loadGroups and
        // applyGroups use both listView and adapter.
        listView = findViewTyped(R.id.friends_list);
        adapter = new GroupMenuAdapter(getActivity(), getActivity());
        listView.setAdapter(adapter);
        // Pull-down refresh is off; load-more reloads the whole menu rather than fetching a next
        // page.
        listView.setDownPullToRefreshEnable(false);
        listView.setLoadCallBack(new LoadCallback() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadGroups(UserSession.getCurrentGroupId(), false);
            }
        });
        // loadGroups and applyGroups switch this status layout between its loading and empty
        // states.
        listView.setEmptyView(findViewSafe(R.id.status_layout));

        roleHelpIcon = findViewTyped(R.id.role_help);
        addFriendView = findViewTyped(R.id.add_friend);
        // Requires the host activity to be a BaseActivity, or the cast fails.
        addMenuController = new AddMenuController(this, (BaseActivity) getActivity());

        // Runs last because a load immediately touches listView's empty view.
        initArguments();
    }

    /**
     * 延迟关闭菜单
     */
    public void closeMenuAfter(int millis) {
        // The fragment state is checked again when the delay ends, since it may be gone by then.
        // The host is cast to HomePageActivity so both the side menu and the add popup close.
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                if (!isFinishingOrDestroyed()) {
                    ((HomePageActivity) getActivity()).closeMenu();
                    closeAddMenu();
                }
            }
        }, millis);
    }

    /**
     * 选择空间
     *
     * @param position
     */
    public void selectGroup(String groupId, int position, boolean scrollToTop, boolean closeMenu) {
        // An empty id still opens the group page, with null, for example when applyGroups cleared
        // the id because the safebox is locked and no visible spaces exist.
        if (StringUtils.isEmptyOrNull(groupId)) {
            GroupRequests.openGroupPage(getContext(), null, closeMenu);
            return;
        }
        // A position of -1 means look the id up: null rows are skipped, the match ignores case,
        // and the first match wins. With rows [title, A, B] and id "b", the position becomes 2.
        if (position == -1) {
            List<GroupMenuType> groupMenuTypes = adapter.getItems();
            if (groupMenuTypes != null && groupMenuTypes.size() > 0) {
                for (int i = 0; i < groupMenuTypes.size(); i++) {
                    if (groupMenuTypes.get(i) == null) continue;
                    if (groupId.equalsIgnoreCase(groupMenuTypes.get(i).groupId)) {
                        position = i;
                        break;
                    }
                }
            }
        }
        // An id not found in the list ends the call with no menu close and no scroll.
        if (position == -1) return;
        // Opens the page for the session's current group rather than the groupId argument, and
        // only when selectPosition reports true.
        if (adapter.selectPosition(position)) {
            GroupRequests.openGroupPage(getContext(), UserSession.getCurrentGroupId(), closeMenu);
            adapter.notifyDataSetChanged();
        }
        // The menu closes even when the selection did not change.
        if (closeMenu) {
            closeMenuAfter(100);
        }
        if (scrollToTop) {
            listView.setSelection(position);
        }
    }

    /**
     * 加载空间信息
     *
     * @param groupId
     */
    public void loadGroups(final String groupId, final boolean closeMenu) {
        // The loading state is shown before the request, and each result path below replaces it.
        EmptyLayoutUtil.showLoading(listView.getEmptyView());
        GroupRequests.loadGroupMenus(getActivity(), new ResultCallback<ArrayList<ArrayList<GroupMenuType>>>() {
            @Override
            public void onResult(ArrayList<ArrayList<GroupMenuType>> data) {
                // The callback can arrive after the fragment is gone or before views exist, so
                // those cases are dropped.
                if (isFinishingOrDestroyed()) return;
                if (listView == null) return;
                // A null result clears the list, shows the empty state and ends both refresh and
                // load-more.
                if (data == null) {
                    adapter.setItems(new ArrayList<GroupMenuType>());
                    EmptyLayoutUtil.showEmpty(listView.getEmptyView());
                    listView.finishRefresh();
                    listView.showNoMore();
                } else {
                    applyGroups(data, groupId, closeMenu);
                }
            }

            @Override
            public void onError(String message) {
                // No groups are reported as an error; they end the loading state as a null result.
                onResult(null);
            }
        });
    }

    /**
     * 应用Groups
     *
     * @param datas
     * @param currentGroupId
     */
    public void applyGroups(ArrayList<ArrayList<GroupMenuType>> datas, String currentGroupId, boolean closeMenu) {
        // Expects at least three lists in the order pending, visible, hidden. An empty outer list
        // returns early and leaves the previous rows and loading state in place.
        if (datas == null || datas.isEmpty()) return;
        List<GroupMenuType> unConfirmGroupMenuTypes = datas.get(0);
        List<GroupMenuType> spaceGroupMenuTypes = datas.get(1);
        List<GroupMenuType> hideSpaceGroupMenuTypes = datas.get(2);

        // This local list is what the adapter shows, title rows included; the field of the same
        // name is filled separately.
        List<GroupMenuType> groupMenuTypes = new ArrayList<GroupMenuType>();
        //等待确认的
        if (unConfirmGroupMenuTypes.size() > 0) {
            // Pending groups come first under a "wait_add" title row.
            groupMenuTypes.add(new GroupMenuType(GroupMenuType.TYPE_TITLE, R.string.wait_add));
            groupMenuTypes.addAll(unConfirmGroupMenuTypes);
        }

        // The field is reused and cleared on each apply, so it never mixes entries from two loads.
        if (this.groupMenuTypes == null) {
            this.groupMenuTypes = new ArrayList<GroupMenuType>();
        } else {
            this.groupMenuTypes.clear();
        }

        //空间
        if (spaceGroupMenuTypes.size() > 0) {
            this.groupMenuTypes.addAll(spaceGroupMenuTypes);
            // The "my_space" title is added only when a pending section sits above; without
            // pending groups, spaces start the list with no header.
            if (unConfirmGroupMenuTypes.size() > 0) {
                groupMenuTypes.add(new GroupMenuType(GroupMenuType.TYPE_TITLE, R.string.my_space));
            }
            // Falls back to the first visible space when the requested group is unavailable. If
            // group "X" was deleted, the first space's id is selected instead.
            if (!GroupRequests.isGroupAvailable(getActivity(), currentGroupId)) {
                currentGroupId = spaceGroupMenuTypes.get(0).groupId;
            }
            groupMenuTypes.addAll(spaceGroupMenuTypes);
        }
        //隐藏空间
        if (hideSpaceGroupMenuTypes.size() > 0) {
            this.groupMenuTypes.addAll(hideSpaceGroupMenuTypes);
            // A locked safebox shows one safebox row in place of the hidden spaces. With no
            // visible spaces the id becomes null, so selectGroup opens the page with null.
            if (UserSession.isLockSafebox()) {
                groupMenuTypes.add(new GroupMenuType(GroupMenuType.TYPE_SAFE_BOX));
                if (spaceGroupMenuTypes.size() == 0) {
                    currentGroupId = null;
                }
            } else {
                // An unlocked safebox lists the hidden spaces under their title; an id that is
                // still unavailable becomes null.
                groupMenuTypes.add(new GroupMenuType(GroupMenuType.TYPE_SAFE_TITLE));
                groupMenuTypes.addAll(hideSpaceGroupMenuTypes);
                if (!GroupRequests.isGroupAvailable(getActivity(), currentGroupId)) {
                    currentGroupId = null;
                }
            }
        }
        // An empty result shows the empty view and skips selection.
        if (groupMenuTypes.size() == 0) {
            adapter.setItems(groupMenuTypes);
            adapter.notifyDataSetChanged();
            EmptyLayoutUtil.showEmpty(listView.getEmptyView());
        } else {
            adapter.setItems(groupMenuTypes);
            // Scrolling to the selected row happens only when HomePageActivity.isTopActivity is
            // set.
            selectGroup(currentGroupId, -1, HomePageActivity.isTopActivity, closeMenu);
        }
        // Ends the list's refresh and load-more states for every non-early return.
        listView.showNoMore();
        listView.finishRefresh();
        // Both static flags are reset after each apply, so later reloads do not scroll to the
        // selection unless the flags are set again.
        HomePageActivity.isForeground = false;
        HomePageActivity.isTopActivity = false;
    }

    public void closeAddMenu() {
        if (addMenuController != null) {
            addMenuController.hide();
        }
    }

    /**
     * Jumps the list to its first row. When isFinishingOrDestroyed reports true, the jump is
     * posted 300 ms later instead of run at once.
     */
    public void scrollToTop() {
        if (isFinishingOrDestroyed()) {
            postDelayedSafe(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            }, 300L);
        } else {
            listView.setSelection(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because bindClickListeners uses the views and the controller
        // it assigns.
        initViews();
        bindClickListeners();
        registerReceivers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set in onCreate, which runs before onActivityCreated, where the views are
        // looked up by id.
        setLayoutId(R.layout.fragment_friend_menu_view);
    }
}
