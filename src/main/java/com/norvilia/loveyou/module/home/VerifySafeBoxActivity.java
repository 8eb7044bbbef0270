/*
 * Unlocks the hidden space once the user enters the account's phone number and password. The open
 * button is enabled only while the phone passes isMobileValid and the password has at least six
 * characters. On click, the phone must also equal the session mobile before
 * AccountApi.verifyPassword runs. Success clears the safe-box lock in UserSession, broadcasts
 * ACTION_UPDATE_GROUP and finishes the screen. The text menu opens the forgot-password flow,
 * prefilled with any typed number.
 */
package com.norvilia.loveyou.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.LoadingDialog;
import com.norvilia.loveyou.common.WMEditText;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.http.ResponseCallback;
import com.norvilia.loveyou.module.login.CountryCodeActivity;
import com.norvilia.loveyou.module.login.ForgetActivity;
import com.norvilia.loveyou.ui.view.RightClearEditText;
import com.norvilia.loveyou.utils.AccountApi;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;
import com.norvilia.loveyou.utils.ValidateUtils;

import org.json.JSONObject;

public class VerifySafeBoxActivity extends BaseBarActivity {

    private WMTextView countryCodeView;
    private RightClearEditText phoneInput;
    private WMEditText passwordInput;
    private LinearLayout phoneLayout;
    private RelativeLayout passwordLayout;
    private WMTextView openSafeBoxButton;

    /**
     * Each text watcher updates one of these flags, and the open button is enabled only while both
     * are true.
     */
    private boolean isPhoneValid = false;
    private boolean isPasswordValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_safe_box);
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle(R.string.hided_space);
        setMenuTextRes(R.string.forget_password);
        initViews();
    }

    private void initViews() {
        countryCodeView = findView(R.id.country_code);
        phoneInput = findView(R.id.user_phone);
        passwordInput = findView(R.id.user_password);
        phoneLayout = findView(R.id.phone_layout);
        passwordLayout = findView(R.id.password_layout);
        openSafeBoxButton = findView(R.id.open_safebox);
        bindListeners(this);
    }

    private void bindListeners(final Context context) {
        phoneInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence sequence, int count, int before, int after) {
            }

            public void onTextChanged(CharSequence sequence, int count, int before, int after) {
            }

            // Rechecked on every edit. From 11 characters on, the full check runs at once and
            // shows its error, e.g. typing the 11th digit of another number shows the mismatch
            // without waiting for focus loss.
            public void afterTextChanged(Editable editable) {
                isPhoneValid = ValidateUtils.isMobileValid(editable.toString());
                openSafeBoxButton.setEnabled(isPasswordValid && isPhoneValid);
                if (editable.toString().length() >= 11) {
                    validatePhoneInput();
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence sequence, int count, int before, int after) {
            }

            public void onTextChanged(CharSequence sequence, int count, int before, int after) {
            }

            public void afterTextChanged(Editable editable) {
                // Checks length only: "12345" keeps the button disabled, while "123456" enables it
                // if the phone is also valid.
                isPasswordValid = editable.toString().length() >= 6;
                openSafeBoxButton.setEnabled(isPasswordValid && isPhoneValid);
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                phoneLayout.setSelected(hasFocus);
                // Leaving the phone field runs the full check so its error shows.
                if(!hasFocus){
                    validatePhoneInput();
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                passwordLayout.setSelected(hasFocus);
            }
        });
        findView(R.id.action_text_menu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, ForgetActivity.class);
                if (!StringUtils.isEmptyOrNull(phoneInput.getText().toString())) {
                    intent.putExtra("mobile", phoneInput.getText().toString());
                }
                startActivity(intent);
            }
        });
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setCountryPickReset(true);
                CountryCodeActivity.start(getBaseActivity(), 0);
            }
        });
        openSafeBoxButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button state does not check the session mobile, so the match is checked
                // again before the server call.
                if (validatePhoneInput()) {
                    AccountApi.verifyPassword(phoneInput.getText().toString(), passwordInput.getText().toString(), new ResponseCallback() {
                        public void onSuccessData(JSONObject data) {
                            UserSession.setLockSafebox(false);
                            sendBroadcast(new Intent("ACTION_UPDATE_GROUP"));
                            finish();
                        }

                        public void onError(int status, String message) {
                            // Status 0 is shown as a wrong password; any other error status is
                            // shown as a network failure.
                            if (status == 0) {
                                ToastUtils.showToast(R.string.password_error);
                            } else {
                                ToastUtils.showToast(R.string.connect_network_fail);
                            }
                        }

                        public void onSuccess() {
                            LoadingDialog.dismissLoading();
                        }
                    });
                } else {
                    ToastUtils.showToast("该号码未绑定本账号");
                }
            }
        });
    }

    /**
     * Runs three checks in order and shows the first failure on the field: empty, bad format, then
     * not equal to UserSession.getMobile(). Returns true only on a match, clearing any earlier
     * error.
     */
    private boolean validatePhoneInput() {
        boolean res = false;
        if (phoneInput.getText().length() == 0) {
            phoneInput.showError("手机号码不能为空");
        } else if (!ValidateUtils.isMobileValid(phoneInput.getText().toString())) {
            phoneInput.showError("该号码非正常号码");
        } else {
            if (phoneInput.getText().toString().equals(UserSession.getMobile())) {
                phoneInput.clearError();
                res = true;
            } else {
                phoneInput.showError("该号码未绑定本账号");
            }
        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the session's country code with a plus prefix on every resume, so it is current
        // again after returning from CountryCodeActivity.
        if (countryCodeView != null) {
            countryCodeView.setText(StringUtils.addPlusPrefix(UserSession.getCountryCodeRaw()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the phone field's popup, hides the keyboard and dismisses any
        // toast dialog.
        phoneInput.dismissPopup();
        KeyboardUtil.hideKeyboard((View) phoneInput);
        ToastUtils.dismissDialog();
    }

}
