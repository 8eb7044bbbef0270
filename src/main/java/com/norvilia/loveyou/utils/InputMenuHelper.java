package com.norvilia.loveyou.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Swaps the soft keyboard and a menu panel under an input field. While one replaces the other the
 * content view keeps its height, so the screen does not jump.
 */
public class InputMenuHelper {

    private final Activity activity;
    private View menuContainer;
    private EditText editText;
    private View contentView;
    private Integer savedHeight;

    private InputMenuHelper(Activity activity) {
        this.activity = activity;
    }

    public static InputMenuHelper with(Activity activity) {
        return new InputMenuHelper(activity);
    }

    public InputMenuHelper bindMenuContainer(View menuContainer) {
        this.menuContainer = menuContainer;
        return this;
    }

    public InputMenuHelper bindEditText(EditText editText) {
        this.editText = editText;
        return this;
    }

    public InputMenuHelper bindContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public InputMenuHelper build() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (menuContainer != null) menuContainer.setVisibility(View.GONE);
        return this;
    }

    public boolean isMenuShowing() {
        return menuContainer != null && menuContainer.getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        if (menuContainer == null) return;
        lockContentHeight();
        KeyboardUtil.hideKeyboard(editText);
        menuContainer.setVisibility(View.VISIBLE);
        unlockContentHeight();
    }

    /**
     * Hides the menu; with showKeyboard the keyboard takes its place.
     */
    public void hideMenu(boolean showKeyboard) {
        if (!isMenuShowing()) {
            if (!showKeyboard) KeyboardUtil.hideKeyboard(editText);
            return;
        }
        lockContentHeight();
        menuContainer.setVisibility(View.GONE);
        if (showKeyboard) {
            KeyboardUtil.showKeyboard(editText);
        }
        unlockContentHeight();
    }

    /**
     * Closes an open menu; true when it did, so the back press is used up.
     */
    public boolean onBackPressed() {
        if (isMenuShowing()) {
            hideMenu(false);
            return true;
        }
        return false;
    }

    private void lockContentHeight() {
        if (contentView == null || contentView.getHeight() == 0) return;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (savedHeight == null) savedHeight = params.height;
        params.height = contentView.getHeight();
        contentView.setLayoutParams(params);
    }

    private void unlockContentHeight() {
        if (contentView == null || savedHeight == null) return;
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (savedHeight == null) return;
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                params.height = savedHeight;
                savedHeight = null;
                contentView.setLayoutParams(params);
            }
        }, 200L);
    }
}
