/*
 * Lets the user set a new password for the mobile number held in UserSession, in one of three
 * screen modes picked by intent extras. Text watchers enable the submit control once the code and
 * password each reach six characters. Submitting first checks the SMS code with CODE_VERIFY. Only
 * when the reply's verifyResult is 1 does it send the hashed password with PSW_UPDATE, and the
 * caller's callback receives that result. Touching the empty code field or the send button starts
 * a 60-second SendCodeTimer and requests a code, and timerRunning stops a second countdown from
 * starting while one is in progress.
 */
package com.norvilia.loveyou.module.login;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMEditText;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

public class NewPwdActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * Read from the "third_bind_mobile_no_password" extra. It is tested before resetWithCodeMode
     * everywhere, so it wins if both extras are true. It also makes back move the task to the
     * background instead of closing the screen.
     */
    private boolean thirdBindMode;
    /**
     * Read from the "reset_password_style2" extra. It shows the code container and a Finish menu
     * that needs both a valid code and a valid password.
     */
    private boolean resetWithCodeMode;


    private WMTextView phoneText;//手机号
    private EditText passwordInput;//密码
    private WMImageView passwordToggle;//密码可见
    private RelativeLayout passwordLayout;//密码容器
    private RelativeLayout validateLayout;//验证码容器
    private WMEditText codeInput; //验证码框
    private TextView nextButton;//下一步
    private TextView sendCodeButton; //发送验证码按钮

    /**
     * Set true in the SendCodeTimer constructor and false in its onFinish. startCountdown checks
     * it, so touches and taps during a countdown neither start another timer nor send another code
     * request.
     */
    private boolean timerRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpwd_view);
        // The flags must be read before initViews, because initViews and the password watcher
        // branch on them.
        thirdBindMode = getIntent().getBooleanExtra("third_bind_mobile_no_password", false);
        resetWithCodeMode = getIntent().getBooleanExtra("reset_password_style2", false);
        initViews();
    }

    private void initViews() {
        phoneText = findView(R.id.newpwd_phone);
        // Shows the country code passed through StringUtils.addPlusPrefix, a space, then the
        // mobile number.
        phoneText.setText(StringUtils.addPlusPrefix(UserSession.getCountryCode()) + " " + UserSession.getMobile());
        passwordInput = findView(R.id.newpwd_input_password);
        passwordToggle = findView(R.id.switch_password);
        passwordLayout = findView(R.id.password_layout);
        validateLayout = findView(R.id.validate_layout);
        codeInput = findView(R.id.password_validate);
        sendCodeButton = findViewWithClick(R.id.show_validate, this);
        findViewWithClick(R.id.switch_password, this);
        nextButton = findViewWithClick(R.id.next, this);

        if (thirdBindMode) {
            setViewsVisible(new Integer[]{R.id.action_text_menu});
            setMenuTextWithClick(getString(R.string.finish), this);
            nextButton.setVisibility(View.GONE);
            // The Finish menu starts disabled, and only the text watchers enable it once input is
            // long enough.
            findView(R.id.action_text_menu).setEnabled(false);
            setActionTitleRes(R.string.bind_mobile_no_password);
            findView(R.id.tip_layout).setVisibility(View.VISIBLE);
        }else if (resetWithCodeMode) {
            setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
            setMenuTextWithClick(getString(R.string.finish), this);
            nextButton.setVisibility(View.GONE);
            findView(R.id.action_text_menu).setEnabled(false);
            setActionTitleRes(R.string.reset_password);
            validateLayout.setVisibility(View.VISIBLE);
        } else {
            setViewsVisible(new Integer[]{R.id.action_back});
            setActionTitleRes(R.string.new_password);
        }

        // Bound last so the watchers see the mode flags already set.
        bindTextWatchers();
    }

    /**
     * Both flags start false, so any control that depends on them stays disabled until the user
     * types.
     */
    boolean codeValid;//验证码有效性
    boolean passwordValid;//密码有效性

    /**
     * The loading dialog shown here is closed either by the failure paths inside
     * verifyCodeAndUpdatePassword or by the caller's onComplete after PSW_UPDATE finishes.
     */
    private void submit(final ErrorToastCallback callback) {
        LoadingDialog.showLoading(this, getString(R.string.modifying), true);
        verifyCodeAndUpdatePassword(codeInput.getText().toString(), callback);
    }

    /**
     * Chains two requests. The CODE_VERIFY callback has an empty onComplete, so the loading dialog
     * stays up across both calls. On a verifyResult of 1 it builds fresh Params for PSW_UPDATE and
     * hands over the caller's callback. Any other value shows an error toast and closes the
     * dialog.
     */
    private void verifyCodeAndUpdatePassword(String code ,final ErrorToastCallback callback){
        Params params = new Params();
        params.put("mobile", UserSession.getMobile());
        params.put("code", code);

        HTTP_REQUEST.CODE_VERIFY.execute(params, new ErrorToastCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showToast(message);
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccess(JSONObject o) {
                // Nothing is done once the activity is finishing or destroyed.
                if (!NewPwdActivity.this.isFinishingOrDestroyed()) {
                    JsonWrapper json = new JsonWrapper(o);
                    if (json.getData().getInt("verifyResult")== 1) {
                        Params params = new Params();
                        params.put("mobile", UserSession.getMobile());
                        // The password is sent through RequestSigner.md5 rather than as typed.
                        // bindPassword hashes it the same way, so the follow-up login matches.
                        params.put("password", RequestSigner.md5(passwordInput.getText().toString()));
                        params.put("nation_code", UserSession.getCountryCodeRaw());
                        HTTP_REQUEST.PSW_UPDATE.execute(params, callback);
                    }else{
                        ToastUtils.showToast("验证码错误");
                        LoadingDialog.dismissLoading();
                    }

                }
            }
        });
    }


    private void bindTextWatchers() {

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six or more characters count as valid: "12345" keeps Finish disabled, while
                // "123456" enables it if the password is also valid.
                codeValid = s.toString().length() >= 6;
                findView(R.id.action_text_menu).setEnabled(codeValid && passwordValid);
            }
        });

        codeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击验证码框 自动获取验证码
                if (StringUtils.isEmptyOrNull(codeInput
                        .getText().toString())) {
                    if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
                        startCountdown();
                    }

                }
                return false;
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The container's selected state follows the field's focus.
                validateLayout.setSelected(hasFocus);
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
                // Six or more characters count as valid. Which control this enables depends on the
                // mode: reset needs the code too, third-bind needs only the password, and the
                // default mode enables Next.
                passwordValid = s.length() >= 6;
                if (resetWithCodeMode) {
                    findView(R.id.action_text_menu).setEnabled(codeValid && passwordValid);
                } else if (thirdBindMode){
                    findView(R.id.action_text_menu).setEnabled(passwordValid);
                }else{
                    nextButton.setEnabled(passwordValid);
                }

            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordLayout.setSelected(hasFocus);
            }
        });
    }

    /**
     * After the password update succeeds, logs straight in with the new password. The loading
     * dialog is closed in onComplete.
     */
    private void onNextClicked() {
        submit(new ErrorToastCallback() {
            @Override
            public void onComplete() {
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccess(JSONObject o) {
                bindPassword();
            }
        });
    }

    /**
     * Logs in with the session mobile, the same MD5 hash that was sent to PSW_UPDATE, and the raw
     * country code.
     */
    private void bindPassword() {
        LoginManager loginManager =new LoginManager(this);
        loginManager.loginWithMobile(UserSession.getMobile(), RequestSigner.md5(passwordInput
                .getText().toString()), UserSession.getCountryCodeRaw(), false);

    }

    /**
     * The timer is created and started before the code request is sent, so the countdown runs
     * whatever the server answers. Clearing the background here is what lets
     * SendCodeTimer.onFinish switch the label to the retry text.
     */
    private void startCountdown() {
        if (!timerRunning) {
            countDownTimer = new SendCodeTimer(60000, 1 * 1000);
            // SDK 16 and above have setBackground; older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > 15) {
                sendCodeButton.setBackground(null);
            } else {
                sendCodeButton.setBackgroundDrawable(null);
            }
            // Moves focus to the code field so the user can type the code as soon as it arrives.
            codeInput.requestFocus();
            countDownTimer.start();

            Params params = new Params();
            params.put("mobile", UserSession.getMobile());
            params.put("nation_code", UserSession.getCountryCodeRaw());

            HTTP_REQUEST.SECURITY_CODE_GENERATE.execute(params, new ErrorToastCallback() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onSuccess(JSONObject o) {
                    if (!NewPwdActivity.this.isFinishingOrDestroyed()) {
                        // The toast is skipped if the activity is already closing.
                        ToastUtils.showToast("验证码已发送");
                    }
                }
            });

        }
    }


    /**
     * Replaced on each new countdown, and kept so onDestroy can cancel it.
     */
    private SendCodeTimer countDownTimer;

    /**
     * Uses the activity's sendCodeButton and timerRunning. Its constructor disables the button and
     * marks the timer as running before start is called.
     */
    class SendCodeTimer extends CountDownTimer {
        int remainingTicks;

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            sendCodeButton.setEnabled(false);
            timerRunning = true;
            // 60000 / 1000 gives 60. onTick pre-decrements, so the first tick shows 重发(59) and the
            // label steps down once per tick.
            remainingTicks = (int) (millisInFuture / countDownInterval);
        }

        @Override
        public void onFinish() {
            timerRunning = false;
            sendCodeButton.setEnabled(true);
            // The label becomes the retry text only when the background was cleared, which
            // startCountdown always does.
            if (sendCodeButton.getBackground() == null) {
                sendCodeButton.setText("重新获取");
            }
            sendCodeButton.setTextColor(getResources().getColor(R.color.app_black));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label counts down from remainingTicks, not from millisUntilFinished.
            sendCodeButton.setText("重发(" + (--remainingTicks) + ")");
            sendCodeButton.setTextColor(getResources().getColor(R.color.font_gray));

        }
    }


    /**
     * Compares against the shared PasswordTransformationMethod instance to tell whether the text
     * is masked. It then swaps between masked and plain text with the matching icon, and puts the
     * cursor back at the end of the text.
     */
    public void togglePasswordVisibility() {
        if (PasswordTransformationMethod.getInstance()
                == passwordInput.getTransformationMethod()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            passwordToggle
                    .setImageResource(R.drawable.password_close);
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            passwordToggle
                    .setImageResource(R.drawable.password_open);
        }
        passwordInput.setSelection(passwordInput.length());
    }

    @Override
    public void onBackPressed() {
        // In third-bind mode the activity is not finished; the task only goes to the background.
        if (thirdBindMode) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The Finish menu submits and closes the screen once the password update succeeds. Next
     * submits and then logs in.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu:
                submit(new ErrorToastCallback() {
                    @Override
                    public void onComplete() {
                        LoadingDialog.dismissLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject o) {
                        finish();
                    }
                });
                break;
            case R.id.show_validate:
                startCountdown();
                break;
            case R.id.switch_password:
                togglePasswordVisibility();
                break;
            case R.id.next:
                onNextClicked();
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops its callbacks from touching sendCodeButton after the activity
        // is destroyed.
        KeyboardUtil.hideKeyboard(passwordInput);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key in third-bind mode, matching onBackPressed.
        if (thirdBindMode && keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
