/*
 * One screen edits three kinds of name, chosen by intent extras: a nickname during registration, a
 * friend's remark within a group, or the user's own nickname otherwise. In registration mode the
 * trimmed nickname is only returned as the activity result. Remark mode sends it with
 * GroupRequests.updateFriendRemark and updates the cached group member. The default mode uploads
 * the "nick_name" profile field, syncs the local copy and broadcasts ACTION_SELF_UPDATE. The save
 * menu, the keyboard's Done action and the unsaved-changes dialog lead into the same per-mode save
 * logic, with originName as the baseline for detecting edits.
 */
package com.norvilia.loveyou.module.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.dalriria.dblib.android.GroupMember;
import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.GroupMemberCache;
import com.norvilia.loveyou.cache.UserCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.module.setting.profile.ProfileUpdater;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.UserSyncUtils;

import org.json.JSONObject;

/**
 * 修改姓名
 */

public class ModifyNameActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * submit and onBackPressed test registerMode before remarkMode, so when both extras are set
     * the registration path is taken.
     */
    private boolean registerMode;
    private boolean remarkMode;
    private String friendUid;
    private String groupId;

    private String originName;

    private EditText nameInput;

    /**
     * Started for a result; the chosen nickname comes back in the "nickname" extra.
     */
    public static void startForRegister(Activity activity, String name, int requestCode) {
        Intent intent = new Intent(activity, ModifyNameActivity.class);
        intent.putExtra("origin_nickname", name);
        intent.putExtra("init_register", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Started without a result. Remark changes are reported through the ACTION_UPDATE_GROUP
     * broadcast and the group member cache instead.
     */
    public static void startForRemark(Context context, String groupId, String friendUid) {
        Intent intent = new Intent(context, ModifyNameActivity.class);
        intent.putExtra("isRemark", true);
        intent.putExtra("friendUid", friendUid);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_modify_nickname);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setMenuTextWithClick(getString(R.string.save), this);


        remarkMode = getIntent().getBooleanExtra("isRemark", false);
        registerMode = getIntent().getBooleanExtra("init_register", false);
        friendUid = getIntent().getStringExtra("friendUid");
        groupId = getIntent().getStringExtra("groupId");


        if (remarkMode) {
            setTitle(R.string.setting_modify_remark);
            findViewWithVisibility(R.id.remark_tip, true);
            // When the friend is not in UserCache, originName stays null and the tip line is left
            // as the layout defines it.
            User user = UserCache.getInstance(getBaseActivity()).findByUid(friendUid);
            if (user != null) {
                originName = user.getShowName();
                TextView tip = findView(R.id.name_tip);
                String temp = AppResources.getString(R.string.remark_tip2);
                // A blank nick is replaced by a single space so that the lastIndexOf below still
                // finds a position.
                String usable = StringUtils.isEmptyOrNull(user.getNick()) ? " " : user.getNick();
                temp = String.format(temp, usable);
                // Colouring runs from the last occurrence of the nick to the end of the text. For
                // a formatted text "X: Amy", flag is 3 and characters 3 to 6 are coloured green.
                int flag = temp.lastIndexOf(usable);
                tip.setText(StringUtils.colorize(temp, AppResources.getColor(R.color.app_green), flag, temp.length()));
            }
        } else {
            setTitle(R.string.setting_nickname);
            originName = getIntent().getStringExtra("origin_nickname");
        }

        nameInput = findView(R.id.modify_nickname);
        nameInput.setText(originName);
        // Places the cursor after the prefilled name.
        nameInput.setSelection(nameInput.getText().length());
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    public void submit() {
        if (registerMode) {
            String nickname = StringUtils.trimOrEmpty(((EditText) findViewById(R.id.modify_nickname)).getText().toString());
            // The nickname was trimmed first, so a whitespace-only entry is rejected as empty.
            if (StringUtils.isBlank(nickname)) {
                ToastUtils.showToast("昵称不能为空");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("nickname", nickname);
            setResult(RESULT_OK, intent);
            finish();
        } else if (remarkMode) {
            saveGroupRemark();
        } else {
            saveNickname();
        }
    }

    @Override
    public void onBackPressed() {
        String str = ((EditText) findViewById(R.id.modify_nickname)).getText().toString();
        // The untrimmed text is compared here while the save paths trim it. " Amy" against an
        // original "Amy" therefore opens the prompt, and saving then finishes without a request.
        if ((""+originName).equals(str) || str.isEmpty()) {
            super.onBackPressed();
            return;
        }
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageRes(R.string.is_save).setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ModifyNameActivity.super.onBackPressed();
            }
        }).setSureButtonRes(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        // Same mode dispatch as submit, run 100 ms after the dialog is dismissed.
                        if (registerMode) {
                            submit();
                        } else if (remarkMode) {
                            saveGroupRemark();
                        } else {
                            saveNickname();
                        }
                    }
                }, 100);
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu:
                submit();
                break;
        }
    }

    private void saveNickname() {
        final String nickname = StringUtils.trimOrEmpty(((EditText) findViewById(R.id.modify_nickname)).getText().toString());
        if (StringUtils.isBlank(nickname)) {
            ToastUtils.showToast("昵称不能为空");
            return;
        }
        KeyboardUtil.hideKeyboard(findViewById(R.id.modify_nickname));
        // An unchanged trimmed nickname closes the screen without a request or result.
        if (("" + originName).equals(nickname)) {
            finish();
            return;
        }
        // The loading dialog stays open until the callback's onSuccess. The request starts 300 ms
        // later.
        LoadingDialog.showLoading(this, getString(R.string.name_modifying), false);
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                ProfileUpdater.updateProfileField("nick_name", nickname, new ErrorToastCallback() {
                    @Override
                    public void onSuccessData(JSONObject object) {
                        // The local nickname is synced and ACTION_SELF_UPDATE is broadcast before
                        // the result is set and the screen finishes.
                        UserSyncUtils.updateNick(nickname);
                        Intent intent = new Intent();
                        intent.putExtra("nickname", nickname);
                        sendBroadcast(new Intent("ACTION_SELF_UPDATE"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                        LoadingDialog.dismissLoading();
                    }
                });
            }
        }, 300);
    }

    /**
     * Unlike saveNickname, there is no unchanged check or loading dialog here, so a request is
     * sent even when the remark equals the original.
     */
    private void saveGroupRemark() {
        final String nickname = StringUtils.trimOrEmpty(((EditText) findViewById(R.id.modify_nickname)).getText().toString());
        if (StringUtils.isBlank(nickname)) {
            ToastUtils.showToast("昵称不能为空");
            return;
        }
        GroupRequests.updateFriendRemark(this, friendUid, nickname, new EmptyResponseCallback() {
            @Override
            public void onSuccessData(JSONObject object) {
                // The group member cache is updated only when a member for this group and friend
                // is cached. In either case the screen then closes.
                sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                GroupMember groupMember = GroupMemberCache.getInstance(ModifyNameActivity.this).findMember(groupId, friendUid);
                if (groupMember != null) {
                    groupMember.setRemark(nickname);
                    GroupMemberCache.getInstance(ModifyNameActivity.this).saveMember(groupMember);
                }
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the screen pauses, which also covers the remark path, since
        // that path does not hide it itself.
        KeyboardUtil.hideKeyboard(findViewById(R.id.modify_nickname));
        super.onPause();
    }

}
