/*
 * Checks a drawn gesture against the saved lock password. GestureLockView reports each finished
 * stroke to onPattern, which either lets the user through or counts down the tries left. The count
 * lives only in this activity and starts at five. Each wrong drawing lowers it by one, and
 * reaching zero ends the session.
 */
package com.norvilia.loveyou.module.lockscreen.gesture;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.utils.LogoutUtils;
import com.norvilia.loveyou.utils.ToastUtils;

/**
 * The gate for a gesture lock, as LockScreen is for a number lock: only the saved pattern finishes
 * it; the fifth wrong pattern logs out.
 */
public class GestureLockScreen extends BaseBarActivity {
    private GestureLockView gestureView;
    private TextView tipView;
    private int attemptsLeft = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLockOnResume(false);
        setContentView(R.layout.activity_gesture_lock_view);
        onFlagChanged(true);
        gestureView = findView(R.id.gesture_view);
        tipView = findView(R.id.lock_tip);
        tipView.setTextColor(Status.CONFIRM_DEFAULT.color);
        tipView.setText(R.string.lockscreen_draw_gesture);
        gestureView.setOnPatternListener(new GestureLockView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                onPattern(pattern);
            }
        });
    }

    void onPattern(String pattern) {
        // The grid is cleared first on every outcome, so the next stroke starts on an empty grid.
        gestureView.clearPattern();
        if (pattern.equals(UserSession.getLockPassword())) {
            setResult(RESULT_OK);
            UserSession.setLockPassed(true);
            UserSession.setLockBypassScreen(0);
            finish();
            return;
        }
        // Example: the third wrong pattern leaves 2, which is shown in the red tip; the fifth
        // reaches 0 and takes the logout branch.
        attemptsLeft--;
        if (attemptsLeft <= 0) {
            ToastUtils.showToast("5次密码输出错误，请重新登录");
            UserSession.resetLock();
            UserSession.logout();
            LogoutUtils.openLogin(getBaseActivity());
            ((LoveApplication) getApplication()).finishAllActivities();
        } else {
            tipView.setTextColor(Status.CONFIRM_ERROR.color);
            tipView.setText("图案错误，请重新绘制(剩余" + attemptsLeft + "次)");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never finishes the gate: it sends the whole task to the background, so the locked
        // screens stay covered. dismissOverlays() is called first for every key, and when it
        // returns true the key is handled the same way.
        if (dismissOverlays() || keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
