/*
 * Confirms the session's password before unbinding an external account of the type given in the
 * extra. The top-bar menu text acts as the confirm button and is enabled only while the password
 * field holds six or more characters. On confirm, verifyPassword checks the password against the
 * session mobile, and only its success-data callback calls unbindThirdAccount. That method posts
 * the cached account's ids to the unbind endpoint, marks the cached copy with status 99, saves it
 * and broadcasts ACTION_REMOVE_BIND. This screen registers for that same action, as do the
 * bind-success and no-mobile screens.
 */
package com.norvilia.loveyou.module.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.dblib.android.ThirdAccount;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.cache.ThirdAccountCache;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMEditText;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

public class RemoveBindActivity extends BaseBarActivity {

    View passwordLayout;
    WMEditText passwordInput;

    TextView confirmButton;
    ImageView thirdIcon;

    int type = 0;

    /**
     * Sets the type extra read in onCreate. Values other than 2 or 3 make the screen toast and
     * close.
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, RemoveBindActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    private void verifyPassword() {
        // The loading dialog opened here is closed by verifyPassword's onError, by the unbind
        // request's onSuccess, or in unbindThirdAccount's else branch when no cached account
        // matches.
        LoadingDialog.showLoading(this, getString(R.string.loading), true);
        AccountApi.verifyPassword(UserSession.getMobile(), passwordInput.getText().toString(), new ErrorToastCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int error, String msg) {
                super.onError(error, msg);
                LoadingDialog.dismissLoading();
            }

            @Override
            public void onSuccessData(JSONObject json) {
                // The unbind request starts only once verification has returned data, and the
                // loading dialog from verifyPassword is still showing at that point.
                unbindThirdAccount();
            }
        });
    }

    private void unbindThirdAccount() {

        // The lookup uses the same int as the type extra. A missing binding just dismisses the
        // dialog without a message.
        final ThirdAccount account = ThirdAccountCache.getInstance(this).findByLoginType(type);

        if (account != null) {

            Params params = new Params();
            params.put("open_id", account.getOpenId());
            params.put("login_type", account.getLoginType().intValue());
            // Unlike the forced path, no nation code is added to these params.
            params.put("union_id", account.getUnionId());

            HTTP_REQUEST.UNBIND_THIRD.execute(params, new ErrorToastCallback() {
                @Override
                public void onSuccess() {
                    LoadingDialog.dismissLoading();
                }

                @Override
                public void onSuccessData(JSONObject json) {
                    switch (type) {
                        case 2: // WeChat
                            EventAgent.logEvent("SETTING_UNBIND_WEIXIN2");
                            break;
                        case 3: // QQ
                            EventAgent.logEvent("SETTING_UNBIND_QQ2");
                            break;
                    }
                    // The account stays cached with status 99, and the broadcast reaches every
                    // screen registered for ACTION_REMOVE_BIND, this one included.
                    account.setStatus(99);
                    ThirdAccountCache.getInstance(getBaseActivity()).saveAccount(account);
                    sendBroadcast(new Intent("ACTION_REMOVE_BIND"));
                }
            });

        } else {
            LoadingDialog.dismissLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remove_bind);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setActionTitleRes(R.string.setting_remove_bind);
        registerFinishReceiver(new String[]{"ACTION_REMOVE_BIND"});

        confirmButton = findTextView(R.id.action_text_menu);

        type = getIntent().getIntExtra("type", 0);

        thirdIcon = findView(R.id.third_icon);
        passwordInput = findView(R.id.user_password);
        passwordLayout = findView(R.id.password_layout);
        // Starts disabled because the field is empty. The watcher below re-enables it at six
        // characters: with 5 typed it stays off, and the sixth turns it on.
        confirmButton.setEnabled(false);

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the password field's focus onto the surrounding layout's selected state.
                passwordLayout.setSelected(hasFocus);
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
                confirmButton.setEnabled(s.length() >= 6);
            }
        });
        // The hint template is filled with the session mobile, the same number whose password
        // verifyPassword checks.
        passwordInput.setHint(String.format(getString(R.string.setting_confirm_password_hint), UserSession.getMobile()));

        switch (type) {
            case 2: // WeChat
                thirdIcon.setImageResource(R.drawable.ic_logo_weixin);
                break;
            case 3: // QQ
                thirdIcon.setImageResource(R.drawable.ic_logo_qq);
                break;
            // Unknown types stop here, before the confirm click handler is attached, so no unbind
            // can start.
            default:
                ToastUtils.showToast("error");
                finish();
                return;
        }
        setMenuTextWithClick(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPassword();
            }
        });

    }
}
