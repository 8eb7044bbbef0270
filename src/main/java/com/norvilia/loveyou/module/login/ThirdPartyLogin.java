/*
 * Runs QQ or WeChat authorization through a ShareManager and reduces either result to one Bundle
 * that LoginManager.loginThirdParty reads. The constructor initializes the manager and registers
 * with the host activity so activity results reach it; the host calls release on destroy. QQ
 * returns profile fields directly in the authorization result. WeChat returns only a code, which
 * is exchanged for an access token and then for user info through two chained HTTP requests.
 * Outcomes are reported through LoginCallback.
 */
package com.norvilia.loveyou.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseCallback;
import com.norvilia.loveyou.model.WMThirdAccount;
import com.norvilia.loveyou.utils.JsonWrapper;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.social.ShareManager;
import com.norvilia.social.callback.ShareCallback;
import com.norvilia.social.share.SHARE_MEDIA;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

//第三方登录

public class ThirdPartyLogin {

    private Context appContext;
    private ShareManager shareManager;

    /**
     * Private, so instances come only from create. The activity must be a BaseActivity because
     * results are routed through its listener list.
     */
    private ThirdPartyLogin(BaseActivity activity) {
        appContext = activity.getApplicationContext();
        shareManager = new ShareManager(activity);
        shareManager.init();
        // Every activity result of the host is forwarded to the share manager while the field is
        // non-null; without this, results returned to the activity would never reach the
        // authorization flow.
        activity.addResultListener(new BaseActivity.OnResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (shareManager != null) {
                    shareManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    public static ThirdPartyLogin create(BaseActivity activity) {
        return new ThirdPartyLogin(activity);
    }

    /**
     * Releases the share manager's resources; UserLoginActivity calls this from onDestroy.
     */
    public void release() {
        if (shareManager != null) shareManager.release();
    }

    /**
     * Success delivers a Bundle with open_id, login_type, photo, sex, nick_name and union_id;
     * failure carries no detail.
     */
    public interface LoginCallback {
        void onSuccess(Bundle bundle);

        void onFailure();
    }

    /**
     * Values for login's type argument. They differ from the login_type values written into the
     * bundle, which come from WMThirdAccount.
     */
    public static final int QQ = 0;
    public static final int WEIXIN = 1;

    //第三方登录
    public void login(int type, final LoginCallback callback) {
        // Any other type matches no case, so no authorization starts and the callback is never
        // called.
        switch (type) {
            case ThirdPartyLogin.QQ: {
                shareManager.authorize(SHARE_MEDIA.QQ, new ShareCallback() {
                    @Override
                    public void onShareResult(SHARE_MEDIA share_media, Object result, int statusCode) {
                        // Only status 200 counts as success; any other status becomes onFailure.
                        if (statusCode == 200) {
                            String nickname = ((Bundle) result).getString("nickname");
                            String photoUrl = ((Bundle) result).getString("avatar");
                            String openId = ((Bundle) result).getString("openid");
                            int sex = ((Bundle) result).getInt("sex");

                            Bundle bundle = new Bundle();
                            bundle.putString("open_id", openId);
                            bundle.putInt("login_type", WMThirdAccount.TYPE_QQ);         //登录类型 QQ -> 3
                            bundle.putString("photo", photoUrl);    //头像
                            // A sex of 0 is stored as -1 and other values pass through unchanged;
                            // for example, 1 stays 1 and 0 becomes -1.
                            bundle.putInt("sex", sex==0 ? -1 : sex);
                            bundle.putString("nick_name", nickname);//昵称
                            // The open id fills both open_id and union_id for QQ.
                            bundle.putString("union_id", openId);
                            // The QQ branch checks the callback for null before each call.
                            if (callback != null) callback.onSuccess(bundle);
                        } else {
                            if (callback != null) callback.onFailure();
                        }
                    }
                });
                break;
            }

            case ThirdPartyLogin.WEIXIN: {
                shareManager.authorize(SHARE_MEDIA.WEIXIN, new ShareCallback() {
                    @Override
                    public void onShareResult(SHARE_MEDIA share_media, Object result, int statusCode) {
                        if (statusCode == 200) {
                            // The authorization result here is a SendAuth response whose code is
                            // exchanged for a token using the authorization_code grant.
                            String code = ((SendAuth.Resp) result).code;
                            Params params = new Params();
                            params.put("appid", "YOUR_WECHAT_APP_ID");
                            params.put("secret", "YOUR_WECHAT_APP_SECRET");
                            params.put("code", code);
                            params.put("grant_type", "authorization_code");
                            HTTP_REQUEST.WEIXIN_GET_TOKEN.execute(params, new ResponseCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onSuccessData(JSONObject response) {
                                    if (response != null) {
                                        Params params = new Params();
                                        // The token response supplies access_token and openid for
                                        // the user-info request. A null response ends the flow
                                        // without calling the callback.
                                        params.put("access_token", new JsonWrapper(response.toString()).getString("access_token"));
                                        params.put("openid", new JsonWrapper(response.toString()).getString("openid"));
                                        HTTP_REQUEST.WEIXIN_GET_USERINFO.execute(params, new ResponseCallback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onSuccessData(JSONObject response) {
                                                if (response != null) {
                                                    Bundle bundle = new Bundle();
                                                    // Keys match the QQ branch so loginThirdParty reads
                                                    // both the same way. sex maps 0 to -1 as for QQ, and
                                                    // union_id comes from unionid.
                                                    bundle.putString("open_id", new JsonWrapper(response.toString()).getString("openid"));
                                                    bundle.putInt("login_type", WMThirdAccount.TYPE_WEIXIN);                 //登录类型 微信 -> 2
                                                    bundle.putInt("sex", new JsonWrapper(response.toString()).getInt("sex")==0 ? -1 
                                                            : new JsonWrapper(response.toString()).getInt("sex"));
                                                    bundle.putString("photo", new JsonWrapper(response.toString()).getString("headimgurl"));
                                                    bundle.putString("nick_name", new JsonWrapper(response.toString()).getString("nickname"));
                                                    bundle.putString("union_id", new JsonWrapper(response.toString()).getString("unionid"));
                                                    callback.onSuccess(bundle);
                                                }
                                            }

                                            @Override
                                            public void onError(int code, String error) {
                                                // This error path shows the message, closes the
                                                // loading dialog opened by the login screen, and
                                                // reports failure.
                                                ToastUtils.showToast(error);
                                                LoadingDialog.dismissLoading();
                                                callback.onFailure();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(int code, String error) {
                                    ToastUtils.showToast(error);
                                    LoadingDialog.dismissLoading();
                                    callback.onFailure();
                                }
                            });
                        } else {
                            // A non-200 authorization reports failure first and then dismisses the
                            // dialog.
                            callback.onFailure();
                            LoadingDialog.dismissLoading();
                        }
                    }
                });
                break;
            }
        }
    }
}
