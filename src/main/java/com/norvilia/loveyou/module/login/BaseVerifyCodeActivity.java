/*
 * Provides the shared phone-number and SMS-code form that subclasses build on. setContentView
 * finds the country label, phone field, code field and send button, then wires listeners to them.
 * A phone number counts as valid only after a server existence check passes the subclass's
 * isExistStatus, and a code counts as valid at exactly six characters; isFormValid combines the
 * two flags for the subclass's updateSubmitState. Sending a code repeats the existence check, then
 * starts a 60-second VerifyCountDownTimer and requests the SMS. Any edit to the phone number
 * resets the code, both flags and a running countdown.
 */
package com.norvilia.loveyou.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.ui.view.RightClearEditText;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.ValidateUtils;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.KeyboardUtil;

import org.json.JSONObject;

/**
 * BaseVerifyCodeActivity 是需要手机号和验证码输入的页面的抽象父类
 * 包含了输入手机号,验证码button的一些通用方法
 *
 */
public abstract class BaseVerifyCodeActivity extends BaseBarActivity {

    WMTextView nationText;//国家区号
    RightClearEditText phoneEdit;
    EditText codeEdit; //验证码
    WMTextView validateButton;
    private LinearLayout phoneLayout;
    private RelativeLayout validateLayout;

    /**
     * Set true only by a passing existence check, and cleared whenever the phone text changes or a
     * check fails.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;

    private VerifyCountDownTimer countDownTimer; //验证码计时器
    /**
     * Set in the timer's constructor and cleared in onFinish; sendValidateCode returns at once
     * while it is true.
     */
    private boolean counting = false; //在等待的时候禁用按钮

    /**
     * Must run after setContentView has found the views, because every listener here is attached
     * to those fields.
     */
    private void initListeners(){

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入手机号后禁用验证码button
                if(countDownTimer != null){
                    // cancel stops further ticks without calling onFinish, so onFinish is called
                    // by hand to clear counting and restore the button; the button it re-enables
                    // is disabled again below because the new number has not been checked yet.
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                    countDownTimer = null;
                }
                // Clearing the code also fires the code watcher, which sets codeValid false and
                // calls updateSubmitState.
                codeEdit.setText("");
                codeValid = false;
                phoneValid = false;
                updateSubmitState();
                validateButton.setEnabled(false);
            }
        });
        codeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts a send, so one tap makes one attempt; returning false lets
                // the EditText still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //验证码为空时点击输入框即发送验证码
                    if(StringUtils.isEmptyOrNull(codeEdit.getText().toString())){
                        sendValidateCode();
                    }
                }
                return false;
            }
        });
        //6位码输入完成即视为验证码有效
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length alone decides: "12345" gives false, "123456" gives true, and any other
                // length gives false.
                codeValid = s.toString().length() == 6;
                updateSubmitState();
            }
        });
        //焦点切换时刷新背景颜色，失去焦点后检测手机号是否存在
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneLayout.setSelected(hasFocus);
                if (!hasFocus) {
                    //检查手机号是否存在
                    checkMobileExist();
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                validateLayout.setSelected(hasFocus);
            }
        });
    }

    /**
     * 检测电话号码是否已经存在
     */
    private void checkMobileExist(){
        //手机号码检查
        if(phoneEdit.getText().length() == 0){
            // Empty and malformed numbers stop here with an inline error, leaving phoneValid and
            // the send button as the text watcher left them.
            phoneEdit.showError("手机号码不能为空");
            return;
        }
        if (!ValidateUtils.isMobileValid(phoneEdit.getText().toString())) {
            phoneEdit.showError("该号码非正常号码");
            return;
        }

        // The reply's data holds existStatus, and the subclass decides through isExistStatus
        // whether that status lets the number continue.
        AccountApi.sendMobileVerify(phoneEdit.getText().toString(), new ErrorToastCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccessData(JSONObject data) {
                // The reply can arrive after the screen has begun closing; returning here keeps it
                // from touching views or state.
                if(isFinishingOrDestroyed()) return;
                JsonWrapper jsonData = new JsonWrapper(data);
                int exist = jsonData.getData().getInt("existStatus");

                if(isExistStatus(exist)){
                    phoneEdit.clearError();
                    phoneValid = true;
                    validateButton.setEnabled(true);
                    updateSubmitState();
                }else{
                    //电话号码已经注册
                    phoneEdit.showError(getExistMessage());
                    phoneValid = false;
                    validateButton.setEnabled(false);
                    updateSubmitState();
                }
            }
        });
    }

    /**
     * Subclasses decide which existStatus values allow a number, which error is shown otherwise,
     * and how the submit control reflects isFormValid.
     */
    public abstract boolean isExistStatus(int status);
    public abstract String getExistMessage();
    public abstract void updateSubmitState();


    public boolean isFormValid(){
        return phoneValid && codeValid;
    }


    /**
     * 发送手机验证码
     */
    protected void sendValidateCode(){
        if(counting)
            return;
        //手机号码检查
        if(phoneEdit.getText().length() == 0){
            phoneEdit.showError("手机号码不能为空");
            return;
        }
        if (!ValidateUtils.isMobileValid(phoneEdit.getText().toString())) {
            phoneEdit.showError("该号码非正常号码");
            return;
        }
        // Existence is checked again before any SMS request, so a rejected number never reaches
        // SECURITY_CODE_GENERATE.
        AccountApi.sendMobileVerify(phoneEdit.getText().toString(), new ErrorToastCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccessData(JSONObject data) {
                if(isFinishingOrDestroyed()) return;
                JsonWrapper jsonData = new JsonWrapper(data);
                int exist = jsonData.getData().getInt("existStatus");

                if(isExistStatus(exist)){
                    phoneEdit.clearError();
                    // setBackground exists from API 16, and older versions use
                    // setBackgroundDrawable; the null background is what onFinish later tests
                    // before showing the retry text.
                    if (Build.VERSION.SDK_INT > 15) {
                        validateButton.setBackground(null);
                    } else {
                        validateButton.setBackgroundDrawable(null);
                    }
                    codeEdit.requestFocus();
                    //开始倒计时
                    if (countDownTimer != null) countDownTimer.cancel();
                    // 60000 ms in 1000 ms steps; the constructor sets counting and disables the
                    // button right away, before the SMS request below is sent.
                    countDownTimer = new VerifyCountDownTimer(1000 * 60, 1000);
                    countDownTimer.start();

                    Params params = new Params();
                    params.put("mobile", phoneEdit.getText().toString());
                    params.put("nation_code", UserSession.getCountryCodeRaw());
                    // The countdown has already started at this point and is not undone if this
                    // request fails.
                    HTTP_REQUEST.SECURITY_CODE_GENERATE.execute(params, new ErrorToastCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onSuccessData(JSONObject data) {
                            if(isFinishingOrDestroyed()) return;
                            ToastUtils.showToast("验证码发送成功");
                        }
                    });
                }else{
                    //电话号码已经注册
                    codeEdit.setText("");
                    phoneEdit.showError(getExistMessage());
                    phoneEdit.requestFocus();
                    phoneValid = false;
                    updateSubmitState();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 115 is the request code the country label's click handler passes to
        // CountryCodeActivity.start, so the label is refreshed only when that pick returns
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 115) {
            phoneEdit.dismissPopup();
            nationText.setText(StringUtils.addPlusPrefix(UserSession.getCountryCodeRaw()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The phone field's popup and the keyboard are dismissed so neither stays on screen once
        // the activity leaves the foreground.
        phoneEdit.dismissPopup();
        KeyboardUtil.hideKeyboard((View) codeEdit);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks and onFinish, which would otherwise write to the button
        // of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Subclasses call this from onCreate; views are found right after the layout is set, so
        // each layout passed here must contain the base_vc_ ids, and subclass code can use
        // phoneEdit and codeEdit only after this call.
        super.setContentView(layoutResID);
        nationText = findViewWithClick(R.id.base_vc_register_nation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryCodeActivity.start(BaseVerifyCodeActivity.this, 115);
                setCountryPickReset(true);
            }
        });

        phoneEdit = findView(R.id.base_vc_register_phone);
        phoneLayout = findView(R.id.base_vc_phone_layout);
        codeEdit = findView(R.id.base_vc_register_validate);
        validateLayout = findView(R.id.base_vc_validate_layout);
        validateButton = findViewWithClick(R.id.base_vc_show_validate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendValidateCode();
            }
        });
        nationText.setText(StringUtils.addPlusPrefix(UserSession.getCountryCode()));
        initListeners();
    }

    /**
     * 获取手机验证码的倒计时，Timer
     */
    private class VerifyCountDownTimer extends CountDownTimer {
        /**
         * Starts at millisInFuture / 1000, which is 60 for the 60000 ms timer.
         */
        int remainingSeconds;

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            counting = true;
            validateButton.setEnabled(false);
            remainingSeconds = (int) (millisInFuture / 1000);
        }

        @Override
        public void onFinish() {
            // Runs at the end of the countdown and also by hand from the phone watcher; in both
            // cases it re-enables sending.
            counting = false;
            validateButton.setEnabled(true);
            validateButton.setTextColor(getResources().getColor(R.color.app_black));
            // The retry label appears only after sendValidateCode has cleared the background.
            if (validateButton.getBackground() == null)
                validateButton.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Pre-decrement: the first tick, which CountDownTimer delivers as soon as it starts,
            // shows 59, and each second after that shows one less.
            validateButton.setText("重发(" + (--remainingSeconds) + ")");
            validateButton.setTextColor(getResources().getColor(R.color.font_gray));
        }
    }
}
