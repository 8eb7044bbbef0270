/*
 * Login screen offering mobile number with password, plus QQ and WeChat sign-in. Text watchers
 * keep the login button selected while input is not ready. Selection clears only when the phone
 * number is valid and the password has at least six characters; tapping a selected button just
 * shows a toast. Valid input goes to LoginManager.loginWithMobile with an MD5 password. The social
 * buttons show a loading dialog and run ThirdPartyLogin, whose bundle is tagged from=1 and passed
 * to LoginManager.autoLogin. Leaving the phone field asks the server whether the number is
 * registered.
 */
package com.norvilia.loveyou.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMEditText;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.module.setting.FeedbackActivity;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.view.RightClearEditText;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.ValidateUtils;
import com.norvilia.loveyou.http.RequestSigner;

import org.json.JSONObject;

/**
 * 登录
 */
public class UserLoginActivity extends BaseBarActivity {

    /**
     * Static, so it is shared by every instance of this screen; onDestroy resets it to false.
     */
    private static boolean isActive = false;

    private WMTextView countryCodeText;
    private RightClearEditText phoneEdit;
    private WMEditText passwordEdit;
    private LinearLayout phoneLayout;
    private RelativeLayout passwordLayout;
    private WMImageView weixinButton, qqButton;
    private TextView loginButton;

    /**
     * Cached validity of each field. Both text watchers combine these flags to set the login
     * button state.
     */
    private boolean phoneValid = false;
    private boolean passwordValid = false;
    /**
     * Read from the isOut extra. When true, the phone field is locked to the session mobile and
     * Back asks before closing the app.
     */
    private boolean isOut = false;

    //第三方登录
    private ThirdPartyLogin socialLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_view);
        onFlagChanged(true);
        setViewsVisible(R.id.action_close);
        setLockOnResume(false);
        // Created before initViews so the social button listeners bound there find a non-null
        // helper.
        socialLogin = ThirdPartyLogin.create(this);
        initViews(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the displayed country code each time the screen returns, picking up a choice
        // made in CountryCodeActivity. This uses the raw code, while initViews uses
        // getCountryCode.
        if (countryCodeText != null) {
            countryCodeText.setText(StringUtils.addPlusPrefix(UserSession.getCountryCodeRaw()));
        }
    }

    @Override
    public void onDestroy(){
        KeyboardUtil.hideKeyboard((View) passwordEdit);
        isActive=false;
        super.onDestroy();
        // The social login helper is released after the base class's onDestroy has run.
        if(socialLogin!=null){
            socialLogin.release();
        }
    }

    public void initViews(final Context context) {
        isOut = getIntent().getBooleanExtra("isOut", false);
        countryCodeText = findView(R.id.country_code);
        phoneEdit = findView(R.id.user_phone);
        passwordEdit = findView(R.id.user_password);
        phoneLayout = findView(R.id.phone_layout);
        passwordLayout = findView(R.id.password_layout);
        weixinButton = findView(R.id.login_weixin);
        qqButton = findView(R.id.login_qq);
        loginButton = findView(R.id.login);
        // Selected means not ready, so the button starts that way until both watchers report valid
        // input.
        loginButton.setSelected(true);
        bindListeners(context);
        // The field is prefilled only when the session mobile is valid. It is then greyed and
        // disabled, so the user can only enter a password for it.
        if(isOut&& ValidateUtils.isMobileValid(UserSession.getMobile())){
            phoneEdit.setText(UserSession.getMobile());
            phoneEdit.setTextColor(getResources().getColor(R.color.font_gray_hint));
            phoneEdit.setEnabled(false);
        }
        countryCodeText.setText(StringUtils.addPlusPrefix(UserSession.getCountryCode()));
        // Registers for the broadcast that LoginManager sends after opening the home page.
        registerFinishReceiver("ACTION_LOGIN_SUCCESS");
    }

    @Override
    public void onBackPressed() {
        // With isOut set, Back opens a confirm dialog whose exit button calls the application's
        // finishAllActivities; otherwise Back behaves normally.
        if(isOut){
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage("是否退出应用？");
            dialog.setCancelButtonRes(R.string.cancel, null)
                    .setSureButtonRes(R.string.exit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ((LoveApplication)getApplication()).finishAllActivities();
                        }
                    }).show();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen hides the clear icon, the keyboard and any toast dialog.
        phoneEdit.hideClearIcon();
        KeyboardUtil.hideKeyboard((View) phoneEdit);
        ToastUtils.dismissDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any loading dialog left by a pending login once the screen is no longer visible.
        LoadingDialog.dismissLoading();
    }

    /**
     * 事件绑定
     */
    private void bindListeners(final Context context) {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher updates its own flag and then recomputes the button. For example, a
                // valid phone with a 5-character password leaves it selected, and typing a 6th
                // character clears it.
                phoneValid = ValidateUtils.isMobileValid(s.toString());
                loginButton.setSelected(!(passwordValid && phoneValid));
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordValid = s.toString().length() >= 6;
                loginButton.setSelected(!(passwordValid && phoneValid));
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneLayout.setSelected(hasFocus);
                if(!hasFocus){
                    // Losing focus runs the check. Empty or invalid input is reported locally
                    // without any request.
                    checkPhoneRegistered();
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordLayout.setSelected(hasFocus);
            }
        });
        findView(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgetActivity.class);
                // A non-empty typed number is carried to the reset screen as the mobile extra.
                if (!StringUtils.isNullOrEmpty(phoneEdit.getText())) {
                    intent.putExtra("mobile", phoneEdit.getText().toString());
                }
                startActivity(intent);
            }
        });
        findView(R.id.login_have_occur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserLoginActivity.this,FeedbackActivity.class));
            }
        });
        findView(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected button means the input is not valid yet, so only a toast is shown.
                if(loginButton.isSelected()){
                    ToastUtils.showToast(R.string.account_pwd_error);
                }else {
                    login();
                    KeyboardUtil.hideKeyboard((View) phoneEdit);
                }
            }
        });
        findView(R.id.country_code).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // CountryCodeActivity is started with request code 0; onResume then displays
                // whatever code the session holds.
                setCountryPickReset(true);
                CountryCodeActivity.start(getBaseActivity(), 0);
            }
        });
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socialLogin != null) {
                    ToastUtils.dismissDialog();
                    // The dialog is closed by loginCallback's failure path, by ThirdPartyLogin's
                    // error paths, or by LoginManager on success.
                    LoadingDialog.showLoading(UserLoginActivity.this,getString(R.string.logining),true);
                    socialLogin.login(ThirdPartyLogin.WEIXIN, loginCallback);
                }
            }

        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(socialLogin!=null){
                    ToastUtils.dismissDialog();
                    LoadingDialog.showLoading(UserLoginActivity.this,getString(R.string.logining),true);
                    socialLogin.login(ThirdPartyLogin.QQ, loginCallback);
                }
            }

        });
    }

    /**
     * Hashes the typed password before handing it over, and asks LoginManager to show its own
     * loading dialog.
     */
    private void login() {
        new LoginManager(this)
                .loginWithMobile(phoneEdit.getText().toString(), RequestSigner.md5(passwordEdit.getText().toString()), UserSession.getCountryCodeRaw(), true);
    }

    /**
     * Asks the server only after the number passes both local checks: non-empty, then valid.
     */
    private void checkPhoneRegistered() {
        if (phoneEdit.getText().length() == 0) {
            phoneEdit.showError("手机号码不能为空");
            return;
        }
        if (!ValidateUtils.isMobileValid(phoneEdit.getText().toString())) {
            phoneEdit.showError("该号码非正常号码");
            return;
        }

        AccountApi.sendMobileVerify(phoneEdit.getText().toString(), new ErrorToastCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onSuccessData(JSONObject response) {
                JsonWrapper data = new JsonWrapper(response).getData();
                // existStatus 0 marks an unregistered number. Any other value restores the field's
                // normal look, or its disabled look when it was locked by an isOut launch.
                if (data.getInt("existStatus") == 0) {
                    phoneEdit.showError("该号码未被注册");
                } else {
                    if (phoneEdit.isEnabled()) {
                        phoneEdit.setNormalState();
                    }else {
                        phoneEdit.setDisabledState();
                    }
                }
            }
        });
    }
    //第三方登录回调
    private ThirdPartyLogin.LoginCallback loginCallback = new ThirdPartyLogin.LoginCallback() {
        @Override
        public void onSuccess(Bundle extra) {
            // from=1 marks this screen as the origin, which makes LoginManager log the CLICK_
            // events instead of the guide-view ones used for from=0.
            if(extra!=null) extra.putInt("from", 1);
            // A new LoginManager bound to this activity handles the bundle and the routing that
            // follows.
            new LoginManager(getBaseActivity()).autoLogin(extra);
        }

        @Override
        public void onFailure() {
            LoadingDialog.dismissLoading();
        }
    };

}
