/*
 * Message dialog with two button modes: a cancel and sure pair, or a single acknowledge button.
 * Every button dismisses through onClick by default; passing a listener replaces that, so the
 * listener must dismiss the dialog itself. Setting cancel or sure switches to the pair layout and
 * hides the single button, while setOkButton does the reverse, so the last such call decides the
 * mode. The Res variants resolve a string resource and delegate.
 */
package com.norvilia.loveyou.ui.dialog;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener{


    public MessageDialog(Context context) {
        super(context);
        setContentView(R.layout.ios_dialog_message_view);
        // Back press and outside taps can close the dialog without any button listener running.
        setCancelable(true);
        findViewById(R.id.message_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.message_dialog_sure).setOnClickListener(this);
        findViewById(R.id.message_dialog_iknown).setOnClickListener(this);
    }

    public MessageDialog setMessageRes(@StringRes int res){
        return setMessage(getContext().getString(res));
    }

    public MessageDialog setCancelButtonRes(@StringRes int res,View.OnClickListener listener){
        return setCancelButton(getContext().getString(res),listener);
    }

    /**
     * Keeps any styling spans, whereas the String overload sets plain text.
     */
    public MessageDialog setMessage(Spannable text){
        ((TextView)findViewById(R.id.message_dialog_content)).setText(text);
        return this;
    }

    public MessageDialog setMessage(String text){
        ((TextView)findViewById(R.id.message_dialog_content)).setText(text);
        return this;
    }

    public MessageDialog setCancelButton(String text,View.OnClickListener listener){
        ((TextView)findViewById(R.id.message_dialog_cancel)).setText(text);
        // A null listener keeps the default dismiss; only the label changes.
        if(listener != null)findViewById(R.id.message_dialog_cancel).setOnClickListener(listener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setDialogTitleRes(@StringRes int res){
        return setDialogTitle(getContext().getString(res));
    }


    public MessageDialog setSureButtonRes(@StringRes int res,View.OnClickListener listener){
        return setSureButton(getContext().getString(res),listener);
    }

    public MessageDialog setDialogTitle(String title){
        // The title is shown only once set, and nothing here hides it again.
        findViewById(R.id.message_dialog_title).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.message_dialog_title)).setText(title);
        return this;
    }

    public MessageDialog setSureButton(String text,View.OnClickListener listener){
        ((TextView)findViewById(R.id.message_dialog_sure)).setText(text);
        if(listener != null)findViewById(R.id.message_dialog_sure).setOnClickListener(listener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setOkButtonRes(@StringRes int res,View.OnClickListener listener){
        return setOkButton(getContext().getString(res),listener);
    }


    public MessageDialog setOkButton(String text,View.OnClickListener listener){
        ((TextView)findViewById(R.id.message_dialog_iknown)).setText(text);
        if(listener != null)findViewById(R.id.message_dialog_iknown).setOnClickListener(listener);
        // Hides the pair layout, so a cancel or sure set earlier is no longer reachable.
        findViewById(R.id.message_dialog_iknown).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.GONE);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Runs only for buttons whose listener was never replaced; each of the three just
        // dismisses.
        switch (v.getId()){
            case R.id.message_dialog_iknown:
            case R.id.message_dialog_cancel:
            case R.id.message_dialog_sure:dismiss();break;
        }
    }
}
