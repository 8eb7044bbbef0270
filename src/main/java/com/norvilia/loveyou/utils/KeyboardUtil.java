/*
 * Soft-keyboard helpers for an activity or an edit field: a layout-driven visibility detector,
 * hide and show calls through the input method service, a tap detector for edit fields, and a
 * reflective switch for whether focus raises the keyboard. The detector keeps its last known state
 * inside its own layout listener. Each registration therefore tracks its state separately and
 * reports only transitions.
 */
package com.norvilia.loveyou.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class KeyboardUtil
{
    public interface KeyboardListener{
        void onKeyboardVisibilityChanged(boolean visibility);
    }

    public static void addKeyboardListener(Activity activity, final KeyboardListener listener){
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            // This starts false, so a first layout with the keyboard hidden reports nothing, while
            // a first layout with it shown reports true.
            boolean keyboardShown = false;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                boolean visibility = false;
                // keyboard is considered shown when the visible frame is below 80% of the window height
                if ((double)(r.bottom - r.top) / (double)decorView.getHeight() < 0.8) {
                    visibility = true;
                }
                // Reporting only on change keeps repeated layout passes with the same state
                // silent. The state is still updated when the listener is null.
                if (visibility != keyboardShown && listener != null){
                    listener.onKeyboardVisibilityChanged(visibility);
                }
                keyboardShown = visibility;
            }
        });
    }

    public static void hideKeyboard(View view){
        if (view == null)return;
        InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.clearFocus();
        // Focus is cleared first, then the keyboard is hidden against both the application window
        // token and the view's own window token.
        if (imm != null && imm.isActive()){
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(EditText et){
        if(et == null)return;
        InputMethodManager imm = (InputMethodManager)et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean focus;
        // This loops until the field reports focus. It returns without showing the keyboard as
        // soon as requestFocus refuses.
        do {
            if (!et.requestFocus()) return;
            focus = et.isFocused();
        } while (!focus);
        if (imm.isActive()){
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void setOnTapListener(final EditText et, final View.OnClickListener listener) {
        if (et == null) return;
        et.setOnTouchListener(new View.OnTouchListener() {
            long downTime = 0;
            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is an up within 300 ms of the down, with horizontal plus vertical
                        // travel under 40dp. For example, moving 10px across and 15px down counts
                        // 25px against that limit.
                        if (Math.abs(downX - event.getRawX()) + Math.abs(downY - event.getRawY()) < ScreenUtils.dpToPx(40.0F) && Math.abs(System.currentTimeMillis() - downTime) < 300) {
                            if (listener != null) listener.onClick(et);
                        }
                        // fall through to reset the touch state
                    case MotionEvent.ACTION_CANCEL:
                        downTime = 0;
                        downX = 0;
                        downY = 0;
                        break;
                    default:
                        break;
                }
                // Every event is still passed to the field's own touch handling. Returning true
                // marks it consumed by this listener.
                et.onTouchEvent(event);
                return true;
            }
        });
    }

    public static void setShowSoftInputOnFocus(EditText editText, boolean show){
        if(editText == null)return;

        Method method = null;
        try {
            // API 16 and up looks up setShowSoftInputOnFocus, and older levels look up
            // setSoftInputShownOnFocus. A failed lookup or invoke is only printed.
            if(Build.VERSION.SDK_INT >= 16) {
                method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            }else {
                method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
            }
            if (method != null){
                method.setAccessible(true);
                method.invoke(editText, show);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
