/*
 * Hosts the couple task card flow on one ViewFlipper: the task panel is child 0 and the card panel
 * is child 1. Callbacks from each panel switch between these pages or open the task list. Group
 * and chat ids come from the intent, and a missing one is filled from the local group chat
 * database before the panels are built. Pause and destroy reach both panel controllers, while
 * resume reaches only the visible one. Back on the card page returns to the task page, and a
 * result code of 99 from a launched screen closes this one.
 */
package com.norvilia.loveyou.module.im.input.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ViewFlipper;

import com.dalriria.dblib.android.GroupChat;
import com.dalriria.leankit.db.GroupChatDbHelper;
import com.dalriria.leankit.util.TextUtil;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.im.input.card.list.TaskListActivity;
import com.norvilia.loveyou.module.im.input.card.panel.CardPanel;
import com.norvilia.loveyou.module.im.input.card.panel.TaskPanel;

public class CardTaskActivity extends BaseBarActivity {

    public static void start(Activity activity, String groupId) {
        Intent intent = new Intent(activity, CardTaskActivity.class);
        intent.putExtra("group_id", groupId);
        // The request code 200 is not checked in onActivityResult; only the result code matters.
        activity.startActivityForResult(intent, 200);
    }

    private String groupId;

    private String chatId;

    private ViewFlipper viewFlipper;

    private TaskPanel taskPanel;

    private CardPanel cardPanel;

    private void showCardPage(boolean hasTask) {
        cardPanel.prepare(hasTask);
        viewFlipper.setDisplayedChild(1);
    }

    private void showTaskPage() {
        taskPanel.onShow();
        viewFlipper.setDisplayedChild(0);
    }

    private void resolveChatIds() {
        groupId = getIntent().getStringExtra("group_id");
        chatId = getIntent().getStringExtra("chat_id");
        // A lookup runs only when exactly one id is present; if both are empty or both are set,
        // the ids stay as given.
        if (TextUtil.isEmpty(groupId) && !TextUtil.isEmpty(chatId)) {
            GroupChat groupChat = GroupChatDbHelper.getInstance(this).queryGroupChatByChatId(chatId);
            if (groupChat != null) {
                groupId = groupChat.getGroupId();
            }
        } else if (!TextUtil.isEmpty(groupId) && TextUtil.isEmpty(chatId)) {
            GroupChat groupChat = GroupChatDbHelper.getInstance(this).queryGroupChatByGroupId(groupId);
            if (groupChat != null) {
                chatId = groupChat.getChatId();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the result CreateAudioTaskActivity sets after sending a card, so the whole flow
        // closes with it.
        if (resultCode == 99) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (viewFlipper.getDisplayedChild() == 1) {
            showTaskPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_task);
        setViewsVisible(new Integer[]{R.id.action_back});
        setTitle("情侣任务卡");

        // Must run before the panels are built, because they receive chatId and groupId at
        // construction.
        resolveChatIds();

        viewFlipper = findView(R.id.viewflipper);

        taskPanel = new TaskPanel(this, viewFlipper, chatId, groupId);
        taskPanel.setCallback(new TaskPanel.Callback() {
            @Override
            public void onShowCard() {
                showCardPage(false);
            }

            @Override
            public void onShowTaskCard() {
                showCardPage(true);
            }

            @Override
            public void onShowTaskList() {
                TaskListActivity.start(CardTaskActivity.this, chatId);
            }


        });

        cardPanel = new CardPanel(this, viewFlipper, chatId, groupId);
        cardPanel.setCallback(new CardPanel.Callback() {
            @Override
            public void onCardSent() {
                showTaskPage();
                // After a send, the task page is shown and then reloaded, so it reflects the new
                // card.
                taskPanel.reload();
            }

            @Override
            public void onBack() {
                showTaskPage();
            }

            @Override
            public void onFinish() {
                finish();
            }

        });

        // Starting on the task page also triggers its onShow.
        showTaskPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskPanel.getController().release();
        cardPanel.getController().release();
    }

    @Override
    public void onPause() {
        super.onPause();
        taskPanel.getController().pause();
        cardPanel.getController().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both controllers are paused in onPause, but only the one for the displayed child is
        // resumed here.
        if (viewFlipper.getDisplayedChild() == 0) {
            taskPanel.getController().resume(true);
        } else if ((viewFlipper.getDisplayedChild() == 1)) {
            cardPanel.getController().resume(true);
        }
    }

}
