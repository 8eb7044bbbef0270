/*
 * Shows a piece of text in a popup that fills the whole activity and fades in and out; showText
 * sets the text and then shows the window centered.
 */
package com.norvilia.loveyou.module.im.action;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.ui.popup.ActivityPopupWindow;

public class TextPopup extends ActivityPopupWindow {

    public TextPopup(BaseActivity activity) {
        this(activity, R.layout.dialog_text_popup);
    }

    public TextPopup(BaseActivity activity, @LayoutRes int layoutRes) {
        super(LayoutInflater.from(activity).inflate(layoutRes, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        this.attachActivity(activity);
        setAnimationStyle(R.style.PopupFadeAnimation);
        // Both the root view and the text view dismiss on click, so a tap anywhere in the popup
        // closes it.
        findContentViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findContentViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showText(CharSequence charSequence) {
        ((TextView)findContentViewById(R.id.text)).setText(charSequence);
        showCentered();
    }
}
