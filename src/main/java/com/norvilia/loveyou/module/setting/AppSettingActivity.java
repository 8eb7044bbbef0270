/*
 * Runs the account settings screen. onCreate labels each row from string resources and UserSession
 * values, draws the user header, wires the clicks and creates the third-party login helper. It
 * then asks the server which third-party accounts are bound and caches them in ThirdAccountCache
 * before redrawing the bind rows. Every row click goes through onClick, which opens another
 * screen, runs a server check first, binds a QQ or WeChat account, clears the cache in the
 * background, or confirms logout. UserSession and ThirdAccountCache are the shared state the
 * refresh helpers read, and onResume rereads them so changes made on other screens show on return.
 */
package com.norvilia.loveyou.module.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalriria.dblib.android.ThirdAccount;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.ThirdAccountCache;
import com.norvilia.loveyou.common.FontUtils;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.http.ResponseCallback;
import com.norvilia.loveyou.http.ResponseParser;
import com.norvilia.loveyou.model.WMThirdAccount;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageOptions;
import com.norvilia.loveyou.module.lockscreen.common.LockScreenLauncher;
import com.norvilia.loveyou.module.login.BindMobileActivity;
import com.norvilia.loveyou.module.login.NewPwdActivity;
import com.norvilia.loveyou.module.login.ThirdPartyLogin;
import com.norvilia.loveyou.module.qrcode.MyQrCodeDialog;
import com.norvilia.loveyou.module.setting.bind.BindSuccessActivity;
import com.norvilia.loveyou.module.upload.UploadStateNotifier;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.ui.dialog.MessageDialog;
import com.norvilia.loveyou.ui.imageview.CircleImageView;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.CacheUtils;
import com.norvilia.loveyou.utils.LogoutUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class AppSettingActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * Created in onCreate. The QQ and WeChat branches of onClick call login on it with 0 and 1, so
     * it must exist before those rows can be tapped.
     */
    private ThirdPartyLogin loginHelper;
    /**
     * Request codes for the font and lock screens. onActivityResult uses them only to pick which
     * row to redraw, so the two values just need to differ.
     */
    private final int fontRequestCode = 36;
    private final int lockRequestCode = 37;

    /**
     * Opens this screen with no extras, since everything it shows is read from UserSession and the
     * caches.
     */
    public static void start(Activity activity) {
        Intent detail = new Intent(activity, AppSettingActivity.class);
        activity.startActivity(detail);
    }

    /**
     * Every row except the QR code routes to onClick, while the QR code row opens its dialog
     * directly. This looks rows up by id, so it must run after setContentView.
     */
    private void bindClickListeners() {
        findViewWithClick(R.id.setting_user, this);
        findViewWithClick(R.id.setting_feedback, this);
        findViewWithClick(R.id.setting_logout, this);
        findViewWithClick(R.id.setting_about, this);
        findViewWithClick(R.id.setting_lock, this);
        findViewWithClick(R.id.setting_support, this);
        findViewWithClick(R.id.setting_cache_remove, this);
        findViewWithClick(R.id.setting_system_font, this);
        findViewWithClick(R.id.setting_modify_pwd, this);

        findViewWithClick(R.id.setting_mobile, this);
        findViewWithClick(R.id.setting_qq, this);
        findViewWithClick(R.id.setting_weixin, this);

        findViewWithClick(R.id.user_qr_code, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("EVENT_MY_QRCODE2");
                MyQrCodeDialog dialog = new MyQrCodeDialog(getBaseActivity());
                dialog.show();
            }
        });

        // Redraws the header only when an upload reports that it started (start is true); a false
        // notification is ignored.
        observeUploadState(new UploadStateNotifier.StateListener() {
            @Override
            public void onStateChanged(boolean start) {
                if (start) {
                    refreshUserInfo();
                }
            }
        });

    }

    /**
     * Reads avatar, nickname and id code from UserSession on each call, so it can be rerun to pick
     * up changes. An empty or null id code shows the placeholder string in hint gray; otherwise
     * the code itself is shown in the app colour.
     */
    private void refreshUserInfo() {
        ImageOptions options = ImageOptions.getDefaultOption();
        options.ofResetView(false);
        options.ofDefaultImage(R.drawable.ic_default_icon);
        options.ofUrl(UserSession.getAvatar());
        ImageLoader.getInstance().display((CircleImageView) findView(R.id.user_avatar), options);
        ((WMTextView) findView(R.id.user_name)).setText(UserSession.getNickName());

        if (StringUtils.isEmptyOrNull(UserSession.getIdCode())) {
            ((WMTextView) findView(R.id.user_identify_code)).setText(getString(R.string.identify_code_empty));
            ((WMTextView) findView(R.id.user_identify_code)).setTextColor(getResources().getColor(R.color.font_gray_hint));
        } else {
            ((WMTextView) findView(R.id.user_identify_code)).setText(UserSession.getIdCode());
            ((WMTextView) findView(R.id.user_identify_code)).setTextColor(getResources().getColor(R.color.app_color));
        }
    }

    /**
     * Stops the upload service and pauses uploads before the logout request is sent, so uploads
     * are halted before the session is cleared. When getUploadService returns null, this step is
     * skipped and only the request runs.
     */
    private void logout() {
        LoadingDialog.showLoadingText(this, getString(R.string.login_out_ing));
        Params params = new Params();
        if (getUploadService() != null) {
            getUploadService().stopSelf();
            UploadController.checkService = null;
            UploadController.pauseUploads();
        }
        HTTP_REQUEST.USER_LOGOUT.execute(params, new EmptyResponseCallback() {
            @Override
            public void onSuccess() {
                // The loading dialog is dismissed and the session cleared at once, while the
                // screen changes below are posted through postDelayedSafe with a delay of 200
                // instead of running inline.
                LoadingDialog.dismissLoading();
                UserSession.logout();
                postDelayedSafe(new Runnable() {
                    @Override
                    public void run() {
                        EventAgent.logEvent("SETTING_LOGOUT_SUCCESS2");
                        // Other activities are finished and the login screen is opened; this
                        // activity finishes last, after launching it.
                        getLoveApplication().finishOtherActivities(AppSettingActivity.this);
                        LogoutUtils.openLogin(getBaseActivity());
                        finish();
                    }
                }, 200l);
            }
        });
    }

    /**
     * Each settings row holds an item_name child for its label. The row is found by its own id,
     * then the label inside it.
     */
    private void setItemName(int id, String name) {
        TextView nameText = (TextView) findChildView(findViewById(id), R.id.item_name);
        nameText.setText(name);
    }

    /**
     * Same lookup as setItemName, plus the row's item_message child for its current value or
     * state.
     */
    private void setItemNameAndMessage(int id, String name, String message) {
        TextView nameText = (TextView) findChildView(findViewById(id), R.id.item_name);
        nameText.setText(name);

        TextView msgText = (TextView) findChildView(findViewById(id), R.id.item_message);
        msgText.setText(message);
    }

    /**
     * Opens the store page for this app's own package through a market URI. If startActivity
     * throws, for example because no installed app handles the URI, a toast is shown instead.
     */
    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(getString(R.string.setting_no_market));
        }
    }

    /**
     * Bound or unbound depends only on whether ThirdAccountCache holds an account of that login
     * type: null gives the unbind label, anything else the bind label. This runs after the server
     * query in onCreate, on every resume, and after each successful bind.
     */
    private void refreshBindStatus() {
        ThirdAccount qq = ThirdAccountCache.getInstance(this).findByLoginType(WMThirdAccount.TYPE_QQ);
        ThirdAccount weixin = ThirdAccountCache.getInstance(this).findByLoginType(WMThirdAccount.TYPE_WEIXIN);

        setItemNameAndMessage(R.id.setting_qq, getString(R.string.setting_bind_qq),
                (qq == null) ? getString(R.string.setting_unbind) : getString(R.string.setting_bind));

        setItemNameAndMessage(R.id.setting_weixin, getString(R.string.setting_bind_weixin),
                (weixin == null) ? getString(R.string.setting_unbind) : getString(R.string.setting_bind));
    }

    /**
     * The rows are redrawn from UserSession whatever the resultCode, so backing out of the font or
     * lock screen still shows the stored value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case fontRequestCode:
                setItemNameAndMessage(R.id.setting_system_font, getString(R.string.setting_system_font), FontUtils.getFontName(UserSession.getSystemFontName()));
                break;
            case lockRequestCode:
                setItemNameAndMessage(R.id.setting_lock, getString(R.string.password_lock), LockScreenLauncher.getLockName(UserSession.getLockType()));
                break;
        }

    }

    @Override
    public void onClick(final View view) {
        // Plain rows just open their screen. Font and lock are opened for a result so that
        // onActivityResult can redraw their rows.
        switch (view.getId()) {
            case R.id.setting_user:
                startActivity(new Intent(this, PersonSettingActivity.class));
                break;
            case R.id.setting_system_font:
                startActivityForResult(new Intent(getBaseActivity(), ModifyFontActivity.class), fontRequestCode);
                break;
            case R.id.setting_lock:
                startActivityForResult(new Intent(getBaseActivity(), LockListActivity.class), lockRequestCode);
                break;
            // With no cached QQ account, the user goes through QQ login and the returned ids are
            // posted to the server. With one, the already-bound screen opens instead.
            case R.id.setting_qq: {
                ThirdAccount account = ThirdAccountCache.getInstance(this).findByLoginType(WMThirdAccount.TYPE_QQ);
                if (account == null) {
                    LoadingDialog.showLoading(this, getString(R.string.binding), true);
                    // Index 0 selects QQ in the login helper. A failed login only dismisses the
                    // loading dialog.
                    loginHelper.login(0, new ThirdPartyLogin.LoginCallback() {
                        @Override
                        public void onSuccess(final Bundle data) {
                            final Params params = new Params();
                            params.put("login_type", WMThirdAccount.TYPE_QQ);
                            params.put("open_id", data.getString("open_id"));
                            params.put("union_id", data.getString("union_id"));
                            // params is final so the callback can read the ids back from it after
                            // the request returns.
                            HTTP_REQUEST.BIND_THIRD.execute(params, new ErrorToastCallback() {
                                @Override
                                public void onSuccessData(JSONObject object) {
                                    EventAgent.logEvent("SETTING_BIND_QQ2");
                                    // Caching the account with status 1 makes the next tap on this
                                    // row open BindSuccessActivity, and refreshBindStatus shows
                                    // the bound label at once.
                                    ThirdAccount account = new ThirdAccount();
                                    account.setLoginType(WMThirdAccount.TYPE_QQ);
                                    account.setOpenId((String) params.get("open_id"));
                                    account.setUnionId((String) params.get("union_id"));
                                    account.setStatus(1);
                                    ThirdAccountCache.getInstance(getBaseActivity()).saveAccount(account);
                                    refreshBindStatus();
                                }

                                @Override
                                public void onSuccess() {
                                    // The loading dialog is closed here in onSuccess, not in
                                    // onSuccessData.
                                    LoadingDialog.dismissLoading();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            LoadingDialog.dismissLoading();
                        }
                    });
                } else {
                    BindSuccessActivity.start(this, WMThirdAccount.TYPE_QQ);
                }
                break;
            }
            // Same flow as the QQ case, using index 1 and the WeChat login type. The saved account
            // differs only in its type and the logged event.
            case R.id.setting_weixin: {
                ThirdAccount account = ThirdAccountCache.getInstance(this).findByLoginType(WMThirdAccount.TYPE_WEIXIN);
                if (account == null) {
                    LoadingDialog.showLoading(this, getString(R.string.binding), true);
                    loginHelper.login(1, new ThirdPartyLogin.LoginCallback() {
                        @Override
                        public void onSuccess(final Bundle data) {
                            final Params params = new Params();
                            params.put("login_type", WMThirdAccount.TYPE_WEIXIN);
                            params.put("open_id", data.getString("open_id"));
                            params.put("union_id", data.getString("union_id"));
                            HTTP_REQUEST.BIND_THIRD.execute(params, new ErrorToastCallback() {
                                @Override
                                public void onSuccessData(JSONObject object) {
                                    EventAgent.logEvent("SETTING_BIND_WEIXIN2");
                                    ThirdAccount account = new ThirdAccount();
                                    account.setLoginType(WMThirdAccount.TYPE_WEIXIN);
                                    account.setOpenId((String) params.get("open_id"));
                                    account.setUnionId((String) params.get("union_id"));
                                    account.setStatus(1);
                                    ThirdAccountCache.getInstance(getBaseActivity()).saveAccount(account);
                                    refreshBindStatus();
                                }

                                @Override
                                public void onSuccess() {
                                    LoadingDialog.dismissLoading();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            LoadingDialog.dismissLoading();
                        }
                    });
                } else {
                    BindSuccessActivity.start(this, WMThirdAccount.TYPE_WEIXIN);
                }
                break;
            }
            case R.id.setting_mobile: {
                // There are three cases. Login type 1 with a mobile goes straight to changing the
                // mobile. No mobile at all goes to binding one. A mobile with any other login type
                // asks the server first. For example, login type 2 with a mobile set reaches the
                // server check, where a data response opens BindMobileActivity and an error with
                // code 0 opens ModifyMobileActivity.
                if (UserSession.getLoginType() == 1 && !StringUtils.isEmptyOrNull(UserSession.getMobile())) {
                    startActivity(new Intent(this, ModifyMobileActivity.class));
                } else if (StringUtils.isEmptyOrNull(UserSession.getMobile())) {
                    startActivity(new Intent(this, BindMobileActivity.class));
                } else {
                    LoadingDialog.showLoadingText(this, getString(R.string.entrying));
                    AccountApi.checkPasswordSetting(UserSession.getMobile(), new ResponseCallback() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // An error code of 0 leads to the change-mobile screen; any other
                            // error shows the server message as a toast.
                            LoadingDialog.dismissLoading();
                            if (errorCode == 0) {
                                Intent model = new Intent(getBaseActivity(), ModifyMobileActivity.class);
                                startActivity(model);
                            } else {
                                ToastUtils.showToast(errorMsg);
                            }
                        }

                        // onSuccess does nothing in this branch, so only onError or onSuccessData
                        // closes the loading dialog.
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onSuccessData(JSONObject object) {
                            LoadingDialog.dismissLoading();
                            Intent mobile = new Intent(AppSettingActivity.this, BindMobileActivity.class);
                            startActivity(mobile);
                        }
                    });
                }
                break;
            }
            case R.id.setting_modify_pwd: {
                // Login type 1 changes the password directly; other login types check with the
                // server first. An error code of 0 opens the change screen, and a data response
                // opens NewPwdActivity with the third_bind_mobile_no_password flag. onResume hides
                // this row when there is no mobile.
                if (UserSession.getLoginType() == 1) {
                    startActivity(new Intent(getBaseActivity(), ModifyPwdActivity.class));
                } else {
                    LoadingDialog.showLoadingText(this, getString(R.string.entrying));
                    AccountApi.checkPasswordSetting(UserSession.getMobile(), new ResponseCallback() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            LoadingDialog.dismissLoading();
                            if (errorCode == 0) {
                                Intent model = new Intent(getBaseActivity(), ModifyPwdActivity.class);
                                startActivity(model);
                            } else {
                                ToastUtils.showToast(errorMsg);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            LoadingDialog.dismissLoading();
                        }

                        @Override
                        public void onSuccessData(JSONObject object) {
                            LoadingDialog.dismissLoading();
                            Intent newPwd = new Intent(AppSettingActivity.this, NewPwdActivity.class);
                            newPwd.putExtra("third_bind_mobile_no_password", true);
                            startActivity(newPwd);
                        }
                    });
                }
                break;
            }
            case R.id.setting_cache_remove: {
                // An empty or null size string means there is nothing to clear. The toast is
                // shown, and the break here leaves the whole switch.
                if (StringUtils.isEmptyOrNull(CacheUtils.getCacheSize(getBaseActivity()))) {
                    ToastUtils.showToast("不需要清理了哦~");
                    break;
                }
                LoadingDialog.showLoading(this, "正在清理", true);
                // clearCache runs on AsyncTask's background executor, off the UI thread. The size
                // string it returns is what the toast reports.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String size = CacheUtils.clearCache(getBaseActivity());
                        // View updates, the dialog dismissal and the toast are posted back to the
                        // UI thread. The size is read again after clearing to refresh the row,
                        // with the same leading space onCreate uses.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventAgent.logEvent("SETTING_CLEAR_CACHE2");
                                setItemNameAndMessage(R.id.setting_cache_remove, getString(R.string.setting_cache_remove), " " + CacheUtils.getCacheSize(getBaseActivity()));
                                LoadingDialog.dismissLoading();
                                ToastUtils.showToast("成功清理了" + size);
                            }
                        });
                    }
                });
                break;
            }
            case R.id.setting_about: {
                startActivity(new Intent(this, AppAboutActivity.class));
                break;
            }
            case R.id.setting_feedback: {
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            }
            case R.id.setting_support: {
                openMarket();
                break;
            }
            case R.id.setting_logout: {
                // Logout waits for confirmation: cancel only closes the dialog, while sure closes
                // it and then calls logout.
                final MessageDialog dialog = new MessageDialog(this);
                dialog.setMessageRes(R.string.setting_sure_loginout)
                        .setCancelButtonRes(R.string.cancel, null)
                        .setSureButtonRes(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                logout();
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_app_view);
        // The upload service is bound here, before any click can reach logout, which uses
        // getUploadService.
        bindUploadService();
        setViewsVisible(R.id.action_back);
        setActionTitle(getString(R.string.title_setting));

        // Rows with a fixed label get only a name. Rows that show a current value also get a
        // message, read from UserSession or the cache size. The mobile row is filled in onResume
        // instead.
        setItemName(R.id.user_qr_code, getString(R.string.qrcode_my_qrcode));

        setItemName(R.id.setting_feedback, getString(R.string.setting_feedback));
        setItemName(R.id.setting_about, getString(R.string.setting_about_me));
        setItemName(R.id.setting_support, getString(R.string.setting_support));
        setItemName(R.id.setting_modify_pwd, getString(R.string.modify_login_password));

        setItemNameAndMessage(R.id.setting_lock, getString(R.string.password_lock), LockScreenLauncher.getLockName(UserSession.getLockType()));
        setItemNameAndMessage(R.id.setting_cache_remove, getString(R.string.setting_cache_remove), " " + CacheUtils.getCacheSize(this));
        setItemNameAndMessage(R.id.setting_system_font, getString(R.string.setting_system_font), FontUtils.getFontName(UserSession.getSystemFontName()));

        refreshUserInfo();
        bindClickListeners();

        loginHelper = ThirdPartyLogin.create(this);
        // Stores each server-reported third-party account in ThirdAccountCache and then redraws
        // the bind rows. The redraw runs even when parsing returns null, so it shows whatever the
        // cache already held.
        HTTP_REQUEST.QUERY_THIRDS.execute(new Params(), new EmptyResponseCallback() {
            @Override
            public void onSuccessData(JSONObject object) {
                List<WMThirdAccount> accounts = ResponseParser.parseThirdAccounts(object.toString());
                if (accounts != null) {
                    for (int i = 0; i < accounts.size(); i++) {
                        ThirdAccountCache.getInstance(getBaseActivity()).saveAccount(accounts.get(i).toThirdAccount());
                    }
                }
                refreshBindStatus();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a mobile bound or changed on another screen shows here. With no
        // mobile, the row offers binding and the password row is hidden. Otherwise the row shows
        // the masked number with a change hint, and the password row is shown.
        if (StringUtils.isEmptyOrNull(UserSession.getMobile())) {
            setItemNameAndMessage(R.id.setting_mobile, getString(R.string.bind_mobile), " ");
            findViewWithVisibility(R.id.setting_modify_pwd, false);
        } else {
            setItemNameAndMessage(R.id.setting_mobile, getString(R.string.setting_mobile) + StringUtils.maskPhone(UserSession.getMobile()), getString(R.string.setting_change));
            findViewWithVisibility(R.id.setting_modify_pwd, true);
        }
        refreshBindStatus();
    }
}
