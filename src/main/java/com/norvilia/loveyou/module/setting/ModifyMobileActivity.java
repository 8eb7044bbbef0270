/*
 * First step of changing the bound mobile number: the user re-enters the account password, which
 * is checked together with the session's current mobile through AccountApi.verifyPassword. The
 * Next menu item stays disabled until the input holds at least six characters. On success the
 * screen opens ChangeMobileActivity and closes itself. Error code 0 puts an inline error on the
 * password field, and any other code shows the returned message as a toast.
 */
package com.norvilia.loveyou.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.http.ResponseCallback;
import com.norvilia.loveyou.module.login.ChangeMobileActivity;
import com.norvilia.loveyou.ui.view.RightClearEditText;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.IntentUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 修改手机号码第一步，输入密码
 */
public class ModifyMobileActivity extends BaseBarActivity {

    private RightClearEditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_mobile);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setActionTitle("更换手机号");

        passwordInput = findView(R.id.input_password);
        passwordInput.setHint(R.string.validate_password);
        // Starts disabled; only the text watcher below can enable it.
        findTextView(R.id.action_text_menu).setEnabled(false);
        findViewWithVisibility(R.id.password_layout, true);

        setMenuTextWithClick(getString(R.string.next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit: "12345" keeps Next disabled, and "123456" enables
                // it. Deleting back below six disables it again.
                findTextView(R.id.action_text_menu).setEnabled(passwordInput.getText().toString().length() >= 6);
            }
        });
    }

    private void verifyPassword() {
        // Clears the error from an earlier attempt so that it does not stay visible during the new
        // check.
        passwordInput.clearError();
        LoadingDialog.showLoadingText(this, getString(R.string.validating));
        AccountApi.verifyPassword(UserSession.getMobile(), passwordInput.getText().toString(), new ResponseCallback() {
            @Override
            public void onSuccess() {
                // Only closes the loading text; navigation happens in onSuccessData.
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onError(int error, String msg) {
                // Code 0 is handled as a wrong password. The inline error is set after 200 ms and
                // only if the activity is still alive, because the runnable can fire after the
                // screen has closed.
                if (error == 0) {
                    postDelayedSafe(new Runnable() {
                        @Override
                        public void run() {
                            if (IntentUtils.isActivityAlive(getBaseActivity())) {
                                passwordInput.setErrorRes(R.string.password_error);
                            }
                        }
                    }, 200);
                } else {
                    ToastUtils.showToast(msg);
                }
            }

            @Override
            public void onSuccessData(JSONObject object) {
                Intent intent = new Intent(getBaseActivity(), ChangeMobileActivity.class);
                startActivity(intent);
                // Finishing here keeps this password step out of the back stack once the next step
                // is open.
                finish();
            }
        });
    }
}
