/*
 * Collects four-digit PIN entries from a Key12View, shows progress as four dots and runs a small
 * state machine in onKeyClick. State 0 compares a full entry with the saved lock password. State 1
 * stores a first entry and moves to the confirm state, which compares a second entry with the
 * first, saves it on a match and returns to state 1. State 3 ignores all keys. The host picks the
 * mode with reset() or startSetting(), and results go to one ConfirmListener.
 */
package com.norvilia.loveyou.module.lockscreen.number;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;

import java.util.ArrayList;

public class LockView extends LinearLayout implements Key12View.KeyListener {
    public interface ConfirmListener {
        void onDigitEntered(char digit);

        void onPasswordEntered(String digitString);

        void onPasswordChecked(boolean result);

        void onConfirmResult(boolean result);
    }

    private ConfirmListener confirmListener;
    private ArrayList<View> dotViews = new ArrayList<>();
    private ArrayList<Integer> inputDigits = new ArrayList<>();
    private ArrayList<Integer> firstInput = new ArrayList<>();
    private final int confirmState = 2;
    private final int passwordLength = 4;
    /**
     * 0 is verify, 1 is first entry, confirmState waits for the repeat and 3 ignores keys; any
     * other value throws on the next digit.
     */
    private int state = 0;

    /**
     * Each element is a character code, so [49, 50, 51, 52] becomes "1234".
     */
    private String digitsToString(ArrayList<Integer> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(Character.toString((char) list.get(i).intValue()));
        }
        return sb.toString();
    }

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lockscreen_lock_view, this, true);
        dotViews.add(findViewById(R.id.password1));
        dotViews.add(findViewById(R.id.password2));
        dotViews.add(findViewById(R.id.password3));
        dotViews.add(findViewById(R.id.password4));
        refreshDots();
    }


    private void refreshDots() {
        for (int i = 0; i < passwordLength; i++) {
            dotViews.get(i).setVisibility(VISIBLE);
            // One dot is enabled for each entered digit: with two digits, dots 0 and 1 are enabled
            // and dots 2 and 3 are not.
            dotViews.get(i).setEnabled(i < inputDigits.size());
        }
    }

    /**
     * Returns to verify mode and drops partial input; firstInput is left unchanged.
     */
    public void reset() {
        inputDigits.clear();
        state = 0;
    }

    @Override
    public void onKeyClick(int keyCode) {
        if (state == 3) {
            return;
        }
        // digit keys deliver the characters '0'..'9'
        if (keyCode >= 48 && keyCode <= 57) {
            if (inputDigits.size() >= passwordLength) {
                return;
            }
            inputDigits.add(keyCode);
            if (confirmListener != null) {
                confirmListener.onDigitEntered((char) keyCode);
            }
            switch (state) {
                case 0:
                    if (inputDigits.size() == passwordLength) {
                        // The check runs only when the fourth digit arrives.
                        if (UserSession.getLockPassword().equals(digitsToString(inputDigits))) {
                            if (confirmListener != null) {
                                confirmListener.onPasswordChecked(true);
                            }
                        } else {
                            if (confirmListener != null) {
                                confirmListener.onPasswordChecked(false);
                            }
                        }
                    }
                    break;
                case 1:
                    if (inputDigits.size() == passwordLength) {
                        // The first entry is copied out because inputDigits is cleared just after,
                        // ready for the repeat.
                        firstInput.clear();
                        for (int i = 0; i < passwordLength; i++) {
                            firstInput.add(inputDigits.get(i));
                        }
                        if (confirmListener != null) {
                            confirmListener.onPasswordEntered(digitsToString(firstInput));
                        }
                        inputDigits.clear();
                        state = confirmState;
                    }
                    break;
                case confirmState:
                    if (inputDigits.size() == passwordLength) {
                        if (digitsToString(inputDigits).equals(digitsToString(firstInput))) {
                            UserSession.setLockPassword(digitsToString(inputDigits));        //在确认模式确认最终结果，确定密码为输入的串
                            if (confirmListener != null) {
                                confirmListener.onConfirmResult(true);
                            }
                        } else {
                            if (confirmListener != null) {
                                confirmListener.onConfirmResult(false);
                            }
                        }
                        // Whether or not the entries matched, the next four digits start a new
                        // first entry.
                        state = 1;  //确认结束，返回到设置模式
                    }
                    break;
                default:
                    throw new IllegalArgumentException("LockView type 参数异常");
            }
        } else if (keyCode == -5) {
            // Backspace does nothing when no digits are entered.
            if (inputDigits.size() > 0) {
                inputDigits.remove(inputDigits.size() - 1);
            }
        }
        // The dots refresh before a full entry is cleared. In verify and confirm modes all four
        // dots stay lit until the next key, while in first-entry mode the digits were cleared
        // above, so the dots empty at once.
        refreshDots();
        if (inputDigits.size() == passwordLength) {
            inputDigits.clear();
        }
    }

    /**
     * Switches to first-entry mode, in which results come through onPasswordEntered and
     * onConfirmResult instead of onPasswordChecked.
     */
    public void startSetting() {
        inputDigits.clear();
        state = 1;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
