/*
 * Shows a group's timeline as items grouped by day in a list and keeps it current. The initial
 * data comes either from messages passed in the arguments or from a database query. In both cases
 * the grouping runs on a background thread and is handed to the adapter only while the fragment is
 * alive. Local broadcasts and an upload callback trigger a reload, or a load-more with a node to
 * jump to. The item click hook then stops the list indicators, scrolls to that node once, and
 * reports the adapter's content state to the parent ZoneHomeFragment. Receivers are registered in
 * onCreate, and views, adapter and group id are set up in onActivityCreated.
 */
package com.norvilia.loveyou.module.zone.node;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.GroupMsg;
import com.dalriria.uikit.feature.features.pullrefresh.callback.PullRefreshCallback;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.data.GroupDataManager;
import com.norvilia.loveyou.data.GroupMemberDao;
import com.norvilia.loveyou.base.BaseFragment;
import com.norvilia.loveyou.module.app.base.FragmentAsyncTask;
import com.norvilia.loveyou.module.app.base.BaseListAdapter.ItemClickListener;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.module.upload.callback.UploadCallback;
import com.norvilia.loveyou.module.zone.ZoneHomeFragment;
import com.norvilia.loveyou.module.zone.node.adapter.ZoneNodeAdapter;
import com.norvilia.loveyou.module.zone.node.adapter.groupmodel.data.ItemDataDay;
import com.norvilia.loveyou.ui.listview.RefreshLoadListView;
import com.norvilia.loveyou.utils.StringUtils;

import java.util.List;

public class ZoneNodeFragment extends BaseFragment{
    private static String tag = ZoneNodeFragment.class.getSimpleName();
    private RefreshLoadListView listView;
    private ZoneNodeAdapter adapter;
    private String groupId;
    private String jumpNodeId;

    /**
     * Called from onCreate, before the list exists, so an early refresh broadcast is dropped by
     * the listView check in refreshData.
     */
    private void registerReceivers() {
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshData();
            }
        }, new String[]{"ACTION_REFRESH_ZONE"});
        //跳到指定页的广播//
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The node id is kept until the adapter's item click hook consumes it after
                // loading.
                jumpNodeId = intent.getStringExtra("jumpToNode");
                loadMore();
            }
        }, new String[]{"ACTION_COLLECT_SUCCESS"});
        addUploadCallback(new UploadCallback() {

            @Override
            public void onUploadFinished(boolean b) {
                // Only a successful upload reloads the list.
                if (b){
                    refreshData();
                }
            }
        });
    }

    /**
     * Runs on AsyncTask's serial executor. If the first-enter time still equals the enter time
     * (for example both 1000), the first-enter and refresh-enter times are both set to the current
     * time and saved. Otherwise the record is left as it is.
     */
    private void updateEnterTime(){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GroupMember groupMember = GroupMemberDao.getInstance(getActivity()).findByGroupId(groupId);
                if (groupMember != null && groupMember.getFirstEnterGroupTime().equals(groupMember.getEnterGroupTime())){
                    groupMember.setFirstEnterGroupTime(System.currentTimeMillis());
                    groupMember.setRefreshEnterTime(System.currentTimeMillis());
                    GroupMemberDao.getInstance(getActivity()).update(groupMember);
                }
            }
        });
    }

    private void loadLocalMessages(){
        // Messages passed in the "group_msgs" argument skip the database; when they are absent or
        // empty, the full query in refreshData is used instead.
        final List<GroupMsg> groupMsgs = getArguments() == null ? null : getArguments().<GroupMsg>getParcelableArrayList("group_msgs");
        if (groupMsgs == null || groupMsgs.size() == 0){
            refreshData();
        } else {
            new FragmentAsyncTask<Void, List<ItemDataDay>>(this){

                @Override
                public List<ItemDataDay> runInBackground(Void... params) {
                    // Only the grouping by day runs in the background here, because the messages
                    // are already in hand.
                    return GroupDataManager.getInstance(getContext()).groupByDay(groupMsgs);
                }

                @Override
                public void onResult(List<ItemDataDay> result) {
                    // The result is dropped if the fragment was destroyed while the task ran.
                    if(!isDestroyed() && adapter != null){
                        adapter.setDayList(result);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns null when the parent is not a ZoneHomeFragment, so every caller checks before using
     * it.
     */
    private ZoneHomeFragment getZoneHomeParent(){
        if (getParentFragment() instanceof ZoneHomeFragment){
            return (ZoneHomeFragment)getParentFragment();
        }
        return null;
    }


    public void refreshData(){
        // Does nothing before onActivityCreated has created the list, which protects against
        // receivers that fire early.
        if (getActivity() == null)return;
        if (listView == null) return;
        new FragmentAsyncTask<Void,List<ItemDataDay>>(this){

            @Override
            public List<ItemDataDay> runInBackground(Void... params) {
                if (isDestroyed()) return null;
                // Loads the group's messages from the database and groups them by day in the same
                // background call.
                List<GroupMsg> groupMsgs = GroupDataManager.getInstance(getActivity()).queryGroupMsgs(groupId, 0L);
                return GroupDataManager.getInstance(getContext()).groupByDay(groupMsgs);
            }

            @Override
            public void onResult(List<ItemDataDay> result) {
                if(!isDestroyed() && adapter != null){
                    adapter.setDayList(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void adjustBottomPadding(int height){
        // Padding is only reset when the height changes; left, top and right padding are always
        // set to 0.
        if (isDestroyed())return;
        View root = findView(R.id.root_view);
        if (height != root.getPaddingBottom()){
            root.setPadding(0,0,0,height);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to an empty group id when no arguments were supplied.
        groupId = getArguments() == null ? "" : getArguments().getString("group_id");
        listView = findView(android.R.id.list);
        // Pull-down refresh is turned off, so onRefresh stays empty and only load-more is handled.
        listView.setDownPullToRefreshEnable(false);
        listView.setLoadCallBack(new PullRefreshCallback() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        adapter = new ZoneNodeAdapter(getActivity());
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The listener is used as a completion hook. It ignores calls after destruction,
                // stops both list indicators, and then handles a pending jump.
                if(!isDestroyed()) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    if (!StringUtils.isEmpty(jumpNodeId)) {
                        int index = adapter.indexOfNode(jumpNodeId);
                        if (index >= 0)
                            listView.setSelection(index + listView.getHeaderViewsCount());
                        // Cleared whether or not the node was found, so a jump is attempted at
                        // most once per broadcast.
                        jumpNodeId = null;
                    }
                    if(getZoneHomeParent() != null) {
                        getZoneHomeParent().updateContentState(adapter.getContentState());
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // The adapter is attached before any load starts, so the results of loadLocalMessages or
        // refreshData always find an adapter.
        updateEnterTime();
        loadLocalMessages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.fragment_zone_node_view);
        registerReceivers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            // Audio playback stops when the fragment is hidden as well as on pause, and the parent
            // is told of every visibility change.
            AudioPlayer.stop();
        }
        if(getZoneHomeParent() != null) {
            getZoneHomeParent().onNodeFragmentHiddenChanged(hidden);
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
        if (adapter != null){
            adapter.notifyResume();
        }
    }
}
