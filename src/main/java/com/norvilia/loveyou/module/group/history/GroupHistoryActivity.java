/*
 * Shows one group's history as a list built off the main thread. onCreate reads the group id and
 * enter time. loadHistory then turns the group's messages into row objects inside a
 * LifecycleAsyncTask and hands them to showItems. showItems binds the rows to the ListView and
 * sends clicks on node rows to FixDetailActivity. The click handler indexes the same row list that
 * the adapter shows.
 */
package com.norvilia.loveyou.module.group.history;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.model.WMGroupMsg;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.base.LifecycleAsyncTask;
import com.norvilia.loveyou.module.app.base.PageType;
import com.norvilia.loveyou.module.detailFix.FixDetailActivity;
import com.norvilia.loveyou.module.detailFix.adapter.NodeBao;
import com.norvilia.loveyou.module.group.history.historymodel.BottomData;
import com.norvilia.loveyou.module.group.history.historymodel.GroupMsgLimitData;
import com.norvilia.loveyou.module.group.history.historymodel.ItemData;
import com.norvilia.loveyou.module.group.history.historymodel.NodeData;
import com.norvilia.loveyou.module.publish.view.PhotoTagParser;
import com.norvilia.loveyou.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's history (extras "group_id" and "time", the user's enter time): every message of the
 * group newest first, one row per node (time-limited messages as one row), and a last row with the
 * time the user joined. A node row opens the detail page.
 */
public class GroupHistoryActivity extends BaseBarActivity {

    private String groupId;
    private long enterTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_history_view);
        setViewsVisible(R.id.action_back);
        setTitle(getString(R.string.zone_history));
        groupId = getIntent().getStringExtra("group_id");
        // A missing "time" extra leaves enterTime at 0, which drops the joined row at the end.
        enterTime = getIntent().getLongExtra("time", 0);
        loadHistory();
    }

    private void loadHistory() {
        new LifecycleAsyncTask<Void, List<ItemData>>(this) {
            @Override
            public List<ItemData> runInBackground(Void... params) {
                List<ItemData> items = new ArrayList<>();
                // Runs on the background thread. A null result leaves only the optional joined
                // row.
                List<WMGroupMsg> msgs = GroupMsgManager.getInstance(GroupHistoryActivity.this).listDisplayByGroup(groupId, 0L);
                if (msgs != null) {
                    for (WMGroupMsg msg : msgs) {
                        // A message with a positive effectTime becomes one time-limited row, and
                        // its nodes are not listed. For example, a message with effectTime 60 and
                        // three nodes gives a single row.
                        if (msg.effectTime != null && msg.effectTime > 0) {
                            GroupMsgLimitData limit = new GroupMsgLimitData(1, false);
                            limit.setGroupMsg(msg);
                            items.add(limit);
                        } else if (msg.nodes != null) {
                            // Otherwise each node becomes its own row, carrying the message id and
                            // the message's showTimestamp. A message with two nodes gives two rows
                            // with the same time.
                            for (WMNode node : msg.nodes) {
                                NodeData data = new NodeData(0, 0);
                                data.setNode(node);
                                data.setMsgId(msg.groupMsgId);
                                // A null showTimestamp is shown as time 0 rather than skipped.
                                data.setShowTimestamp(msg.showTimestamp == null ? 0 : msg.showTimestamp);
                                items.add(data);
                            }
                        }
                    }
                }
                if (enterTime > 0) {
                    // Added after every message row, so it is the last row.
                    items.add(new BottomData(3, enterTime));
                }
                return items;
            }

            @Override
            public void onSuccess(List<ItemData> items) {
                // Runs after the background work with the built rows. The same list becomes the
                // adapter's data and the click handler's lookup.
                showItems(items);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showItems(final List<ItemData> items) {
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<ItemData>(this, R.layout.item_group_history_view, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled. Each branch below sets both text views, replacing any text
                // left in a reused row.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_group_history_view, parent, false);
                }
                ItemData item = getItem(position);
                TextView timeView = (TextView) convertView.findViewById(R.id.history_time);
                TextView contentView = (TextView) convertView.findViewById(R.id.history_content);
                if (item instanceof NodeData) {
                    WMNode node = ((NodeData) item).getNode();
                    timeView.setText(DateUtils2.formatTimeWithPattern(item.getShowTimestamp(), "yyyy.MM.dd HH:mm"));
                    // Node content goes through PhotoTagParser before it is displayed.
                    contentView.setText(PhotoTagParser.toDisplayText(node.content));
                } else if (item instanceof GroupMsgLimitData) {
                    timeView.setText(getString(R.string.yuehoujifen));
                    // The time-limited row fills the zone_limit_content format string with the
                    // message's effect time.
                    contentView.setText(String.format(getString(R.string.zone_limit_content), ((GroupMsgLimitData) item).getEffectTime()));
                } else if (item instanceof BottomData) {
                    timeView.setText(DateUtils2.formatTimeWithPattern(((BottomData) item).getEnterTimestamp(), "yyyy.MM.dd HH:mm"));
                    contentView.setText(R.string.zone_history_enter);
                }
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the same list the adapter shows.
                ItemData item = items.get(position);
                // Only node rows open a detail page. Time-limited and joined rows ignore clicks.
                if (item instanceof NodeData) {
                    NodeBao node = new NodeBao();
                    node.type = 3;
                    node.msg_id = ((NodeData) item).getMsgId();
                    node.native_node_id = ((NodeData) item).getNode().native_id;
                    // Opens a single detail page for this node, found by its message id and native
                    // node id.
                    FixDetailActivity.startWithPage(GroupHistoryActivity.this, new PageType(3, node));
                }
            }
        });
    }
}
