/*
 * Keeps the app behind the number lock until the saved PIN is entered. Key presses go from
 * Key12View to LockView in verify mode. The ConfirmListener here unlocks and finishes with
 * RESULT_OK on a match and counts wrong entries. After five misses it logs the user out, opens
 * login and finishes all activities. The Back key sends the task to the background instead of
 * leaving the lock.
 */
package com.norvilia.loveyou.module.lockscreen.number;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.lockscreen.gesture.Status;
import com.norvilia.loveyou.utils.LogoutUtils;
import com.norvilia.loveyou.utils.ToastUtils;

public class LockScreen extends BaseBarActivity {
    private Key12View keyView;
    private LockView lockView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLockOnResume(false);
        setContentView(R.layout.activity_lockscreen_view);
        onFlagChanged(true);

        keyView = findView(R.id.key12view);
        lockView = findView(R.id.lock_view);
        messageView = findView(R.id.lock_message);

        messageView.setTextColor(Status.CONFIRM_DEFAULT.color);
        keyView.setKeyListener(lockView);
        lockView.reset();
        lockView.setConfirmListener(new LockView.ConfirmListener() {
            // The count is decremented before it is shown, so wrong entries show 4, 3, 2, 1 and
            // the fifth wrong entry logs out.
            int attemptsLeft = 5;

            @Override
            public void onDigitEntered(char digit) {
                // Typing again clears the error message from the previous attempt.
                messageView.setTextColor(Status.CONFIRM_DEFAULT.color);
                messageView.setText("");
            }

            @Override
            public void onPasswordEntered(String digitString) {

            }

            @Override
            public void onPasswordChecked(boolean result) {
                if (result) {
                    setResult(RESULT_OK);
                    UserSession.setLockPassed(true);
                    UserSession.setLockBypassScreen(0);
                    finish();
                } else {
                    attemptsLeft--;
                    // The counter belongs to this listener, which onCreate creates anew, so it
                    // starts again at 5 each time the activity is created.
                    if (attemptsLeft <= 0) {
                        ToastUtils.showToast("5次密码输出错误，请重新登录");
                        // The lock is reset before logout and the login screen opens before the
                        // other activities are finished.
                        UserSession.resetLock();
                        UserSession.logout();
                        LogoutUtils.openLogin(getBaseActivity());
                        ((LoveApplication) getApplication()).finishAllActivities();
                    } else {
                        messageView.setTextColor(Status.CONFIRM_ERROR.color);
                        messageView.setText("密码错误，请重新输入(剩余" + attemptsLeft + "次)");
                    }
                }
            }

            @Override
            public void onConfirmResult(boolean result) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // dismissOverlays() runs first on every key press. When it returns true, or the key is
        // Back, the task moves to the background and the key is consumed, so backing out does not
        // get past the lock.
        if (dismissOverlays() || keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
