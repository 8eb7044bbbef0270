/*
 * Shows a small action popup inside an activity: callers chain addAction to reveal, enable and
 * wire items in the inflated layout, then call showAt with a touch point. The window wraps its
 * content, takes focus, and is placed on the activity's content view at a fixed 96 by 84 dp offset
 * from that point.
 */
package com.norvilia.loveyou.module.im.action;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.ui.popup.ActivityPopupWindow;
import com.norvilia.loveyou.utils.ScreenUtils;

public class ImActionPopup extends ActivityPopupWindow {

    public ImActionPopup(BaseActivity activity) {
        this(activity, R.layout.dialog_im_dialog_view);
    }

    public ImActionPopup(BaseActivity activity, @LayoutRes int layoutRes) {
        super(LayoutInflater.from(activity).inflate(layoutRes, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.attachActivity(activity);
        setFocusable(true);
        // An empty ColorDrawable gives the window a background, which PopupWindow needs on older
        // Android versions before it will dismiss on outside touches.
        setBackgroundDrawable(new ColorDrawable());
    }

    private int popupWidth() {
        return ScreenUtils.dpToPx(96f);
    }

    private int popupHeight() {
        return ScreenUtils.dpToPx(84f);
    }

    public ImActionPopup addAction(@IdRes int id, View.OnClickListener l) {
        return addAction(id, true, l);
    }

    /**
     * Each call makes the view visible, so an item appears only as the layout defines it until it
     * is added here; returning this allows chaining.
     */
    public ImActionPopup addAction(@IdRes int id, boolean enable, View.OnClickListener l) {
        findContentViewById(id).setVisibility(View.VISIBLE);
        findContentViewById(id).setEnabled(enable);
        findContentViewById(id).setOnClickListener(l);
        return this;
    }

    /**
     * Puts the popup's top-left corner 96 dp left of and 84 dp above the point; at density 2, x =
     * 500 gives a left edge of 500 - 192 = 308 px.
     */
    public void showAt(float x, float y) {
        showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP,
                (int) x - popupWidth(), (int) y - popupHeight());
    }
}
