package com.norvilia.loveyou.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMEditText;

/**
 * Input with a clear button at its right end (shown while focused and not empty) and an error
 * message popup below it.
 */
public class RightClearEditText extends WMEditText {

    private Drawable clearIcon;
    private PopupWindow errorPopup;
    private boolean clearIconHidden;

    public RightClearEditText(Context context) {
        super(context);
        init();
    }

    public RightClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RightClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clearIcon = getResources().getDrawable(R.drawable.ic_input_clear_ui);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearIconHidden = false;
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clearIcon == null) {
            return;
        }
        boolean show = !clearIconHidden && isFocused() && length() > 0 && isEnabled();
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            setText("");
            clearError();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void hideClearIcon() {
        clearIconHidden = true;
        updateClearIcon();
    }

    public void showError(String message) {
        if (errorPopup == null) {
            TextView text = new TextView(getContext());
            text.setBackgroundResource(R.drawable.bg_input_error_ui);
            text.setTextColor(getResources().getColor(R.color.ui_error_text));
            errorPopup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        ((TextView) errorPopup.getContentView()).setText(message);
        if (getWindowToken() != null && !errorPopup.isShowing()) {
            errorPopup.showAsDropDown(this);
        }
        requestFocus();
    }

    public void showError(int messageRes) {
        showError(getContext().getString(messageRes));
    }

    public void setErrorRes(int messageRes) {
        showError(messageRes);
    }

    public void dismissPopup() {
        if (errorPopup != null && errorPopup.isShowing()) {
            errorPopup.dismiss();
        }
    }

    public void clearError() {
        dismissPopup();
        if (errorPopup != null) {
            ((TextView) errorPopup.getContentView()).setText(null);
        }
    }

    /**
     * The input was checked and is right: no error is shown.
     */
    public void markValid() {
        clearError();
    }

    public void setNormalState() {
        clearError();
        setAlpha(1f);
    }

    public void setDisabledState() {
        clearError();
        setAlpha(0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissPopup();
        super.onDetachedFromWindow();
    }
}
