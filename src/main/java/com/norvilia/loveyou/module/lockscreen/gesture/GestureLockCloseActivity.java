/*
 * Checks a drawn gesture against the stored lock password. Each pattern from GestureLockView goes
 * to onPattern, which clears the drawing. On a match it sets RESULT_OK, resets the lock, clears
 * the passed flag and finishes. A mismatch only shows the error tip in the error color, so the
 * user can draw again.
 */
package com.norvilia.loveyou.module.lockscreen.gesture;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;

/**
 * Asks for the current gesture and turns the lock off when it matches, finishing with RESULT_OK.
 * The "type" extra picks the title as on the number-lock close screen: 1 close, 2 confirm.
 */
public class GestureLockCloseActivity extends BaseBarActivity {

    private GestureLockView gestureView;
    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_view);
        setViewsVisible(R.id.action_close);
        onFlagChanged(true);
        setLockOnResume(false);
        // Any "type" other than 2, including a missing extra, shows the close title.
        setActionTitle(getString(getIntent().getIntExtra("type", 1) == 2
                ? R.string.lockscreen_confirm_password_lock : R.string.lockscreen_close_password_lock));

        gestureView = findView(R.id.gesture_view);
        tipView = findView(R.id.lock_tip);
        tipView.setTextColor(Status.CLOSE_DEFAULT.color);
        tipView.setText(R.string.lockscreen_draw_gesture);
        gestureView.setOnPatternListener(new GestureLockView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                onPattern(pattern);
            }
        });
    }

    void onPattern(String pattern) {
        // Cleared before comparing so the view is ready for another try whether or not the pattern
        // matched.
        gestureView.clearPattern();
        if (pattern.equals(UserSession.getLockPassword())) {
            // Set before finish() so the result reaches the caller.
            setResult(RESULT_OK);
            UserSession.resetLock();
            UserSession.setLockPassed(false);
            finish();
        } else {
            // The screen stays open with no limit on attempts; only the tip changes.
            tipView.setTextColor(Status.CLOSE_ERROR.color);
            tipView.setText(R.string.lockscreen_gesture_wrong);
        }
    }
}
