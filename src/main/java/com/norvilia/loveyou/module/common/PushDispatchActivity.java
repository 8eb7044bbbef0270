/*
 * Acts as a trampoline for push notifications. onCreate rejects launches not marked from_push, or
 * with no logged-in user. It then binds the upload service and moves the task to the back. Once
 * the service connects, the activity observes upload state and calls requestIncrementAsync. A
 * state change then dispatches on the launch intent's "type" extra to a node detail, group page,
 * group message, chat or home invite screen, and finishes. Each target is first looked up in a
 * local store or cache and skipped when not found.
 */
package com.norvilia.loveyou.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dalriria.config.Logger;
import com.dalriria.dblib.android.GroupChat;
import com.dalriria.dblib.android.GroupMsg;
import com.dalriria.dblib.android.Node;
import com.dalriria.leankit.db.GroupChatDbHelper;
import com.norvilia.loveyou.app.analytics.EventBuilder;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.cache.NodeManager;
import com.norvilia.loveyou.groupdata.GroupDataHelper;
import com.norvilia.loveyou.model.WMGroupMsg;
import com.norvilia.loveyou.module.app.base.PageType;
import com.norvilia.loveyou.module.detailFix.FixDetailActivity;
import com.norvilia.loveyou.module.detailFix.MsgPromptActivity;
import com.norvilia.loveyou.module.detailFix.adapter.NodeBao;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.im.util.NewMessageCache;
import com.norvilia.loveyou.module.upload.UploadCheckService;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.utils.LogoutUtils;
import com.norvilia.loveyou.utils.StringUtils;

public class PushDispatchActivity extends BaseActivity {

    private void dispatchPushIntent(@NonNull Intent intent) {
        // Nothing is logged or opened while isFinishingOrDestroyed() is true; every dispatch that
        // does run ends with finish().
        if (!isFinishingOrDestroyed()) {
            Logger.logDebugTagged("PushDispatchActivity", "TYPE=" + intent.getIntExtra("type", -1));
            // The type is reported as text, so a missing extra shows up as "-1", next to the raw
            // data URI.
            EventBuilder.create("PUSH_MESSAGE2")
                    .put("msgType", String.valueOf(intent.getIntExtra("type", -1)))
                    .put("msgData", intent.getDataString())
                    .report();

            // Types 1, 3, 5, 6 and 7 have targets. Any other value, including the -1 default,
            // opens nothing and the activity just finishes.
            switch (intent.getIntExtra("type", -1)) {
                case 1://动态
                    openNodeById(intent.getStringExtra("node_id"));
                    break;
                case 3://拉人注册邀请
                    openHomeInvite(intent.getStringExtra("group_id"));
                    break;
                case 5:
                    openGroupChat(intent.getStringExtra("group_id"));
                    break;
                case 6://群消息
                    openGroupMessageById(intent.getStringExtra("groupMsgId"));
                    break;
                case 7:
                    openChatById(intent.getStringExtra("chat_id"));
                    break;
            }
            finish();
        }
    }

    private void openGroupMessage(GroupMsg groupMsg) {
        // Nothing opens unless the converted message exists and has at least one node.
        WMGroupMsg msg = GroupDataHelper.toWMGroupMsg(this, groupMsg);
        if (msg != null && msg.nodes != null && msg.nodes.size() > 0) {
            // An effectTime of 0 opens the detail page (page type 3) for the first node only; for
            // example, nodes [a, b] shows a. Any other effectTime goes to the prompt screen with
            // the whole message.
            if (msg.effectTime == 0) {
                NodeBao node = new NodeBao();
                node.type = 3;
                node.msg_id = groupMsg.getGroupMsgId();
                node.native_node_id = msg.nodes.get(0).native_id;
                node.effectTime = 0;
                PageType pt = new PageType();
                pt.type = 3;
                pt.data = node;
                FixDetailActivity.startWithPage(this, pt);
            } else {
                MsgPromptActivity.launch(this, msg);
            }
        }
    }

    private void openNode(Node node) {
        if (node != null) {
            NodeBao nodeBao = new NodeBao();
            // Page type 0 with only the local native id opens a plain node detail.
            nodeBao.type = 0;
            nodeBao.native_node_id = node.getNative_id();
            PageType type = new PageType();
            type.type = 0;
            type.data = nodeBao;
            FixDetailActivity.startWithPage(this, type);
        }
    }

    private void openGroupMessageById(String groupMsgId) {
        GroupMsg groupMsg = GroupMsgManager.getInstance(this).findByGroupMsgId(groupMsgId);
        if (groupMsg != null) {
            openGroupMessage(groupMsg);
        }
    }

    private void openGroupChat(String groupId) {
        // The group page opens only when the group id is found in the local group cache.
        if (GroupCache.getInstance(this).findByGroupId(groupId) != null) {
            GroupRequests.openGroupPage(this, groupId, true);
        }
    }

    private void openNodeById(String nodeId) {
        Node node = NodeManager.getInstance(this).findByNodeId(nodeId);
        if (node != null) {
            openNode(node);
        }
    }

    private void openChatById(String chatId) {
        GroupChat chat = GroupChatDbHelper.getInstance(this).queryGroupChatByChatId(chatId);
        if (chat != null) {
            // The chat's group page is started first, and then the "ACTION_SHOW_IM" broadcast is
            // sent.
            openGroupChat(chat.getGroupId());
            sendBroadcast(new Intent("ACTION_SHOW_IM"));
        }

    }


    private void openHomeInvite(String groupId) {
        Intent receipt = new Intent(this, HomePageActivity.class);
        receipt.putExtra("invite", true);
        receipt.putExtra("not_replace", true);
        startActivity(receipt);
    }

    @Override
    public void onUploadServiceConnected(UploadCheckService service) {
        // Every upload-state change re-enters dispatchPushIntent with the launch intent, whatever
        // the enable value.
        observeUploadState(new UploadStateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean enable) {
                dispatchPushIntent(getIntent());
            }
        });
        service.requestIncrementAsync();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }

        // A msgType of 10 clears the new-message cache even when the launch is rejected by the
        // checks below.
        if (getIntent().getIntExtra("msgType", 0) == 10) {
            NewMessageCache.clear();
        }
        // Launches without from_push set to true close without opening anything.
        if (!getIntent().getBooleanExtra("from_push", false)) {
            finish();
            return;
        }
        // A login type of 0 or an empty user id sends the user to login instead of the push
        // target.
        if (UserSession.getLoginType() == 0 || StringUtils.isEmptyOrNull(UserSession.getUserId())) {
            LogoutUtils.openLogin(this);
            finish();
            return;
        }
        // Dispatch waits for the upload service connection. moveTaskToBack(false) moves the task
        // only when this activity is its root.
        bindUploadService();
        moveTaskToBack(false);
    }
}
