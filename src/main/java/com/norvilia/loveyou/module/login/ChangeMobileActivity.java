/*
 * Replaces the account's mobile number: the shared form collects and checks the new number and
 * code, and the confirm menu item, enabled when isFormValid holds, submits them. After
 * MOBILE_CHANGE succeeds, the screen stops uploads, logs out on the server, clears the session,
 * closes the other activities and opens the login screen.
 */
package com.norvilia.loveyou.module.login;

import android.os.Bundle;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.LogoutUtils;

import org.json.JSONObject;

/**
 * 更改手机号。需要输入新号码和验证码
 */

public class ChangeMobileActivity extends BaseVerifyCodeActivity {

    /**
     * Runs on confirm. An empty phone field only shows a toast; otherwise a loading dialog covers
     * the MOBILE_CHANGE request, which sends the new number with UserSession's raw country code
     * and the stored old number with getCountryCode.
     */
    private void initListeners(){
        if(StringUtils.isEmptyOrNull(phoneEdit.getText().toString())){
            ToastUtils.showToast(R.string.mobile_is_empty);
            return;
        }else{
            LoadingDialog.showLoadingText(this,getString(R.string.changing));
            Params params = new Params();
            params.put("uid",UserSession.getUserId());
            params.put("new_mobile",phoneEdit.getText().toString());
            params.put("old_mobile",UserSession.getMobile());
            params.put("code",codeEdit.getText().toString());
            params.put("old_nation_code",UserSession.getCountryCode());
            params.put("new_nation_code", UserSession.getCountryCodeRaw());

            HTTP_REQUEST.MOBILE_CHANGE.execute(params, new ErrorToastCallback() {
                @Override
                public void onSuccess() {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccessData(JSONObject data) {
                    LoadingDialog.dismissLoading();
                    ToastUtils.showToast(getString(R.string.change_success));
                    // A successful change ends the session, so the user has to log in again.
                    checkMobileExist();
                }
            });
        }
    }

    private void checkMobileExist(){
        Params params = new Params();
        //停止上传服务
        if(getUploadService()!=null) {
            getUploadService().stopSelf();
            UploadController.pauseUploads();
        }
        HTTP_REQUEST.USER_LOGOUT.execute(params, new EmptyResponseCallback() {
            @Override
            public void onSuccess() {
                LoadingDialog.dismissLoading();
                // The local session is cleared only after USER_LOGOUT reports success.
                UserSession.logout();
                // The two 200 ms steps run in order: the other activities are finished first, then
                // login is opened from this still-live activity, which finishes last.
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        getLoveApplication().finishOtherActivities(getBaseActivity());
                        postDelayedSafe(new Runnable() {
                            @Override
                            public void run() {
                                LogoutUtils.openLogin(getBaseActivity());
                                finish();
                            }
                        },200);
                    }
                },200);
            }
        });
    }


    @Override
    public boolean isExistStatus(int status){
        // As in binding, only existStatus 0 lets the new number continue.
        return status == 0;
    }

    @Override
    public String getExistMessage(){
        return "该号码已注册，请更换";
    }

    /**
     * 更新提交button状态，点亮或者禁用
     */
    @Override
    public void updateSubmitState(){
        findView(R.id.action_text_menu).setEnabled(isFormValid());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_view);
        setActionTitle("更换手机号");
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setMenuTextWithClick(getString(R.string.sure),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initListeners();
            }
        });
        // Stays disabled until both base flags are set.
        findTextView(R.id.action_text_menu).setEnabled(false);
        // phoneEdit is available here because setContentView above ran the base view binding.
        phoneEdit.setHint("输入新手机号");
    }

}
