/*
 * Sets a new password after the phone code check. It shows the stored country code and mobile,
 * lets the user reveal or mask the password, and enables submit once six characters are typed.
 * Submit sends the MD5 of the password to PSW_UPDATE, along with the mobile, the nation code and
 * the "code" extra passed from ForgetActivity. On success, a login type of 1 or more just shows a
 * toast and finishes; otherwise the same hash is used to log in at once.
 */
package com.norvilia.loveyou.module.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 新密码
 */
public class NewPasswordActivity extends BaseBarActivity {

    private WMTextView phoneText;
    private EditText passwordInput;
    private WMImageView switchIcon;
    private RelativeLayout passwordLayout;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpwd_view);
        setViewsVisible(R.id.action_back);
        setActionTitleRes(R.string.new_password);

        phoneText = findView(R.id.newpwd_phone);
        // Both values come from UserSession, so the mobile must be stored before this screen
        // opens.
        phoneText.setText(StringUtils.addPlusPrefix(UserSession.getCountryCode())+" "+ UserSession.getMobile());
        passwordInput = findView(R.id.newpwd_input_password);
        switchIcon = findView(R.id.switch_password);
        passwordLayout = findView(R.id.password_layout);
        passwordLayout.setSelected(true);
        findViewWithClick(R.id.switch_password, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordVisibility();
            }
        });
        submitButton = findViewWithClick(R.id.next, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitNewPassword();
            }
        });

        // The label matches what success does in onSuccessData: a type of 1 or more gets finish,
        // anything lower gets finish-and-login.
        if(UserSession.getLoginType() >= 1){
            submitButton.setText(R.string.finish);
        }else{
            submitButton.setText(R.string.finish_and_login);
        }
        bindPasswordWatcher();
    }

    /**
     * The caller supplies the callback, and its onSuccess dismisses the loading dialog shown here.
     * Only the MD5 of the password is sent, and loginAfterReset hashes the same text again to log
     * in.
     */
    private void modifyPassword(ErrorToastCallback callback) {
        LoadingDialog.showLoading(this,getString(R.string.modifying),false);
        Params params = new Params();
        params.put("mobile", UserSession.getMobile());
        params.put("password", RequestSigner.md5(passwordInput.getText().toString()));
        params.put("nation_code", UserSession.getCountryCodeRaw());
        params.put("code",getIntent().getStringExtra("code"));
        HTTP_REQUEST.PSW_UPDATE.execute(params, callback);
    }

    private void bindPasswordWatcher() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checked after every edit: 5 characters disable submit, 6 or more enable it.
                submitButton.setEnabled(editable.length() >= 6);
            }
        });

    }

    private void submitNewPassword() {
        modifyPassword(new ErrorToastCallback() {
            @Override
            public void onSuccess() {
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccessData(JSONObject dataResponse) {
                // Reads the login type again when the response arrives, using the same test that
                // chose the button label.
                if (UserSession.getLoginType() >= 1) {
                    ToastUtils.showToast(R.string.update_success);
                    finish();
                } else {
                    loginAfterReset();
                }

            }
        });
    }

    /**
     * Logs in with the stored mobile and nation code and the newly hashed password, so the user
     * does not retype it.
     */
    private void loginAfterReset() {
        //修改成功，直接登陆、
        new LoginManager(this).loginWithMobile(UserSession.getMobile(), RequestSigner.md5(passwordInput.getText().toString()), UserSession.getCountryCodeRaw(), false);

    }

    public void togglePasswordVisibility() {
        // Compares against the shared masking instance to tell whether the text is hidden. Masked
        // text switches to plain with the close icon, and anything else switches to masked with
        // the open icon.
        if (PasswordTransformationMethod.getInstance() == passwordInput.getTransformationMethod()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            switchIcon.setImageResource(R.drawable.password_close);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            switchIcon.setImageResource(R.drawable.password_open);
        }
        // Changing the transformation method can move the cursor, so it is put back at the end.
        passwordInput.setSelection(passwordInput.length());
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard tied to the password field before the base class tears the
        // screen down.
        KeyboardUtil.hideKeyboard((View) passwordInput);
        super.onDestroy();
    }
}
