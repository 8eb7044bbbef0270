/*
 * Shows a group's zone messages as a list grouped by day. onCreate registers the broadcast and
 * upload-state receivers. onActivityCreated builds the list and its ZoneDayAdapter, records the
 * user's enter time, and fills the adapter, either from messages passed in the arguments or from
 * GroupMsgManager on a background task. On every adapter count change, the list is marked as
 * having no more pages, may jump to the message named by the last refresh broadcast, and passes a
 * count to a parent ZoneHomeFragment. Audio playback stops when the fragment pauses or is hidden.
 */
package com.norvilia.loveyou.module.group.zone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.GroupMsg;
import com.dalriria.uikit.feature.features.pullrefresh.callback.LoadCallback;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.module.app.base.DataListAdapter;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.group.zone.adapter.ZoneDayAdapter;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.data.ItemDataDay;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.module.zone.ZoneHomeFragment;
import com.norvilia.loveyou.ui.listview.RefreshLoadListView;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.List;

public class ZoneNodeFragment extends BaseFragment {

    private static String TAG = ZoneNodeFragment.class.getSimpleName();
    private RefreshLoadListView listView;
    private ZoneDayAdapter adapter;
    private String groupId;
    /**
     * Message ID taken from the refresh broadcast. The next count change uses it once and then
     * clears it.
     */
    private String nativeNodeId;

    private void registerReceivers() {
        // Only records the target and stops the upload check. The actual jump happens in
        // onCountChanged.
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                nativeNodeId = intent.getStringExtra("node_native_id");
                stopUploadCheck();
            }
        }, new String[]{"ACTION_REFRESH_ZONE"});
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshMsgs();
            }
        }, new String[]{"ACTION_UPDATE_GROUP_MSG"});
        // Only a successful upload reloads the messages; a failed one changes nothing here.
        observeUploadState(new UploadStateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean succ) {
                if (succ) {
                    refreshMsgs();
                }
            }
        });
    }

    private void updateEnterTime() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the shared AsyncTask executor, so the cache read and the save both
                // happen off the main thread.
                GroupMember member = GroupMemberCache.getInstance(getActivity()).findSelfInGroup(groupId);
                if (member != null) {
                    member.setRefreshEnterTime(System.currentTimeMillis());
                    GroupMemberCache.getInstance(getActivity()).saveMember(member);
                }
            }
        });
    }

    private void loadGroupMsgsFromArgs() {
        // Arguments may be missing or may hold an empty list. Either case falls back to a full
        // reload.
        final List<GroupMsg> msgs = getArguments() == null ? null : getArguments().<GroupMsg>getParcelableArrayList("group_msgs");
        if (msgs == null || msgs.size() == 0) {
            refreshMsgs();
            return;
        }
        new LifecycleAsyncTask<Void, List<ItemDataDay>>(this) {
            @Override
            public List<ItemDataDay> runInBackground(Void... params) {
                // The messages are already in memory, so only the grouping by day runs in the
                // background.
                return GroupMsgManager.getInstance(ZoneNodeFragment.this.getActivity()).groupByDay(msgs);
            }

            @Override
            public void onSuccess(List<ItemDataDay> itemDataDays) {
                // Checked again on delivery because the fragment may be finishing by the time the
                // task completes.
                if (ZoneNodeFragment.this.isFinishingOrDestroyed() || adapter == null) {
                    return;
                }
                adapter.flattenDays(itemDataDays);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    private ZoneHomeFragment getZoneHomeParent() {
        return getParentFragment() instanceof ZoneHomeFragment ? (ZoneHomeFragment) getParentFragment() : null;
    }

    public void refreshMsgs() {
        // Skips when detached, or before onActivityCreated has set listView. A broadcast can
        // arrive in that window because the receivers are registered in onCreate.
        if (getActivity() == null || listView == null) {
            return;
        }
        new LifecycleAsyncTask<Void, List<ItemDataDay>>(this) {
            @Override
            public List<ItemDataDay> runInBackground(Void... params) {
                if (ZoneNodeFragment.this.isFinishingOrDestroyed()) {
                    return null;
                }
                // Reading the group's messages and grouping them by day happen in the same
                // background pass.
                List<GroupMsg> msgs = GroupMsgManager.getInstance(ZoneNodeFragment.this.getActivity()).listByGroup(groupId, 0L);
                List<ItemDataDay> days = GroupMsgManager.getInstance(ZoneNodeFragment.this.getActivity()).groupByDay(msgs);
                return days;
            }

            @Override
            public void onSuccess(List<ItemDataDay> itemDataDays) {
                if (ZoneNodeFragment.this.isFinishingOrDestroyed() || adapter == null) {
                    return;
                }
                adapter.flattenDays(itemDataDays);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets only the bottom padding of the root view to the given input height, and only when it
     * differs from the current value.
     */
    public void setRootPaddingBottom(int inputHeight) {
        if (!isFinishingOrDestroyed()) {
            View rootView = findViewSafe(R.id.root_view);
            if (inputHeight != rootView.getPaddingBottom()) {
                rootView.setPadding(0, 0, 0, inputHeight);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing bundle gives an empty group ID.
        this.groupId = getArguments() == null ? "" : getArguments().getString("group_id");
        this.listView = (RefreshLoadListView) findViewSafe(android.R.id.list);
        // Pull-down refresh is turned off and onRefresh does nothing. Load-more only stops the
        // upload check.
        this.listView.setDownPullToRefreshEnable(false);
        this.listView.setLoadCallBack(new LoadCallback() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                stopUploadCheck();
            }
        });
        this.adapter = new ZoneDayAdapter(getActivity(), groupId);
        this.adapter.setOnCountChangedListener(new DataListAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int count) {
                if (!isFinishingOrDestroyed()) {
                    // Every count change marks paging as finished, since the whole group is loaded
                    // in one pass.
                    listView.showNoMore();
                    listView.finishRefresh();
                    // Jump to the node named by the last refresh broadcast, once
                    if (!StringUtils.isEmptyOrNull(nativeNodeId)) {
                        int index = adapter.indexOfMsgId(nativeNodeId);
                        if (index >= 0) {
                            // List positions include header rows, so the header count is added.
                            // For example, index 3 with one header selects position 4.
                            listView.setSelection(index + listView.getHeaderViewsCount());
                        }
                        // Cleared even when the ID is not found, so a stale target cannot move the
                        // list on a later refresh.
                        nativeNodeId = null;
                    }
                    if (getZoneHomeParent() != null) {
                        // The value returned by adapter.refreshAsync() is passed to the parent as
                        // the node unread count.
                        getZoneHomeParent()
                                .setNodeUnreadCount(adapter.refreshAsync());
                    }
                }
            }
        });
        this.listView.setAdapter(this.adapter);
        // The adapter is already attached here, so the loading tasks' onSuccess finds it non-null.
        updateEnterTime();
        loadGroupMsgsFromArgs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_zone_node_view);
        // Receivers exist from here on, before any view does, which is why refreshMsgs checks for
        // the list.
        registerReceivers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding stops audio, and the parent's node input is hidden or shown to match.
            AudioPlayer.stop();
        }
        if (getZoneHomeParent() != null) {
            getZoneHomeParent().setNodeInputHidden(hidden);
        }
    }

    @Override
    public void onPause() {
        AudioPlayer.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            // Rebuilds the adapter's items each time the fragment comes back to the foreground.
            this.adapter.rebuildItems();
        }
    }
}
