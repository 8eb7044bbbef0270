/*
 * Turns login credentials into a stored session and then picks the next screen. loginWithMobile
 * and loginThirdParty each send a login request and parse the returned user into UserSession. Each
 * then creates or refreshes the matching Account in AccountCache. After that it either hands the
 * raw response to loginListener or, when no listener is set, sends the held activity to history
 * loading, the home page or the profile setup screen. autoLogin is the entry point for a bundle
 * built by ThirdPartyLogin. The activity field is shared by all callbacks and is set to null after
 * each hand-off, so the asynchronous callbacks check it before touching the screen.
 */
package com.norvilia.loveyou.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalriria.dblib.android.Account;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.PublicConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.cache.AccountCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.RequestSigner;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.dataloading.HistoryLoadActivity;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

/**
 * The callers shown create a new instance for each login attempt and bind it to the current
 * screen.
 */
public class LoginManager {

    /**
     * Optional receiver of login results. When non-null it replaces the built-in navigation, gets
     * the raw response, is notified on success, and turns off the error toast.
     */
    EmptyResponseCallback loginListener;
    /**
     * Screen used to start the next activity. It is set to null once the flow hands off, so a
     * finished screen is not reached again from a late callback.
     */
    BaseActivity activity;

    public LoginManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes the bundle produced by ThirdPartyLogin. In the not-logged-in branch the bundle must be
     * non-null because open_id is read from it straight away.
     */
    public void autoLogin(final Bundle bundle) {
        // A session counts as complete only when login type is at least 1 and both token and user
        // id are non-empty. For example, login type 0 with a valid token and id still takes this
        // branch.
        if (UserSession.getLoginType() < 1 ||
                StringUtils.isNullOrEmpty(UserSession.getUserToken()) ||
                StringUtils.isNullOrEmpty(UserSession.getUserId())
                ) {
            // The open_id first goes through the verify call. The full third-party login runs only
            // when that call delivers data, so a failed verify ends the flow with only the
            // callback's own error handling.
            AccountApi.sendMobileVerify(bundle.getString("open_id"), new ErrorToastCallback() {
                @Override
                public void onSuccess() {
                    // Closes the loading dialog the login screen opened before it started
                    // authorization.
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccessData(JSONObject response) {
                    loginThirdParty(bundle);
                }
            });
        } else {
            // With a complete session, the only action is jumping to history loading when a
            // database update is pending; otherwise the call does nothing.
            if (PublicConfig.isDbUpdate()) {
                activity.startActivity(new Intent(activity, HistoryLoadActivity.class));
                activity.finish();
                // The reference is dropped after finish so this manager no longer holds the
                // finished screen.
                activity = null;
                return;
            }

        }
    }

    //手机号码登录
    public void loginWithMobile(final String mobile, String md5_password, String nation_code, final boolean showLoading) {
        // Runs only when the session is incomplete, using the same three checks as autoLogin; with
        // a complete session the call does nothing at all. md5_password must already be hashed, as
        // UserLoginActivity passes it.
        if (UserSession.getLoginType() < 1 ||
                StringUtils.isNullOrEmpty(UserSession.getUserToken()) ||
                StringUtils.isNullOrEmpty(UserSession.getUserId())) {
            if (showLoading) {
                // A dialog is attached only to a live screen, never to one that is finishing or
                // destroyed.
                if (activity != null && !activity.isFinishingOrDestroyed()) {
                    LoadingDialog.showLoading(activity, activity.getString(R.string.logining), false);
                }
            }
            // The request carries the mobile number, the hashed password and the nation code; the
            // results come back through the callback below.
            Params params = new Params();
            params.put("mobile", mobile);
            params.put("password", md5_password);
            params.put("nation_code", nation_code);
            HTTP_REQUEST.USER_LOGIN.execute(params, new ErrorToastCallback() {
                @Override
                public void onSuccess() {
                    // Dismissal follows the same showLoading flag, so a silent login never touches
                    // a dialog it did not open.
                    if (showLoading) {
                        if (activity != null && !activity.isFinishingOrDestroyed()) {
                            LoadingDialog.dismissLoading();
                        }
                    }
                    if (loginListener != null) loginListener.onSuccess();
                }

                @Override
                public void onSuccessData(JSONObject response) {
                    // A null parse result counts as a failure and is sent to onError with code -1.
                    UserInfo userInfo = ResponseParser.parseUserInfo(response.toString());
                    if (userInfo != null) {
                        // The session is saved before the cache and routing steps because those
                        // steps read the user id and birthday back from UserSession.
                        UserSession.saveUserInfo(userInfo);
                        // Accounts are keyed by uid. An unknown uid gets a new record holding the
                        // mobile number and uid; a known one only has its last timestamp set to
                        // now. The record is saved in both cases.
                        Account account = AccountCache.getInstance(LoveApplication.getInstance()).findByAccount(userInfo.getUid());
                        if (account == null) {
                            account = new Account();
                            account.setMobile(userInfo.mobile);
                            account.setAccount(userInfo.getUid());
                        } else {
                            account.setLastTimestamp(System.currentTimeMillis());
                        }
                        AccountCache.getInstance(LoveApplication.getInstance()).saveAccount(account);
                        // If the screen is gone, the session and cache are still updated, but no
                        // routing runs and the reference is simply dropped.
                        if (activity != null && !activity.isFinishingOrDestroyed()) {
                            // When the server reports login type 1 or higher and a database update
                            // is pending, history loading takes priority over all other routing.
                            if (userInfo.loginType >= 1 && PublicConfig.isDbUpdate()) {
                                Intent intent = new Intent(activity, HistoryLoadActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                                activity = null;
                                return;
                            }
                                EventAgent.logEvent("EVENT_ISREGISTERUSER_MOBILE_LOGIN2");
                                // With no listener, this manager does the routing itself. A
                                // non-empty birthday in the session means the profile is complete;
                                // an empty one leads to PersonSetActivity without finishing this
                                // screen.
                                if (loginListener == null) {
                                    //跳去首页
                                    if (!TextUtils.isEmpty(UserSession.getBirthday())) {//已经完善信息
                                        Account sessionAccount = AccountCache.getInstance(activity).findByAccount(UserSession.getUserId());
                                        // When no cached account matches the session user id, no
                                        // screen is opened and the activity reference is kept.
                                        if (sessionAccount != null) {
                                            // Equal first and last timestamps mean the last
                                            // timestamp has not been moved by a repeat login, so
                                            // history loading opens. Otherwise the home page opens
                                            // and ACTION_LOGIN_SUCCESS is broadcast, which
                                            // UserLoginActivity registers for.
                                            if (sessionAccount.getLastTimestamp().equals(sessionAccount.getFirstTimestamp())) {
                                                Intent intent = new Intent(activity, HistoryLoadActivity.class);
                                                activity.startActivity(intent);
                                                activity = null;
                                                return;
                                            } else {
                                                Intent intent = new Intent(activity, HomePageActivity.class);
                                                activity.startActivity(intent);
                                                activity.sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                                                activity.finish();
                                                activity = null;
                                                return;
                                            }
                                        }
                                    } else {

                                        Intent intent = new Intent(activity, PersonSetActivity.class);
                                        activity.startActivity(intent);
                                    }
                                } else {
                                    // The listener receives the raw response and handles whatever
                                    // follows; no screen is started here.
                                    loginListener.onSuccessData(response);
                                }

                        } else {
                            activity = null;
                        }
                    } else {
                        // Reuses the error path so a parse failure shows the same toast as a
                        // server error.
                        onError(-1, "登录失败");
                    }
                }

                @Override
                public void onError(int code, String error) {
                    // The toast appears only when no listener is set; a listener gets no error
                    // notice from this callback.
                    if (loginListener == null) {
                        ToastUtils.showLayoutMessage(R.layout.toast_red, error, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Sends the third-party profile from the bundle to the server. Keys the bundle lacks are sent
     * as null for strings and 0 for ints; ThirdPartyLogin never sets mobile or password.
     */
    public void loginThirdParty(final Bundle bundle) {
        Params params = new Params();
        params.put("open_id", bundle.getString("open_id"));
        params.put("login_type", bundle.getInt("login_type"));
        // The nation code comes from the session, not from the bundle.
        params.put("nation_code", UserSession.getCountryCodeRaw());
        params.put("photo", bundle.getString("photo"));
        params.put("sex", bundle.getInt("sex"));
        params.put("mobile", bundle.getString("mobile"));
        // The password is hashed here, whereas loginWithMobile expects a value that is already
        // hashed.
        params.put("password", RequestSigner.md5(bundle.getString("password")));
        params.put("nick_name", bundle.getString("nick_name"));
        params.put("union_id", bundle.getString("union_id"));
        HTTP_REQUEST.THIRD_PARTY_LOGIN.execute(params, new ErrorToastCallback() {

            @Override
            public void onSuccess() {
                // The listener is notified before the loading dialog is dismissed.
                if (loginListener != null) loginListener.onSuccess();
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccessData(JSONObject response) {
                UserInfo userInfo = ResponseParser.parseUserInfo(response.toString());
                if (userInfo != null) {
                    UserSession.saveUserInfo(userInfo);
                    // open_id and union_id are stored from the request bundle, not from the server
                    // response.
                    UserSession.setOpenId(bundle.getString("open_id"));
                    UserSession.setUnionId(bundle.getString("union_id"));
                    Account account = AccountCache.getInstance(LoveApplication.getInstance()).findByAccount(userInfo.getUid());
                    if (account == null) {
                        account = new Account();
                        account.setMobile(userInfo.mobile);
                        account.setAccount(userInfo.getUid());
                    } else {
                        account.setLastTimestamp(System.currentTimeMillis());
                    }
                    AccountCache.getInstance(LoveApplication.getInstance()).saveAccount(account);
                    if (activity != null && !activity.isFinishingOrDestroyed()) {
                        // Same update-pending shortcut as the mobile path: it takes priority over
                        // analytics and routing.
                        if (userInfo.loginType >= 1 && PublicConfig.isDbUpdate()) {
                            Intent intent = new Intent(activity, HistoryLoadActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                            activity = null;
                            return;
                        }
                            // The analytics event depends on login type (2 and 3 in the case
                            // labels) and on the bundle's from value. from is 0 when the key is
                            // absent, and 1 when UserLoginActivity sets it; any other value logs
                            // nothing. For example, type 3 with no from key logs
                            // EVENT_GUIDEVIEW_QQ_LOGIN2.
                            switch (userInfo.loginType) {
                                case 2://2 微信
                                    if(bundle.getInt("from", 0) == 0){
                                        EventAgent.logEvent("EVENT_GUIDEVIEW_WECHAT_LOGIN2");
                                    } else if(bundle.getInt("from", 0) == 1){
                                        EventAgent.logEvent("CLICK_ISREGISTERUSER_WECHAT_LOGIN_BTN2");
                                    }
                                    break;
                                case 3://3 QQ
                                    if(bundle.getInt("from", 0) == 0){
                                        EventAgent.logEvent("EVENT_GUIDEVIEW_QQ_LOGIN2");
                                    } else if(bundle.getInt("from", 0) == 1){
                                        EventAgent.logEvent("CLICK_ISREGISTERUSER_QQ_LOGIN_BTN2");
                                    }
                                    break;
                            }
                        if (loginListener == null) {

                            //跳去首页
                            if(!TextUtils.isEmpty(UserSession.getBirthday())){//已经完善信息
                                Account sessionAccount = AccountCache.getInstance(activity).findByAccount(UserSession.getUserId());
                                // Unlike the mobile path, a missing cached account falls through
                                // to the home page, and the screen is finished after each of the
                                // three routes.
                                if (sessionAccount != null && sessionAccount.getLastTimestamp().equals(sessionAccount.getFirstTimestamp())) {
                                    Intent intent = new Intent(activity, HistoryLoadActivity.class);
                                    activity.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(activity, HomePageActivity.class);
                                    activity.startActivity(intent);
                                    activity.sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
                                }

                            }else {
                                Intent intent = new Intent(activity, PersonSetActivity.class);
                                // The whole third-party bundle is passed on as the data extra, so
                                // the profile screen receives the nickname, photo and sex.
                                intent.putExtra("data", bundle);
                                activity.startActivity(intent);
                            }
                            activity.finish();
                            activity = null;
                        } else {
                            loginListener.onSuccessData(response);
                        }
                    } else {
                        activity = null;
                    }
                } else {
                    onError(-1, "登录失败");
                }
            }

            @Override
            public void onError(int code, String error) {
                if (loginListener == null) {
                    ToastUtils.showLayoutMessage(R.layout.toast_red, error, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
