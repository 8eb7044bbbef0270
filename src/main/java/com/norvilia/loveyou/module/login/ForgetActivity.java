/*
 * Verifies a phone number by SMS code as the first step of resetting a password. The mobile field
 * is filled from the "mobile" intent extra, and the next button follows the form state. Tapping it
 * sends the mobile and code to CODE_VERIFY through initListeners. A verifyResult of 1 stores the
 * mobile in UserSession and passes the code to NewPasswordActivity, which reads both, before this
 * screen finishes; any other result only shows a toast.
 */
package com.norvilia.loveyou.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetActivity extends BaseVerifyCodeActivity {

    /**
     * Only status 1 matches here; the message below reads "this number is not registered".
     */
    @Override
    public boolean isExistStatus(int status) {
        return status == 1;
    }

    @Override
    public String getExistMessage() {
        return "该号码未被注册";
    }

    @Override
    public void updateSubmitState() {
        // Keeps the next button's enabled flag equal to isFormValid, so after the false set in
        // onCreate it turns on only once the form passes.
        nextButton.setEnabled(isFormValid());
    }

    private WMTextView nextButton, inputTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_view);
        setActionTitleRes(R.string.forget_password);
        setViewsVisible(R.id.action_back);
        nextButton = findViewWithClick(R.id.next, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initListeners();
            }
        });
        nextButton.setText("校验手机号");
        nextButton.setEnabled(false);
        inputTip = findView(R.id.input_tip);
        inputTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForgetActivity.this, ErrorSMSActivity.class));
            }
        });

        // Moving the selection to the end leaves the cursor after the prefilled number.
        phoneEdit.setText(getIntent().getStringExtra("mobile"));
        phoneEdit.setSelection(phoneEdit.length());
    }

    private void initListeners() {
        // Both values are read once, on tap; code is final so the callback passes on the value
        // that was actually sent.
        final String mobile = phoneEdit.getText().toString();
        final String code = codeEdit.getText().toString();

        Params params = new Params();
        params.put("mobile", mobile);
        params.put("code",code);
        HTTP_REQUEST.CODE_VERIFY.execute(params, new ErrorToastCallback() {
            @Override
            public void onSuccess() {
                // Only dismisses the shared loading dialog; the verify result itself is handled in
                // onSuccessData.
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccessData(JSONObject dataResponse) {
                // Drops the result if the screen is already going away, so nothing is started from
                // it.
                if(isFinishingOrDestroyed()){
                    return;
                }
                JsonWrapper jsonWrapper = new JsonWrapper(dataResponse);
                int verifyResult = jsonWrapper.getData().getInt("verifyResult");
                if(verifyResult==1){
                    // The mobile must be stored before NewPasswordActivity starts, because that
                    // screen reads it from UserSession in onCreate.
                    UserSession.setMobile(phoneEdit.getText().toString());
                    Intent intent = new Intent(getBaseActivity(), NewPasswordActivity.class);
                    intent.putExtra("code",code);
                    startActivity(intent);
                    finish();
                }else{
                    ToastUtils.showToast("验证码错误");
                }
            }
        });

    }


}
