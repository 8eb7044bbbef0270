/*
 * A PopupWindow tied to a BaseActivity: subclasses call attachActivity to register it, and showing
 * or dismissing is skipped once that activity is finishing or destroyed. Showing anchors it to the
 * activity's content view, and dismissing unregisters it before closing.
 */
package com.norvilia.loveyou.ui.popup;

import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.norvilia.loveyou.base.BaseActivity;

public class ActivityPopupWindow extends PopupWindow {
    private BaseActivity activity;

    /**
     * Defaults to a full-screen, non-focusable window.
     */
    public ActivityPopupWindow(View contentView){
        this(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
    }

    public ActivityPopupWindow(View contentView, int width, int height, boolean focusable){
        super(contentView, width,height,focusable);
    }



    public View findContentViewById(@IdRes int id) {
        return getContentView().findViewById(id);
    }

    public void showInActivity(int gravity, int x, int y){
        // Nothing shows until attachActivity has been called.
        if(activity ==null || activity.isFinishingOrDestroyed()) return;
        super.showAtLocation((View) activity.findViewById(Window.ID_ANDROID_CONTENT), gravity, x, y);
    }

    /**
     * Must run before any show call; the activity keeps the popup through addPopup until dismiss
     * calls removePopup.
     */
    protected void attachActivity(BaseActivity activity){
        this.activity = activity;
        this.activity.addPopup(this);
    }

    public BaseActivity getActivity(){
        return activity;
    }

    @Override
    public void dismiss() {
        // With no attached activity, or one that is finishing, the popup is neither unregistered
        // nor closed.
        if(activity==null || activity.isFinishingOrDestroyed()) return;
        activity.removePopup(this);
        super.dismiss();
    }

    public void showCentered() {
        showInActivity(Gravity.CENTER,0,0);
    }

}
