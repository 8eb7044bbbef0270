/*
 * Shows the progress of an upload and then a send, in four states: 0 uploading, 1 waiting to send,
 * 2 sent and 3 failed. startUpload registers a listener with ProgressNotifier, and that listener
 * turns status and progress callbacks into messages for ShareLoadHandler. The handler moves the
 * dialog between states and drives the circular bar. setReadyAction and setReady together decide
 * when a caller-supplied action runs, which is on entering state 1 once ready is true. Button
 * setters choose between a two-button row and a single button, and any button whose listener was
 * never replaced just dismisses.
 */
package com.norvilia.loveyou.module.share.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.app.base.WeakHandler;
import com.norvilia.loveyou.module.upload.ProgressNotifier;
import com.norvilia.loveyou.ui.dialog.BaseDialog;
import com.norvilia.loveyou.ui.view.CircularProgressBar;
import com.norvilia.loveyou.utils.ScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ShareLoadDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Receives the upload callbacks as messages, and only its handleOwnerMessage touches the views
     * for them.
     */
    ShareLoadHandler handler;

    private CircularProgressBar circularProgress;
    private MaterialProgressBar progressBar;
    private ImageView successImage;
    private TextView messageText;

    private ProgressNotifier.ProgressListener uploadListener;
    private Runnable readyAction;

    /**
     * Set by setReady, and showStatus(1) runs readyAction only while this is true.
     */
    private boolean ready = false;

    /**
     * Source-only marker on the status field and on showStatus's parameter, for the codes 0 to 3
     * that showStatus handles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    public ShareLoadDialog(Context context) {
        super(context);
        handler = new ShareLoadHandler(this);
        setContentView(R.layout.dialog_share_loading_view);
        circularProgress = (CircularProgressBar) findViewById(R.id.circular);
        circularProgress.setBackgroundColor(context.getResources().getColor(R.color.app_black_alpha_22));
        circularProgress.setCircleWidth(ScreenUtils.dpToPx(4.0F));
        circularProgress.setProgress(0);
        progressBar = (MaterialProgressBar) findViewById(R.id.loading_progress);
        progressBar.setProgressTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.app_color)));
        successImage = (ImageView) findViewById(R.id.success_image);
        messageText = (TextView) findViewById(R.id.txt1);
        // Every button dismisses by default, and the setters below replace a listener only when
        // given a non-null one.
        findViewById(R.id.message_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.message_dialog_sure).setOnClickListener(this);
        findViewById(R.id.message_dialog_iknown).setOnClickListener(this);
        // Message what 1 carries the raw status code and what 2 carries progress; ShareLoadHandler
        // decodes both by these numbers.
        uploadListener = new ProgressNotifier.ProgressListener() {
            @Override
            public void onStatus(int code) {
                Message msg = Message.obtain();
                msg.obj = code;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgress(int progress, int max) {
                Message msg = Message.obtain();
                // Max comes first and progress second, the order ShareLoadHandler reads them in.
                msg.obj = new Integer[]{max, progress};
                msg.what = 2;
                handler.sendMessage(msg);
            }
        };
        showStatus(0);
    }

    public ShareLoadDialog setCancelButton(@StringRes int text, View.OnClickListener listener){
        return setCancelButton(getContext().getString(text), listener);
    }

    /**
     * Shows the two-button row and hides the single button. A later setKnownButton call reverses
     * this, so the last setter called decides the layout.
     */
    public ShareLoadDialog setCancelButton(String text, View.OnClickListener listener){
        ((TextView)findViewById(R.id.message_dialog_cancel)).setText(text);
        if(listener != null) findViewById(R.id.message_dialog_cancel).setOnClickListener(listener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Events reach this dialog only after this call, and hashcode is the key under which the
     * listener is added.
     */
    public void startUpload(int hashcode){
        ProgressNotifier.getInstance().addListener(hashcode, uploadListener);
    }

    /**
     * With no action set, setReady only records the flag, and a later entry into state 1 runs
     * whatever action is set by then.
     */
    public void setReadyAction(Runnable action){
        this.readyAction = action;
    }

    /**
     * While the upload runs (status 0), readiness is only recorded: the upload's 200 status moves
     * to status 1, which runs readyAction then. After statuses 2 and 3 readiness switches to status
     * 1, which runs readyAction itself. Otherwise status 1 is already showing, so the action runs
     * directly. Either way it runs once.
     */
    public void setReady(boolean ready){
        this.ready = ready;
        if(ready && readyAction != null){
            // successImage is hidden only in state 1, so its visibility tells whether the waiting
            // view is already up.
            if(successImage.getVisibility() == View.VISIBLE) {
                if(status != 0) showStatus(1);
            } else
                readyAction.run();
        }
    }

    public ShareLoadDialog setSureButton(@StringRes int text, View.OnClickListener listener){
        return setSureButton(getContext().getString(text), listener);
    }

    public ShareLoadDialog setSureButton(String text, View.OnClickListener listener){
        ((TextView)findViewById(R.id.message_dialog_sure)).setText(text);
        if(listener != null) findViewById(R.id.message_dialog_sure).setOnClickListener(listener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
        return this;
    }

    private @Status int status;

    /**
     * Each case sets the visibility of the bar, the image and the circle, so states can follow one
     * another in any order. State 1 runs readyAction on every entry while ready, so entering it
     * twice runs the action twice.
     */
    public void showStatus(@Status int status){
        this.status = status;
        switch (status){
            // uploading
            case 0:
                // Turns the circle blue but keeps its current progress value; progress messages
                // are what change it.
                progressBar.setVisibility(View.GONE);
                successImage.setVisibility(View.VISIBLE);
                successImage.setImageResource(R.drawable.build_upload);
                circularProgress.setVisibility(View.VISIBLE);
                circularProgress.setPrimaryColor(Color.rgb(57, 137, 211));
                messageText.setText("正在上传中");
                break;
            // waiting to send
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                successImage.setVisibility(View.GONE);
                circularProgress.setVisibility(View.GONE);
                messageText.setText("等待发送");
                // Example: setReady(true) while uploading only stores the flag, and the later 200
                // status lands here and runs the action.
                if(ready && readyAction != null) readyAction.run();
                break;
            // sent
            case 2:
                progressBar.setVisibility(View.GONE);
                successImage.setVisibility(View.VISIBLE);
                successImage.setImageResource(R.drawable.build_success);
                circularProgress.setVisibility(View.VISIBLE);
                // Clears the progress but keeps whichever colour the circle last had.
                circularProgress.setProgress(0);
                messageText.setText("发送完成");
                break;
            // failed
            case 3:
                progressBar.setVisibility(View.GONE);
                successImage.setVisibility(View.VISIBLE);
                successImage.setImageResource(R.drawable.build_fail);
                circularProgress.setVisibility(View.VISIBLE);
                circularProgress.setPrimaryColor(Color.rgb(236, 89, 92));
                messageText.setText("网络连接失败或本地图片丢失，请检查");
                break;
        }
    }

    public ShareLoadDialog setKnownButton(String text, View.OnClickListener listener){
        ((TextView)findViewById(R.id.message_dialog_iknown)).setText(text);
        // Shows the single button and hides the two-button row, the reverse of the other two
        // setters.
        if(listener != null) findViewById(R.id.message_dialog_iknown).setOnClickListener(listener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.GONE);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.message_dialog_iknown:
            case R.id.message_dialog_cancel:
            case R.id.message_dialog_sure:
                dismiss();
                break;
        }
    }

    /**
     * Translates upload events into state changes on the dialog passed to it.
     */
    static class ShareLoadHandler extends WeakHandler<ShareLoadDialog>{

        public ShareLoadHandler(ShareLoadDialog owner) {
            super(owner);
        }

        @Override
        public void handleOwnerMessage(final ShareLoadDialog owner, Message msg) {
            switch (msg.what){
                case 1:
                    // Unboxes the Integer stored by onStatus. 200 leads to state 1, and any other
                    // code, such as 404, leads to state 3.
                    int status = (int)msg.obj;
                    if(status == 200) owner.showStatus(1);
                    else owner.showStatus(3);
                    break;
                case 2:
                    // Each progress message puts the dialog back in the uploading view before the
                    // bar is updated.
                    owner.showStatus(0);
                    Integer[] value = (Integer[])msg.obj;
                    if(owner.circularProgress.getVisibility() != View.VISIBLE){
                        owner.showStatus(0);
                    }
                    // For {100, 40} the circle gets max 100 and progress 40, showing 40 percent.
                    owner.circularProgress.setMax(value[0]);
                    owner.circularProgress.setProgress(value[1]);
                    break;
            }
        }
    }
}
