/*
 * Dialog showing the result of joining a zone from an invite. showResult picks the icon, title,
 * message and button labels from the result code and logs an analytics event for it. The setters
 * look up views by id and do nothing when the id is not found.
 */
package com.norvilia.loveyou.module.group.zone.invite;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.ui.dialog.BaseDialog;
import com.norvilia.loveyou.utils.ViewRecycler;

public class InviteResultDialog extends BaseDialog {

    public InviteResultDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_group_invite_dialog);
    }

    /**
     * No-op if the id is not found in the dialog's layout.
     */
    public void setIconResource(@IdRes int id, @DrawableRes int resId) {
        ImageView imageView = (ImageView) findViewById(id);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public void setClickListener(@IdRes int id, View.OnClickListener listener) {
        View button = findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    public void setTextById(@IdRes int id, String text) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Codes -26 and -25 show the message that was passed in with the failure icon. Code 1 shows
     * fixed success text with two real buttons. On every failure, cancel gets a single space, so
     * the button stays but shows no text.
     */
    public void showResult(int code, String message) {
        switch (code) {
            case -26:
                EventAgent.logEvent("H5_INVITE_IS_FULL_CLICK2");
                setIconResource(R.id.dialog_icon, R.drawable.invite_status_fail);
                setTextById(R.id.dialog_title, "加入空间失败");
                setTextById(R.id.dialog_message, message);
                setTextById(R.id.dialog_sure, "返回");
                setTextById(R.id.dialog_cancel, " ");
                break;
            case -25:
                EventAgent.logEvent("H5_INVITE_NO_ZONE_CLICK2");
                setIconResource(R.id.dialog_icon, R.drawable.invite_status_fail);
                setTextById(R.id.dialog_title, "加入空间失败");
                setTextById(R.id.dialog_message, message);
                setTextById(R.id.dialog_sure, "返回");
                setTextById(R.id.dialog_cancel, " ");
                break;
            case 1:
                EventAgent.logEvent("H5_INVITE_SUCCESS_CLICK2");
                setIconResource(R.id.dialog_icon, R.drawable.invite_status_success);
                setTextById(R.id.dialog_title, "加入空间成功");
                setTextById(R.id.dialog_message, "太好啦!你已成功加入");
                setTextById(R.id.dialog_sure, "进入空间");
                setTextById(R.id.dialog_cancel, "取消加入");
                // Applied only in the success branch, where cancel has real text.
                ViewRecycler.applyTo((TextView) findViewById(R.id.dialog_cancel));
                break;
            default:
                // Unknown codes log the same event as -25.
                EventAgent.logEvent("H5_INVITE_NO_ZONE_CLICK2");
                setIconResource(R.id.dialog_icon, R.drawable.invite_status_fail);
                setTextById(R.id.dialog_title, "加入空间失败");
                // Unlike the other failure branches, the message view is hidden, so the message
                // argument is ignored here.
                findViewById(R.id.dialog_message).setVisibility(View.GONE);
                setTextById(R.id.dialog_sure, "返回");
                setTextById(R.id.dialog_cancel, " ");
                break;
        }
    }
}
