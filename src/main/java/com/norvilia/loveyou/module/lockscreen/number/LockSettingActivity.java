/*
 * Sets a new four-digit PIN by having the user enter it twice. startSetting() puts LockView in
 * first-entry mode. onPasswordEntered keeps that entry and asks for a repeat, and onConfirmResult
 * either saves the PIN and finishes with RESULT_OK or shows an error. After every confirm LockView
 * goes back to first-entry mode, so a mismatch starts over from the first entry.
 */
package com.norvilia.loveyou.module.lockscreen.number;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.lockscreen.common.LockScreenLauncher;
import com.norvilia.loveyou.module.lockscreen.gesture.Status;

public class LockSettingActivity extends BaseBarActivity {
    private Key12View keyView;
    private LockView lockView;
    private TextView tipView;

    /**
     * Selects the number lock type, stores the PIN and marks the lock as passed; LockView has
     * already written the same PIN when the repeat matched.
     */
    private void saveNewPassword(String password) {
        UserSession.setLockType(LockScreenLauncher.LOCK_NUMBER);
        UserSession.setLockPassword(password);
        UserSession.setLockPassed(true);
    }

    private void finishWithSuccess() {
        EventAgent.logEvent("EVENT_SUCCESS_SET_NUM_LOCK2");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen_setting_view);
        setViewsVisible(R.id.action_close);
        onFlagChanged(true);
        setLockOnResume(false);
        setActionTitle(getString(R.string.lockscreen_set_password_lock));

        keyView = findView(R.id.key12view);
        lockView = findView(R.id.lock_view);
        tipView = findView(R.id.lock_tip);
        keyView.setKeyListener(lockView);
        lockView.startSetting();
        tipView.setTextColor(Status.CREATE_DEFAULT.color);
        tipView.setText(getString(R.string.lockscreen_input_new_password));

        lockView.setConfirmListener(new LockView.ConfirmListener() {
            // Holds the first entry; it is overwritten by the next first entry after a mismatch.
            private String password;

            @Override
            public void onDigitEntered(char digit) {

            }

            @Override
            public void onPasswordEntered(String digitString) {
                tipView.setTextColor(Status.CREATE_DEFAULT.color);
                tipView.setText(getString(R.string.lockscreen_write_again));
                password = digitString;

            }

            // Setting mode never checks input against a saved PIN, so LockView does not call
            // onPasswordChecked here.
            @Override
            public void onPasswordChecked(boolean result) {

            }

            @Override
            public void onConfirmResult(boolean result) {
                if (!result) {
                    tipView.setTextColor(Status.CREATE_CONFIRM_ERROR.color);
                    tipView.setText(getString(R.string.lockscreen_not_right_and_rewrite));
                } else {
                    saveNewPassword(password);
                    finishWithSuccess();
                }
            }
        });
    }
}
