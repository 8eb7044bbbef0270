/*
 * Binds a phone number to the current third-party login: the shared form supplies the phone and
 * code, and this screen adds a password field with a show/hide toggle. The confirm menu item is
 * enabled only when the base form is valid and the password has at least six characters. Tapping
 * it posts uid, open_id, login type, nation code, mobile, password and code to
 * THIRD_PARTY_BIND_MOBILE. On success the mobile is stored in UserSession, an analytics event is
 * logged for sources 10 and 11, and the screen closes.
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

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.utils.KeyboardUtil;

import org.json.JSONObject;

/**
 * 第三方登录后的手机绑定
 * */

public class BindMobileActivity extends BaseVerifyCodeActivity {

    private EditText passwordEdit; //登录密码
    private WMImageView showPasswordIcon;
    private RelativeLayout passwordLayout;

    private int fromSource;	//来源标识，10和11为隐形空间流程
    private boolean passwordValid = false;

    /**
     * This is private, so it runs in addition to the base class's private initListeners (which
     * setContentView has already called), not in place of it.
     */
    private void initListeners(){

        findViewWithClick(R.id.show_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //密码为空时不切换显示状态
                if(passwordEdit.getText().toString().isEmpty())
                    return;
                // The text is hidden while PasswordTransformationMethod is set; the toggle swaps
                // in HideReturnsTransformationMethod to show it, and swaps back on the next tap.
                if (PasswordTransformationMethod.getInstance()==passwordEdit.getTransformationMethod()) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordIcon.setImageResource(R.drawable.password_close);
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordIcon.setImageResource(R.drawable.password_open);
                }
                // Keeps the cursor at the end after the transformation is swapped.
                passwordEdit.setSelection(passwordEdit.length());
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Five characters keep the confirm item disabled; six or more enable it once the
                // phone and code are also valid.
                passwordValid = s.toString().length() >= 6;
                updateSubmitState();
            }
        });
        //焦点切换时刷新背景颜色
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordLayout.setSelected(hasFocus);
            }
        });

        setMenuTextWithClick(getString(R.string.sure),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMobileExist();
                KeyboardUtil.hideKeyboard((View) phoneEdit);
            }
        });
    }

    /**
     * 提交手机号、密码和验证码进行绑定
     */
    private void checkMobileExist(){

        // This private method is unrelated to the base class's existence check of the same name,
        // which still runs when the phone field loses focus.
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("open_id", UserSession.getOpenId());
        params.put("login_type",UserSession.getLoginType());
        params.put("nation_code", UserSession.getCountryCodeRaw());
        params.put("mobile", phoneEdit.getText().toString());
        // The password is passed through RequestSigner.md5 instead of being sent as typed.
        params.put("password", RequestSigner.md5(passwordEdit.getText().toString()));
        params.put("code", codeEdit.getText().toString());

        HTTP_REQUEST.THIRD_PARTY_BIND_MOBILE.execute(params, new ErrorToastCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccessData(JSONObject data) {
                UserSession.setMobile(phoneEdit.getText().toString());
                //隐形空间流程的统计事件
                if(fromSource==10)
                    EventAgent.logEvent("EVENT_MUTUAL_BIND_MOBILE_BEFORE_HIDE_SPACE2");
                if(fromSource==11)
                    EventAgent.logEvent("EVENT_MUTUAL_BIND_MOBILE_BEFORE_HIDE_SPACE_BY_SLIDE2");

                finish();
            }
        });
    }


    @Override
    public boolean isExistStatus(int status){
        // Only existStatus 0 lets a number go on to code sending; any other value shows
        // getExistMessage.
        return status == 0;
    }

    @Override
    public String getExistMessage(){
        return "该号码已注册";
    }


    /**
     * 更新提交button状态，点亮或者禁用
     */
    @Override
    public void updateSubmitState(){
        // Both base flags and passwordValid must hold.
        findView(R.id.action_text_menu).setEnabled(isFormValid() && passwordValid);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bind_view);
        setActionTitleRes(R.string.bind_mobile);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        // The item starts disabled and is later switched by updateSubmitState.
        findView(R.id.action_text_menu).setEnabled(false);

        passwordLayout = findView(R.id.password_layout);
        passwordEdit = findView(R.id.register_password);
        showPasswordIcon = findView(R.id.show_password);

        // Defaults to 0 when no "from" extra is given, and then no event is logged.
        fromSource = getIntent().getIntExtra("from", 0);
        initListeners();
    }
}
