/*
 * Lets the user claim a code for their profile. The text menu action stays disabled until the
 * field holds at least four characters. Clicking it checks the format with ValidateUtils, shows a
 * loading dialog and sends the lower-cased code to ProfileUpdater as "unique_code". On success the
 * same value is saved in AppConfig and the screen closes; on failure the result is shown on the
 * field or as a toast. The keyboard opens shortly after resume and closes on pause.
 */
package com.norvilia.loveyou.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.CommonDialogs;
import com.norvilia.loveyou.http.ErrorToastCallback;
import com.norvilia.loveyou.module.setting.profile.ProfileUpdater;
import com.norvilia.loveyou.ui.view.RightClearEditText;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ValidateUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import org.json.JSONObject;

public class SnatchIdentifyCodeActivity extends BaseBarActivity implements View.OnClickListener {

    private RightClearEditText identifyCodeInput;

    private void initViews() {
        setViewsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle((CharSequence) "抢注ME码");
        setMenuTextWithClick(getString(R.string.snatch), this);
        identifyCodeInput = findView(R.id.input_identify_code);
        // Starts disabled so an empty field cannot be submitted; the watcher below turns it back
        // on.
        findView(R.id.action_text_menu).setEnabled(false);

        identifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                identifyCodeInput.clearError();
                // Any edit removes an earlier error. The action is enabled from four characters
                // up: "abc" keeps it disabled and "abcd" enables it.
                findView(R.id.action_text_menu).setEnabled(s.length() >= 4);
            }
        });
    }

    private void submitIdentifyCode() {
        // The format check runs on the text as typed, before lower-casing, so whatever
        // ValidateUtils rejects never reaches the server.
        if (!ValidateUtils.isValidUsername(identifyCodeInput.getText().toString())) {
            identifyCodeInput.showError("ME码格式不正确");
        } else {
            CommonDialogs.showLoading(this, "正在抢注...");
            // The server receives the code lower-cased. The loading dialog is closed by onComplete
            // on success and by onError on error.
            ProfileUpdater.updateProfileField("unique_code", identifyCodeInput.getText().toString().toLowerCase(), new ErrorToastCallback() {
                @Override public void onSuccess(JSONObject object) {
                    ToastUtils.show("抢注成功");
                    EventAgent.logEvent("SETTING_GAIN_ME_MA_SUCCESS");
                    // Saves the same lower-cased text that was sent, read from the field again, so
                    // the locally stored code matches the submitted one.
                    AppConfig.setUniqueCode(identifyCodeInput.getText().toString().toLowerCase());
                    finish();
                }

                @Override
                public void onError(final int code, final String msg) {
                    CommonDialogs.dismissLoading();
                    // The result is shown 100 ms after the loading dialog is dismissed.
                    SnatchIdentifyCodeActivity.this.postDelayedSafe(new Runnable() {
                        @Override
                        public void run() {
                            // Error code -24 is shown inline on the input field; any other code
                            // shows the server's message as a toast.
                            if (code == -24) {
                                identifyCodeInput.showError("已被抢注");
                            } else {
                                ToastUtils.show(msg);
                            }
                        }
                    }, 100);
                }

                @Override
                public void onComplete() {
                    CommonDialogs.dismissLoading();
                }

            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snatch_identify_code);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the cursor after the existing text before the field takes focus.
        identifyCodeInput.setSelection(identifyCodeInput.length());
        identifyCodeInput.requestFocus();

        // The keyboard is requested 100 ms after focus rather than in the same step.
        postDelayedSafe(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(identifyCodeInput);
            }
        }, 100);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses the foreground.
        KeyboardUtil.hideKeyboard((View) identifyCodeInput);
    }


    @Override
    public void onClick(View v) {
        // Only the text menu action is handled; other clicks are ignored.
        switch (v.getId()) {
            case R.id.action_text_menu:
                submitIdentifyCode();
                break;
        }
    }


}
