/*
 * Lets the user edit the account email, starting from the value passed in the "origin_email"
 * extra. The menu text, the keyboard's Go action and the save button of the unsaved-changes dialog
 * shown on back all lead into saveEmail. saveEmail rejects empty input, hides the keyboard, and
 * finishes without a request when the text is unchanged. Otherwise, after a short delay, it sends
 * the "email" profile field through ProfileUpdater. On success it stores the new address in
 * UserSession and returns it to the caller as the "email" extra with RESULT_OK.
 */
package com.norvilia.loveyou.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.module.setting.profile.ProfileUpdater;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 修改邮箱
 */

public class ModifyEmailActivity extends BaseBarActivity implements View.OnClickListener {

    private EditText emailInput;

    /**
     * Baseline for change detection. Comparisons use ""+originEmail, so a null extra becomes the
     * text "null" instead of throwing.
     */
    private String originEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_modify_email);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle("安全邮箱");
        setMenuTextWithClick("发送验证", this);
        onFlagChanged(true);

        originEmail= getIntent().getStringExtra("origin_email");

        emailInput = findView(R.id.modify_email);
        emailInput.setText(originEmail);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    saveEmail();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        String str = emailInput.getText().toString();
        // Leaves without a prompt when the text is unchanged or empty; an emptied field is treated
        // as nothing to save rather than as an edit.
        if ((""+originEmail).equals(str) || str.isEmpty()) {
            super.onBackPressed();
            return;
        }
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageRes(R.string.is_save).setCancelButtonRes(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ModifyEmailActivity.super.onBackPressed();
            }
        }).setSureButtonRes(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The save runs 100 ms after the dialog is dismissed, through postDelayedSafe,
                // instead of directly inside the click handler.
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        saveEmail();
                    }
                }, 100);
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu: {
                saveEmail();
                break;
            }
        }
    }

    private void saveEmail() {
        final String email = emailInput.getText().toString();
        // The text is not trimmed, so only a zero-length string is rejected here.
        if (email.isEmpty()){
            ToastUtils.showToast("邮箱不能为空");
            return;
        }
        InputMethodManager imm = (InputMethodManager) emailInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    emailInput.getApplicationWindowToken(), 0);
        }
        // An unchanged address closes the screen without a request or setResult, so the caller
        // receives the default cancelled result.
        if ((""+originEmail).equals(email)){
            finish();
            return;
        }
        // The loading dialog opened here is closed only by the callback's onSuccess below. The
        // request itself starts 300 ms later.
        LoadingDialog.showLoading(this, "设置邮箱中...", false);
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                ProfileUpdater.updateProfileField("email", email, new ErrorToastCallback() {
                    @Override
                    public void onSuccessData(JSONObject object) {
                        Intent intent = new Intent();
                        intent.putExtra("email", email);
                        UserSession.setEmail(email);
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

}
