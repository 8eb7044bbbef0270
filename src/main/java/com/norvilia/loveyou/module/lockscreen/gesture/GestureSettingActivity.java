/*
 * Walks the user through drawing a new gesture twice. Each stroke from GestureLockView goes to
 * onPattern, which keeps the first valid drawing in firstPattern and compares the second against
 * it. Only a matching second drawing saves the lock and finishes. A mismatch clears firstPattern,
 * so the process starts over.
 */
package com.norvilia.loveyou.module.lockscreen.gesture;

import android.os.Bundle;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.module.lockscreen.common.LockScreenLauncher;

/**
 * Sets a gesture lock by drawing the same pattern twice (at least four points). The pattern is
 * kept as the lock password with lock type 2, and the screen finishes with RESULT_OK.
 */
public class GestureSettingActivity extends BaseBarActivity {
    /**
     * Compared with the pattern's length, which equals the point count because each point adds one
     * digit and none repeats.
     */
    private static final int MIN_POINTS = 4;

    private GestureLockView gestureView;
    private TextView tipView;
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_view);
        setViewsVisible(R.id.action_close);
        onFlagChanged(true);
        setLockOnResume(false);
        setActionTitle(getString(R.string.lockscreen_set_password_lock));

        gestureView = findView(R.id.gesture_view);
        tipView = findView(R.id.lock_tip);
        showTip(Status.CREATE_DEFAULT, R.string.lockscreen_draw_gesture);
        gestureView.setOnPatternListener(new GestureLockView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                onPattern(pattern);
            }
        });
    }

    void onPattern(String pattern) {
        gestureView.clearPattern();
        // A too-short stroke leaves firstPattern as it was, so in the second step the user can
        // simply draw again; for example, "012" has 3 points and is refused.
        if (pattern.length() < MIN_POINTS) {
            showTip(Status.CREATE_CONFIRM_ERROR, R.string.lockscreen_gesture_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            showTip(Status.CREATE_DEFAULT, R.string.lockscreen_draw_again);
        } else if (firstPattern.equals(pattern)) {
            UserSession.setLockType(LockScreenLauncher.LOCK_GESTURE);
            UserSession.setLockPassword(pattern);
            UserSession.setLockPassed(true);
            setResult(RESULT_OK);
            finish();
        } else {
            firstPattern = null;
            showTip(Status.CREATE_CONFIRM_ERROR, R.string.lockscreen_gesture_not_same);
        }
    }

    private void showTip(Status status, int textRes) {
        tipView.setTextColor(status.color);
        tipView.setText(textRes);
    }
}
