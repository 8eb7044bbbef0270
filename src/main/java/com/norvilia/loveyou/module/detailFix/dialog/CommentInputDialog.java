/*
 * A bottom-anchored dialog with one text field for writing a comment or a reply. Confirm trims the
 * input. If a listener is set, empty input shows a toast and keeps the dialog open; otherwise the
 * trimmed text goes to onSubmit and the dialog closes. Without a listener, confirm only dismisses.
 * show opens the keyboard on a posted message, and dismiss hides it before closing.
 */
package com.norvilia.loveyou.module.detailFix.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalriria.dblib.android.User;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.imageloader.ImageLoader;
import com.norvilia.loveyou.module.app.imageloader.ImageSize;
import com.norvilia.loveyou.ui.dialog.BaseDialog;
import com.norvilia.loveyou.ui.imageview.CircleTextImageView;
import com.norvilia.loveyou.utils.KeyboardUtil;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

public class CommentInputDialog extends BaseDialog{

    private EditText commentEdit;
    private CommentListener commentListener;

    public CommentInputDialog(Activity context) {
        super(context);
        setContentView(R.layout.comment_input_layout);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        findViewById(R.id.comment_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    // Whitespace-only input counts as empty, and the same trimmed text is what
                    // gets submitted.
                    if (StringUtils.isEmptyOrNull(StringUtils.trimOrEmpty(commentEdit.getText().toString()))) {
                        ToastUtils.showToast("评论不能为空");
                        return;
                    }
                    commentListener.onSubmit(StringUtils.trimOrEmpty(commentEdit.getText().toString()));
                }
                dismiss();
            }
        });
        setGravityAndWidth(Gravity.BOTTOM);
    }

    /**
     * Switches the header to reply mode, showing the target user's avatar and display name. A null
     * user leaves the dialog in its default mode.
     */
    public void bindUser(User user){
        if (user != null) {
            ((TextView) findViewById(R.id.comment_title)).setText(getContext().getString( R.string.reply) + "：");
            CircleTextImageView iconView = (CircleTextImageView) findViewById(R.id.comment_avatar);
            ImageLoader.getInstance().displayPlaceholder(iconView, ImageSize.SIZE_SSS, user.getPhoto(), R.drawable.ic_default_icon);
            ((TextView) findViewById(R.id.comment_who)).setText(user.getShowName());
        }
    }


    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while the field is still attached, before the base dismiss tears
        // the dialog down.
        KeyboardUtil.hideKeyboard(commentEdit);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Opening the keyboard is deferred to a later turn of the message loop, after super.show()
        // has put the window on screen.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(commentEdit);
            }
        });
    }

    public interface CommentListener{

        void onSubmit(String content);

    }

}
