/*
 * Asks for the current four-digit PIN and, on a match, clears the lock and finishes with
 * RESULT_OK. Key presses go from the pad to the LockView, which reset() puts in verify mode. The
 * ConfirmListener then switches the tip text between the prompt and an error message.
 */
package com.norvilia.loveyou.module.lockscreen.number;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.lockscreen.gesture.Status;

public class LockCloseActivity extends BaseBarActivity {
    private Key12View keyView;
    private LockView lockView;
    private TextView tipView;

    private void finishClose() {
        setResult(RESULT_OK);
        UserSession.resetLock();
        UserSession.setLockPassed(false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen_setting_view);
        setViewsVisible(R.id.action_close);
        onFlagChanged(true);
        setLockOnResume(false);
        keyView = findView(R.id.key12view);
        lockView = findView(R.id.lock_view);
        tipView = findView(R.id.lock_tip);
        keyView.setKeyListener(lockView);
        // The "type" extra chooses the title: 1, which is also the default when the extra is
        // missing, is for closing the lock and 2 is for confirming; any other value leaves the
        // title unchanged.
        switch (getIntent().getIntExtra("type", 1)) {
            case 1:
                setActionTitle(getString(R.string.lockscreen_close_password_lock));
                break;
            case 2:
                setActionTitle(getString(R.string.lockscreen_confirm_password_lock));
                break;
            default:
                break;
        }
        lockView.reset();
        tipView.setTextColor(Status.CLOSE_DEFAULT.color);
        tipView.setText(getString(R.string.lockscreen_input_origin_password));
        lockView.setConfirmListener(new LockView.ConfirmListener() {
            @Override
            public void onDigitEntered(char digit) {
                tipView.setTextColor(Status.CLOSE_DEFAULT.color);
                tipView.setText(getString(R.string.lockscreen_input_origin_password));
            }

            // In verify mode LockView never calls onPasswordEntered or onConfirmResult, so both
            // stay empty here.
            @Override
            public void onPasswordEntered(String digitString) {

            }

            @Override
            public void onPasswordChecked(boolean result) {
                if (result) {
                    finishClose();
                } else {
                    // A wrong PIN keeps the screen open; LockView clears the four digits right
                    // after this call returns, so the user can retype at once.
                    tipView.setTextColor(Status.CLOSE_ERROR.color);
                    tipView.setText(getString(R.string.lockscreen_error_and_rewrite));
                }
            }

            @Override
            public void onConfirmResult(boolean result) {

            }
        });
    }
}
