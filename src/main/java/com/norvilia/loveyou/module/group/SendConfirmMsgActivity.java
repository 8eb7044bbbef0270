/*
 * Shows a screen where the user edits a remark for the first active member of a group. The edit
 * box is prefilled from the request message passed in the launching intent. onCreate reads the
 * groupId and requestMessage extras before initViews looks up the group and its members in the
 * local caches, and the screen closes if either lookup comes back missing or empty. The editor
 * action and the finish button both hand the typed text to updateRemark, which sends it through
 * GroupRequests; on success it stores the remark on the cached member, broadcasts an update and
 * closes, while an empty entry just closes.
 */
package com.norvilia.loveyou.module.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.WMEditText;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.ui.imageview.UrlImageView;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class SendConfirmMsgActivity extends BaseBarActivity {

    private UrlImageView headerBg;
    private CircleImageView avatar;
    private WMTextView validateMessage;
    private WMEditText inputMessage;
    private WMTextView finishButton;

    /**
     * Both are resolved in initViews, and later code relies on them being set because initViews
     * finishes the screen otherwise.
     */
    private Group group;
    private GroupMember member;

    private String groupId;
    private String requestMessage;


    private void initViews() {
        headerBg = findView(R.id.header_bg);
        avatar = findView(R.id.avatar);
        avatar.setBorderWidth(ScreenUtils.dpToPx(2.0F));
        avatar.setBorderColor(AppResources.getColor(R.color.white_alpha_55));
        validateMessage = findView(R.id.validate_message);
        inputMessage = findView(R.id.input_message);
        finishButton = findView(R.id.finish);

        setTitle(R.string.friend_remark);
        inputMessage.setHint(R.string.add_remark_name);


        // Stays null when groupId is empty, which sends control into the not-found branch below.
        List<GroupMember> members = null;
        if (!StringUtils.isEmptyOrNull(groupId)) {
            group = GroupCache.getInstance(this).findByGroupId(groupId);
            members = GroupMemberCache.getInstance(this).listActiveMembers(groupId);
        }

        // A missing group, a null member list or an empty one all end the screen; returning here
        // skips the member and image setup, which would dereference them.
        if (group == null || members == null || members.size() == 0) {
            ToastUtils.showToast(R.string.cannot_find_this_group);
            finish();
            return;
        }

        // Only the first active member is used; its uid is what updateRemark sends and its photo
        // fills the avatar.
        member = members.get(0);

        if (!StringUtils.isEmptyOrNull(requestMessage)) {
            validateMessage.setText("验证信息: 我是\"" + requestMessage + "\"");
            inputMessage.setText(requestMessage);
            // Places the cursor after the prefilled text, for example at index 5 for a
            // five-character message.
            inputMessage.setSelection(requestMessage.length());
        }

        headerBg.loadImage(group.getGroupBackground(), R.drawable.withme_friend_bg1);

        ImageOptions options = new ImageOptions();
        options.ofUrl(member.getPhoto()).ofDefaultImage(R.drawable.ic_default_icon);
        ImageLoader.getInstance().display(avatar, options);
    }


    private void bindListeners() {
        inputMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is reported for the Enter key and IME_ACTION_GO for the keyboard's Go
                // action. Other actions do nothing here, yet returning true still marks them as
                // handled.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO) {
                    updateRemark(inputMessage.getText().toString());
                    KeyboardUtil.hideKeyboard(inputMessage);
                }
                return true;
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the editor path, this leaves the keyboard as it is; onPause hides it when
                // the screen goes away.
                updateRemark(inputMessage.getText().toString());
            }
        });
    }

    private void updateRemark(final String remark) {
        // Empty or null text sends nothing and only closes the screen, so no remark change is
        // requested.
        if (StringUtils.isEmptyOrNull(remark)) {
            finish();
            return;
        }
        GroupRequests.updateFriendRemark(this, member.getMemberUid(), remark, new EmptyResponseCallback() {
            @Override
            public void onSuccessData(JSONObject data) {
                // The cache is updated only after the server confirms, so a failed request leaves
                // the cached member unchanged; GroupRequests shows the failure toast.
                member.setRemark(remark);
                GroupMemberCache.getInstance(SendConfirmMsgActivity.this).saveMember(member);
                // Tells receivers registered for this action that group data changed.
                sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_message_view);
        setViewsVisible(new Integer[]{
                R.id.action_back,
                R.id.action_bar_center_title
        });
        // Both extras must be read before initViews, which depends on them.
        requestMessage = getIntent().getStringExtra("requestMessage");
        groupId = getIntent().getStringExtra("groupId");
        initViews();
        bindListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtil.hideKeyboard(inputMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns, the cursor moves to the end and the field takes focus, and
        // then the keyboard is shown in a task posted 100 ms later.
        inputMessage.setSelection(inputMessage.length());
        inputMessage.requestFocus();
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(inputMessage);
            }
        }, 100L);
    }
}
