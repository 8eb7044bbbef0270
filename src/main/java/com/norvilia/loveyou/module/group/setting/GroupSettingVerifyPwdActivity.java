/*
 * Asks the signed-in user to re-enter their account password before going on. It shows the phone
 * number from UserSession and keeps the menu finish button disabled until the password has at
 * least six characters. Tapping the button sends the mobile number and password to
 * AccountApi.verifyPassword under a loading dialog. Verified data returns RESULT_OK with a boolean
 * "result" extra set to true. A forgot-password link opens NewPwdActivity, and an eye icon
 * switches the field between masked and plain text.
 */
package com.norvilia.loveyou.module.group.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.ResponseCallback;
import com.norvilia.loveyou.module.login.NewPwdActivity;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

public class GroupSettingVerifyPwdActivity extends BaseBarActivity implements View.OnClickListener {

    private EditText passwordInput;
    private WMTextView phoneText, confirmButton;
    private WMImageView switchIcon;

    /**
     * The watcher re-checks the button after every edit: 5 characters leave it disabled, and 6 or
     * more enable it.
     */
    private void setupListeners() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(s.length() >= 6);
            }
        });
        findView(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupSettingVerifyPwdActivity.this, NewPwdActivity.class));
            }
        });
    }

    public void togglePasswordVisibility() {
        // Compares by identity with the shared singleton. Any other transformation, including
        // none, counts as visible, so the next toggle switches the field to masked.
        if (PasswordTransformationMethod.getInstance() == passwordInput.getTransformationMethod()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            switchIcon.setImageResource(R.drawable.password_close);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            switchIcon.setImageResource(R.drawable.password_open);
        }
        // Puts the cursor back at the end of the text after the switch.
        passwordInput.setSelection(passwordInput.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The menu text view is the verify trigger. Both setMenuTextResWithClick and
            // findViewWithClick route its clicks to this activity.
            case R.id.action_text_menu:
                LoadingDialog.showLoading(this, getString(R.string.validating), false);
                AccountApi.verifyPassword(UserSession.getMobile(), passwordInput.getText().toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess() {
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Error code 0 is read as a wrong password, and any other code as a
                        // network failure.
                        if (errorCode == 0) {
                            ToastUtils.showToast(R.string.password_error);
                        } else {
                            ToastUtils.showToast(R.string.connect_network_fail);
                        }
                    }

                    @Override
                    public void onSuccessData(JSONObject data) {
                        Intent intent = new Intent();
                        // The caller reads this "result" flag from the returned intent.
                        intent.putExtra("result", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
            case R.id.switch_password:
                togglePasswordVisibility();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_password);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setActionTitleRes(R.string.validate_identity);
        setMenuTextResWithClick(R.string.finish, this);
        confirmButton = findViewWithClick(R.id.action_text_menu, this);
        confirmButton.setEnabled(false);
        phoneText = findView(R.id.newpwd_phone);
        // Shows the country code through addPlusPrefix, then a space, then the mobile number.
        phoneText.setText(StringUtils.addPlusPrefix(UserSession.getCountryCode()) + " " + UserSession.getMobile());
        passwordInput = findView(R.id.newpwd_input_password);
        switchIcon = findViewWithClick(R.id.switch_password, this);
        setupListeners();
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard before the superclass tears the activity down.
        KeyboardUtil.hideKeyboard((View) passwordInput);
        super.onDestroy();
    }
}
