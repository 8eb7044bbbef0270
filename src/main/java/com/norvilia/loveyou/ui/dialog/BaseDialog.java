/*
 * Dialog base that registers itself with a BaseActivity host when constructed and unregisters on
 * dismiss, defaulting to the SimpleDialog style. Helpers set a window animation before showing, or
 * stretch the window to the screen width and place it with a gravity.
 */
package com.norvilia.loveyou.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.WindowManager;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.utils.ScreenUtils;

public class BaseDialog extends Dialog {


    public BaseDialog(Context context) {
        this(context, R.style.SimpleDialog);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Only a BaseActivity context is tracked; any other context skips registration.
        if(context instanceof BaseActivity)((BaseActivity)context).addDialog(this);
    }


    public void showWithAnimation(@StyleRes int animres){
        // The animation style must be set on the window before show for it to apply on entry.
        getWindow().setWindowAnimations(animres);
        super.show();
    }

    public void setGravityAndWidth(int gravity){
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ScreenUtils.screenWidth;
        getWindow().setAttributes(p);
        getWindow().setGravity(gravity);
    }

    @Override
    public void dismiss() {
        // Unregisters first, so the host drops the dialog even if the dismiss below throws; such
        // an exception is only printed.
        if(getContext() instanceof BaseActivity)((BaseActivity)getContext()).removeDialog(this);
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
