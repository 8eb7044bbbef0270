/*
 * Renames a group. The group and its owner come from intent extras, and the field shows the
 * current name unless that name is the default one. The new name goes to the server through
 * GroupRequests.updateGroupSettings on a clone of the group. A save can start from the menu
 * button, or from the prompt shown on back press when the input differs from the stored name. Both
 * paths set RESULT_OK and finish on success, but only the menu path also writes the clone to
 * GroupCache.
 */
package com.norvilia.loveyou.module.group.setting;

import android.os.Bundle;
import android.view.View;

import com.dalriria.dblib.android.Group;
import com.dalriria.dblib.android.GroupMember;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.GroupCache;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.module.group.service.GroupRequests;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.view.RightClearEditText;
import com.norvilia.loveyou.utils.GroupUtils;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

public class GroupSettingNameActivity extends BaseBarActivity {

    private Group group;
    private GroupMember owner;

    private RightClearEditText nameInput;

    // Falls back to the hint when the trimmed input is empty
    private String getInputName() {
        // For example, input "  Home " gives "Home", while input "   " gives the hint text.
        return StringUtils.isEmptyOrNull(StringUtils.trimOrEmpty(nameInput.getText().toString())) ? nameInput.getHint().toString() : StringUtils.trimOrEmpty(nameInput.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // Prompts only when the raw text is non-empty and its trimmed form differs from the stored
        // name. An empty field exits without asking, even though a save would store the hint.
        if (!StringUtils.isEmptyOrNull(nameInput.getText().toString()) && !StringUtils.trimOrEmpty(nameInput.getText().toString()).equals(group.getGroupName())) {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageRes(R.string.is_save).setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Calls the superclass directly so this override is not re-entered, which
                    // would show the prompt again.
                    GroupSettingNameActivity.super.onBackPressed();
                }
            }).setSureButtonRes(R.string.save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    postDelayedSafe(new Runnable() {
                        @Override
                        public void run() {
                            // Cloning leaves `group` untouched if the request fails, so later
                            // comparisons still use the stored name.
                            final Group mGroup = GroupUtils.cloneGroup(group);
                            mGroup.setGroupName(getInputName());
                            GroupRequests.updateGroupSettings(GroupSettingNameActivity.this, mGroup, owner, new EmptyResponseCallback() {
                                @Override
                                public void onSuccessData(JSONObject resp) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    }, 100L);
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting_name);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle(R.string.modify_house_name);
        // Both extras are required. If either is missing, a toast is shown and the activity
        // finishes before nameInput is ever assigned.
        this.group = getIntent().getParcelableExtra("group");
        this.owner = getIntent().getParcelableExtra("group_owner");
        if (this.group != null && this.owner != null) {
            nameInput = findView(R.id.input_group_name);
            // A name equal to the default string, compared ignoring case, is not copied in, so the
            // field stays empty. The cursor is placed at the end of any name that is shown.
            if (!StringUtils.isEmptyOrNull(group.getGroupName()) && !group.getGroupName().equalsIgnoreCase(getString(R.string.default_group_name))) {
                nameInput.setText(group.getGroupName());
                nameInput.setSelection(group.getGroupName().length());
            }
            setMenuTextWithClick(getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the name unchanged, no request is sent. Success is reported and
                    // onBackPressed runs; its own check sees no change and exits directly.
                    if (StringUtils.trimOrEmpty(nameInput.getText().toString()).equals(group.getGroupName())) {
                        ToastUtils.showToast(getString(R.string.update_success));
                        setResult(RESULT_OK);
                        onBackPressed();
                    } else {
                        // Because getInputName is used, an empty field saves the hint text as the
                        // new name.
                        final Group mGroup = GroupUtils.cloneGroup(group);
                        mGroup.setGroupName(getInputName());
                        GroupRequests.updateGroupSettings(GroupSettingNameActivity.this, mGroup, owner, new EmptyResponseCallback() {
                            @Override
                            public void onSuccessData(JSONObject resp) {
                                // Only this path caches the renamed clone locally before
                                // finishing.
                                GroupCache.getInstance(GroupSettingNameActivity.this).saveGroup(mGroup);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }
            });
        } else {
            ToastUtils.showToast(R.string.cannot_find_this_group);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen loses focus.
        KeyboardUtil.hideKeyboard((View) nameInput);
    }
}
