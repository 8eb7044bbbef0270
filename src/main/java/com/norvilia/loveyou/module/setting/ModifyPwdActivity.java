/*
 * Lets the user change their login password. The old password is checked with the server when its
 * field loses focus, and the new one is checked locally for a length of at least six. The save
 * menu item is enabled only when both checks hold. Two boolean flags, shared by the text watchers,
 * the focus listener and the server callback, carry that state. On submit, the old password is
 * verified once more, and only its success callback sends the md5 of the new password with the
 * mobile number and country code; a successful update closes the screen.
 */
package com.norvilia.loveyou.module.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMEditText;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseCallback;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.ui.view.RightClearEditText;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.IntentUtils;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseBarActivity {

    private RightClearEditText oldPasswordInput;
    private WMEditText newPasswordInput;
    private LinearLayout oldPasswordLayout;
    private RelativeLayout newPasswordLayout;
    private WMTextView saveButton;

    /**
     * Set true only by a successful server check of the old password, and reset by any edit of
     * that field or any failed check.
     */
    private boolean oldPasswordVerified = false;
    /**
     * Recomputed on every edit of the new-password field, so it always reflects the current text.
     */
    private boolean newPasswordValid = false;

    private void bindListeners() {

        // Any edit of the old password drops an earlier verification, so a new focus-loss check
        // must succeed before the flag can be true again.
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                oldPasswordVerified = false;
            }
        });

        oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                oldPasswordLayout.setSelected(hasFocus);

                // The server check runs only when focus leaves the field and IntentUtils.isActive
                // accepts this activity. Gaining focus only highlights the row through
                // setSelected.
                if (!hasFocus && IntentUtils.isActive(ModifyPwdActivity.this)) {
                    oldPasswordInput.clearError();
                    AccountApi.verifyPassword(UserSession.getMobile(), oldPasswordInput.getText().toString(),
                            new ResponseCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onSuccessData(JSONObject responseJson) {
                                    oldPasswordInput.markValid();
                                    oldPasswordVerified = true;

                                    // Save needs both flags: with the old password verified but a
                                    // new one of 4 characters, newPasswordValid is false and the
                                    // button stays disabled.
                                    if (newPasswordValid) {
                                        saveButton.setEnabled(true);
                                    } else {
                                        saveButton.setEnabled(false);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    oldPasswordVerified = false;
                                    saveButton.setEnabled(false);

                                    // Error code 0 is shown as an inline wrong-password error on
                                    // the field. Any other code shows the server message as a
                                    // toast instead.
                                    if (errorCode == 0) {
                                        if (IntentUtils.isActive(ModifyPwdActivity.this)) {
                                            oldPasswordInput.showError(R.string.password_error);
                                        }
                                    } else {
                                        ToastUtils.showToast(errorMessage);
                                    }
                                }
                            }
                    );
                }
            }
        });

        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                newPasswordLayout.setSelected(hasFocus);
            }
        });

        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPassword = editable.toString();
                // For example, "abc123" has length 6 and is valid, while "abc12" has length 5 and
                // keeps save disabled.
                newPasswordValid = newPassword.length() >= 6;

                if (oldPasswordVerified && newPasswordValid) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });

        // The text menu item is the same view as saveButton (action_text_menu), so its enabled
        // state gates this click into submit.
        setMenuTextWithClick(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    /**
     * Checks run in order: hide the keyboard, refuse a new password equal to the old one, refuse
     * when no network is available, and only then show the loading dialog and contact the server.
     */
    private void submit() {
        KeyboardUtil.hideKeyboard(newPasswordInput);

        if (newPasswordInput.getText().toString().equals(oldPasswordInput.getText().toString())) {
            ToastUtils.showToast(R.string.password_repeat);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(R.string.request_net_error);
        } else {
            LoadingDialog.showLoading(this, getString(R.string.modifying), false);

            oldPasswordInput.clearError();
            // Verifies the old password again right before the change, so the update request is
            // built only inside this success callback.
            AccountApi.verifyPassword(UserSession.getMobile(), oldPasswordInput.getText().toString(), new ResponseCallback() {
                @Override
                public void onSuccess() {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccessData(JSONObject responseJson) {
                    /**
                     * 发送修改密码请求
                     */
                    Params params = new Params();
                    params.put("mobile", UserSession.getMobile());
                    // Only the md5 digest of the typed new password is sent, never the plain text.
                    params.put("password", RequestSigner.md5(newPasswordInput.getText().toString()));
                    params.put("nation_code", UserSession.getCountryCodeRaw());

                    HTTP_REQUEST.PSW_UPDATE.execute(params, new ErrorToastCallback() {
                        @Override
                        public void onSuccess() {
                            LoadingDialog.dismissLoading();
                        }

                        @Override
                        public void onSuccessData(JSONObject responseJson) {
                            // The screen closes only when the update returns data. Errors are
                            // handled by ErrorToastCallback.
                            finish();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, final String errorMessage) {
                    if (errorCode == 0) {
                        // A wrong old password is shown inline after a 200 ms delay, and the
                        // activity is checked again when the delayed task runs.
                        postDelayedSafe(new Runnable() {
                            public void run() {
                                if (IntentUtils.isActive(ModifyPwdActivity.this)) {
                                    oldPasswordInput.showError(R.string.password_error);
                                }
                            }
                        }, 200);
                    } else {
                        ToastUtils.showToast(errorMessage);
                    }
                }
            });
        }

    }

    /**
     * Sets up the action bar with back and text-menu items, and disables save until both checks
     * pass. bindListeners runs last because every listener dereferences the view fields found just
     * before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_modify_password);

        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setActionTitleRes(R.string.modify_login_password);
        onFlagChanged(true);

        oldPasswordInput = findView(R.id.modify_old_password);
        newPasswordInput = findView(R.id.modify_new_password);
        oldPasswordLayout = findView(R.id.old_password_layout);
        newPasswordLayout = findView(R.id.new_password_layout);
        saveButton = findView(R.id.action_text_menu);
        saveButton.setEnabled(false);

        bindListeners();
    }
}
