/*
 * Manages one full-screen popup that shows a progress bar and a message, held in a static field
 * shared by every caller. showLoading creates the popup for an activity or reuses it, the dismiss
 * methods close it and clear the field, and isLoadingShowing reports whether it is visible.
 * Because there is only one field, a popup owned by one activity is dismissed before another
 * activity shows its own.
 */
package com.norvilia.loveyou.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoadingDialog {



    /**
     * The popup currently in use, or null after a dismiss; the context of its content view
     * identifies the activity that owns it.
     */
    private static PopupWindow loadingPopup ;

    public static View createLoadingView(Context context,String message){
        // Inflated with a null parent, so the popup's size comes from the MATCH_PARENT values
        // given to the PopupWindow constructor, not from the layout root.
        View loadingView= LayoutInflater.from(context).inflate(R.layout.dialog_req_modify_view,null);
        ((TextView)loadingView.findViewById(R.id.loading_message)).setText(message);
        MaterialProgressBar colorProgressBar = (MaterialProgressBar) loadingView.findViewById(R.id.loading_progressbar);
        colorProgressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));

        return loadingView;
    }


    public static void dismissLoading(){
        if (loadingPopup != null && loadingPopup.isShowing()) {
            // An IllegalArgumentException from dismiss is printed and swallowed, and the field is
            // cleared in every case, so the next show builds a new popup.
            try {
                loadingPopup.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        loadingPopup  =null ;
    }

    public static void dismissLoadingFor(Activity activity){
        // Acts only when the popup belongs to the given activity, so finishing one activity leaves
        // another activity's popup open.
        if (loadingPopup != null && loadingPopup.isShowing() && activity == loadingPopup.getContentView().getContext()) {
            loadingPopup.dismiss();
            loadingPopup = null ;
        }
    }

    public static void showLoadingRes(Activity activity, @StringRes int messageRes){
        showLoadingText(activity,activity.getString(messageRes));
    }

    public static void showLoadingText(Activity activity,String text){
        showLoading(activity,text,false);
    }

    public static void showLoading(Activity activity ,String message,boolean focusable){
        // Runs only for a non-null activity that is either not a BaseActivity or is a BaseActivity
        // that is not finishing or destroyed; a null activity does nothing.
        if((activity!=null && !(activity instanceof BaseActivity))
                || (activity!=null && !((BaseActivity) activity).isFinishingOrDestroyed())) {

            // A popup created for another activity is discarded first. A popup of the same activity
            // is reused as it is, so its message comes from the call that created it. Only the
            // focus setting is updated on each call.
            if (loadingPopup != null && loadingPopup.getContentView().getContext() != activity) {
                dismissLoading();
            }
            if (loadingPopup == null) {
                loadingPopup = new PopupWindow(createLoadingView(activity, message), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                loadingPopup.setAnimationStyle(R.style.PopupFadeAnimation);
            }
            // Focusable mode also sets an empty ColorDrawable background; the non-focusable branch
            // leaves any earlier background in place.
            if (focusable) {
                loadingPopup.setFocusable(true);
                loadingPopup.setBackgroundDrawable(new ColorDrawable());
            } else {
                loadingPopup.setFocusable(false);
            }
            // Shown centred on the activity's content view only when not already visible, so
            // repeated calls never stack popups.
            if (!loadingPopup.isShowing())
                loadingPopup.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    public static boolean isLoadingShowing(){
        return loadingPopup!=null?loadingPopup.isShowing():false ;
    }
}
