/*
 * Runs QQ and WeChat sign-in, and holds the status codes and app ids that ShareHandler also uses.
 * init must run before authorize. QQ sign-in takes two steps: tencent.login, whose result comes
 * back through onActivityResult, then loadQQUser, which fetches the profile and reports a Bundle.
 * WeChat sign-in sends a SendAuth request and reports the SDK's response object. release detaches
 * WeChat, logs out of QQ and drops the activity, so the instance is finished after it.
 */
package com.norvilia.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvilia.social.callback.ShareCallback;
import com.norvilia.social.share.SHARE_MEDIA;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Sign-in with WeChat or QQ. The QQ answer is a Bundle (nickname, avatar, openid, sex 1 male / 2 female /
 * 0 unknown); the WeChat answer is the SDK's SendAuth.Resp, whose code the caller trades for a token.
 */
public class ShareManager {

    /**
     * ShareHandler reports with these same three values, so one callback can handle both sign-in
     * and share.
     */
    public static final int STATUS_OK = 200;
    public static final int STATUS_CANCEL = 40000;
    public static final int STATUS_ERROR = 40002;

    /**
     * App ids registered with the QQ and WeChat SDKs; ShareHandler's init reads the same
     * constants.
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";

    private Activity activity;
    private Tencent tencent;
    private IWXAPI wxApi;
    /**
     * Listener of the most recent QQ login; onActivityResult needs it to deliver the SDK result.
     */
    private IUiListener qqListener;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), WEIXIN_APP_ID, true);
        wxApi.registerApp(WEIXIN_APP_ID);
    }

    /**
     * callback must be non-null, because every branch calls it without a null check.
     */
    public void authorize(final SHARE_MEDIA platform, final ShareCallback callback) {
        if (platform == SHARE_MEDIA.QQ) {
            qqListener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    loadQQUser(callback);
                }

                @Override
                public void onError(UiError error) {
                    callback.onShareResult(platform, error.errorMessage, STATUS_ERROR);
                }

                @Override
                public void onCancel() {
                    callback.onShareResult(platform, null, STATUS_CANCEL);
                }
            };
            // Logs in with scope "all". Completion is not reported to the caller directly; it goes
            // on to load the QQ profile.
            tencent.login(activity, "all", qqListener);
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            // Processes the activity's current intent. A response that is not a SendAuth.Resp is
            // ignored, and on success the whole response object is passed on so that the caller
            // can read its code.
            wxApi.handleIntent(activity.getIntent(), new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq req) {
                }

                @Override
                public void onResp(BaseResp resp) {
                    if (!(resp instanceof SendAuth.Resp)) return;
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        callback.onShareResult(platform, resp, STATUS_OK);
                    } else {
                        callback.onShareResult(platform, resp.errStr,
                                resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? STATUS_CANCEL : STATUS_ERROR);
                    }
                }
            });
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "loveyou";
            // When sendReq returns false, the failure is reported at once as STATUS_ERROR.
            if (!wxApi.sendReq(req)) {
                callback.onShareResult(platform, "未安装微信", STATUS_ERROR);
            }
        } else {
            // WEIXIN_CIRCLE and WEIBO are not offered as sign-in platforms.
            callback.onShareResult(platform, "暂不支持", STATUS_ERROR);
        }
    }

    private void loadQQUser(final ShareCallback callback) {
        // Uses the token from the login that just completed. The profile request reports its own
        // error or cancel through the same callback.
        new UserInfo(activity, tencent.getQQToken()).getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // The SDK answer is cast to JSONObject; optString gives "" for a missing field.
                JSONObject json = (JSONObject) response;
                Bundle bundle = new Bundle();
                bundle.putString("openid", tencent.getQQToken().getOpenId());
                bundle.putString("nickname", json.optString("nickname"));
                // The avatar takes figureurl_qq_2 and falls back to figureurl_qq_1 only when the
                // first key is missing.
                bundle.putString("avatar", json.optString("figureurl_qq_2", json.optString("figureurl_qq_1")));
                String gender = json.optString("gender");
                // Only the two gender texts map to 1 and 2; any other value, or a missing one,
                // gives 0.
                bundle.putInt("sex", "男".equals(gender) ? 1 : "女".equals(gender) ? 2 : 0);
                callback.onShareResult(SHARE_MEDIA.QQ, bundle, STATUS_OK);
            }

            @Override
            public void onError(UiError error) {
                callback.onShareResult(SHARE_MEDIA.QQ, error.errorMessage, STATUS_ERROR);
            }

            @Override
            public void onCancel() {
                callback.onShareResult(SHARE_MEDIA.QQ, null, STATUS_CANCEL);
            }
        });
    }

    /**
     * The activity's onActivityResult must call this; otherwise the login listener is never
     * reached from this class.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Also logs out of QQ. With activity set to null, init, authorize and the profile load can no
     * longer be used.
     */
    public void release() {
        if (wxApi != null) wxApi.detach();
        if (tencent != null) tencent.logout(activity.getApplicationContext());
        qqListener = null;
        activity = null;
    }
}
