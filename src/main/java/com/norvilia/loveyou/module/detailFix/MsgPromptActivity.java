package com.norvilia.loveyou.module.detailFix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.GroupMsgManager;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.common.WMButton;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.model.WMGroupMsg;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.base.PageType;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.module.detailFix.adapter.NodeBao;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群消息获取提示
 */

public class MsgPromptActivity extends BaseBarActivity {
    private CircleTextImageView avatarView;// 头像
    private WMTextView nameView;// 名字
    private WMTextView mobileView;// 手机号
    private WMTextView contentView;// 内容
    private WMTextView tipView;// 提示
    private WMButton readButton;// 开始阅读
    private int effectTime;
    private String groupMsgId;
    private User sender;
    private List<WMNode> nodes = new ArrayList<>();
    private List<Boolean> unreadFlags = new ArrayList<>();
    private int msgType = 3;

    /**
     * Type 3 marks a group message. The slide-up entry animation pairs with the slide-down exit in
     * onBackPressed.
     */
    public static void launch(Activity activity, WMGroupMsg msg) {
        Intent intent = new Intent(activity, MsgPromptActivity.class);
        intent.putExtra("group_msg", (Parcelable) msg);
        intent.putExtra("type", 3);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_up_show, R.anim.empty_anim);
    }

    private void bindUser() {
        // Avatar fallback order: photo URL with the small size suffix, then the display name as
        // text, then the default icon.
        if (!StringUtils.isEmptyOrNull(sender.getPhoto())) {
            avatarView.loadImage(sender.getPhoto() + ImageSize.SIZE_S, R.drawable.ic_default_icon);
        } else if (!StringUtils.isEmptyOrNull(sender.getShowName())) {
            avatarView.setText(sender.getShowName());
        } else {
            avatarView.setImageResource(R.drawable.ic_default_icon);
        }
        nameView.setText(sender.getShowName());
        mobileView.setText(StringUtils.defaultIfEmpty(sender.getMobile(), AppResources.getString(R.string.unknown)));
        // The mobile text is filled in but always stays hidden.
        mobileView.setVisibility(View.GONE);
    }

    /**
     * 显示10秒提示
     */
    private void showTenSecTip() {
        contentView.setText(AppResources.getString(R.string.tip_content));
        tipView.setText(AppResources.getString(R.string.tip_limit_ten_sec));
        readButton.setVisibility(View.VISIBLE);
        readButton.setText(AppResources.getString(R.string.open_ten_sec));
    }

    /**
     * 显示3秒提示
     */
    private void showThreeSecTip() {
        contentView.setText(AppResources.getString(R.string.tip_content));
        tipView.setText(AppResources.getString(R.string.tip_limit_three_sec));
        readButton.setVisibility(View.VISIBLE);
        readButton.setText(getResources().getText(R.string.open_three_sec));
    }

    public void initViews() {
        avatarView = findView(R.id.image_avatar);
        nameView = findView(R.id.text_tip_name);
        mobileView = findView(R.id.text_tip_mobile);
        contentView = findView(R.id.text_tip_content);
        tipView = findView(R.id.text_tip_tip);
        readButton = findView(R.id.btn_tip_read);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextNode();
            }
        });
        // A missing type gives -1. Only type 3 fills sender, nodes and unread flags. Otherwise the
        // flags stay empty and pressing read only shows the deleted-node toast.
        msgType = getIntent().getIntExtra("type", -1);
        switch (msgType) {
            case 3:           //--------------群消息的情况-----------------------
                WMGroupMsg groupMsg = getIntent().getParcelableExtra("group_msg");
                if (groupMsg != null) {
                    if (groupMsg.sender != null) {
                        sender = UserCache.getInstance(this).findByUid(groupMsg.sender.getUid());
                    } else {
                        // A message without a sender gets an empty User, so bindUser falls back to
                        // the default icon.
                        sender = new User();
                    }
                    bindUser();
                    this.groupMsgId = groupMsg.groupMsgId;
                    this.effectTime = groupMsg.effectTime;
                    this.nodes = groupMsg.nodes;
                    unreadFlags.clear();
                    // unreadFlags follows node_groupMsgs position by position. openNextNode reads
                    // nodes at the same position, so both lists must share order.
                    for (int a = 0; groupMsg.node_groupMsgs != null && a < groupMsg.node_groupMsgs.size(); a++) {
                        unreadFlags.add(groupMsg.node_groupMsgs.get(a).isUnRead());
                    }
                    // Only effect times of 10 and 3 set the tip text and show the read button.
                    if (effectTime == 10) {
                        showTenSecTip();
                    } else if (effectTime == 3) {
                        showThreeSecTip();
                    }
                }
                break;
        }
        // When a time-limited node finishes, the next unread node opens automatically.
        registerFilteredReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openNextNode();
            }
        }, new String[]{"ACTION_LIMIT_NODE_FINISH"});
    }


    /**
     * 打开下一个节点
     */
    public void openNextNode() {
        // Opens the first unread node and marks it read. The page closes only when that node is
        // the last position. Example: flags [true, false, true] open positions 0, then 2, and the
        // second call closes the page. Flags [true, false] open position 0, and the next call
        // finds nothing unread.
        String nodeId = null;
        boolean isListEnd = false;
        for (int a = 0; unreadFlags != null && a < unreadFlags.size(); a++) {
            if (unreadFlags.get(a)) {
                nodeId = nodes.get(a).native_id;
                unreadFlags.set(a, false);
                isListEnd = a == unreadFlags.size() - 1;
                break;
            }
        }
        // Nothing unread, or a node with an empty native_id, only shows a toast.
        if (StringUtils.isEmptyOrNull(nodeId)) {
            ToastUtils.showToast("节点已被删除");
        } else {
            NodeBao nodeBao = new NodeBao();
            nodeBao.effectTime = effectTime;
            nodeBao.msg_id = groupMsgId;
            nodeBao.type = msgType;
            nodeBao.native_node_id = nodeId;
            PageType pageType = new PageType();
            pageType.type = msgType;
            pageType.data = nodeBao;
            FixDetailActivity.startWithPage(this, pageType);
            if (isListEnd) {
                if (msgType == 3) {
                    // This status is written only after the last position is opened, and only for
                    // group messages.
                    GroupMsgManager.getInstance(getBaseActivity()).updateStatus(groupMsgId, 99);
                }
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing activity uses the slide-down animation instead of the
        // default.
        overridePendingTransition(R.anim.empty_anim, R.anim.translate_down_hide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_prompt);
        setViewsVisible(R.id.action_back);
        setTitle(getResources().getString(R.string.yuehoujifen));
        initViews();
    }
}
