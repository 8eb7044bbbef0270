/*
 * Shows the card messages of one chat as a list, or an empty layout with a hint or failure text
 * when there are none. The chat id comes in through the intent extra that start() sets. The
 * messages are loaded once in onCreate. The screen closes itself in two cases: when the activity
 * it started for a result returns code 99, which it passes on to its own caller, and when an
 * "ACTION_CARD_FINISH" broadcast arrives.
 */
package com.norvilia.loveyou.module.im.input.card.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.model.query.CallBack;
import com.dalriria.leankit.model.query.CardQuery;
import com.dalriria.config.Logger;
import com.norvilia.loveyou.ui.listview.feature.PullRefreshFeature;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.ui.listview.WMFeatureListView;

import java.util.List;

public class TaskListActivity extends BaseBarActivity {

    private String chatId;

    private WMFeatureListView listView;
    private TaskListAdapter adapter;

    private LinearLayout emptyLayout;
    private WMImageView emptyImage;
    private WMTextView emptyText;

    /**
     * Opens the list for result with request code 200, passing the chat id under "chat_id", the
     * key onCreate reads back.
     */
    public static void start(Activity activity, String chatId) {
        Intent intent = new Intent(activity, TaskListActivity.class);
        intent.putExtra("chat_id", chatId);
        activity.startActivityForResult(intent,200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 99 is handled, whatever the request code. The same 99 is set before
        // finishing, so the caller of this screen also receives 99 and can close in turn.
        if(resultCode == 99) {
            setResult(99);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_tasklist_view);
        setViewsVisible(R.id.action_back);
        setTitle("历史任务");

        // Null when the activity was started without the "chat_id" extra; the value goes to
        // CardQuery.find unchanged.
        chatId = getIntent().getStringExtra("chat_id");

        listView = findView(android.R.id.list);
        emptyLayout = findView(R.id.empty_layout);
        emptyImage = findView(R.id.empty_image);
        emptyText = findView(R.id.empty_text);
        emptyImage.setBackgroundResource(R.drawable.ic_card2_task_list_empty);
        emptyText.setText(R.string.default_task_list_empty);

        listView.addFeature(new PullRefreshFeature(this));
        adapter = new TaskListAdapter(this);
        listView.setAdapter(adapter);

        // The receiver closes the list whenever a broadcast registered under "ACTION_CARD_FINISH"
        // arrives, and ignores the intent's contents.
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        },"ACTION_CARD_FINISH");

        // This is the only load call in the class, so the list shows what the query returned when
        // the screen was created.
        loadTasks();
    }

    private void loadTasks() {
        CardQuery.find(chatId, new CallBack<IMCardMessage>() {
            @Override
            public void done(List<IMCardMessage> messageList, AVException e) {
                Logger.d("CardQuery","messageList:"+ messageList);
                // A null list and an empty list both show the empty layout; a query error shows
                // the same layout with a failure message instead.
                if(e != null) {
                    Logger.d("CardQuery","error:"+ e);
                    emptyText.setText("加载失败");
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if(messageList != null && messageList.size() > 0) {
                    adapter.setMessages(messageList);
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
