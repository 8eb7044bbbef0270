/*
 * Shows a modal progress and result panel while a list of nodes is uploaded. upload registers a
 * progress listener with ProgressNotifier under this dialog's id, then posts a task that submits
 * the nodes through UploadController. The batch callbacks feed that notifier, and its listener
 * turns each event into a Message for PublishHandler. The handler updates the ring and percentage,
 * maps the final code to a success or failure status, and on success runs a short countdown that
 * closes the dialog. dismiss unregisters that listener and clears the handler.
 */
package com.norvilia.loveyou.module.publish.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.model.WMNode;
import com.norvilia.loveyou.module.app.base.WeakHandler;
import com.norvilia.loveyou.module.share.callback.ShareIndexCallback;
import com.norvilia.loveyou.module.upload.ProgressNotifier;
import com.norvilia.loveyou.module.upload.b.UploadListenerRegistry.NodeBatchCallback;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.module.upload.model.NodeFile;
import com.norvilia.loveyou.ui.dialog.BaseDialog;
import com.norvilia.loveyou.ui.view.CircularProgressBar;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class PublishDialog extends BaseDialog implements View.OnClickListener {

    @Retention(RetentionPolicy.SOURCE) public @interface Status{}

    /**
     * Kept so the retry button can run the same submission again; dismiss sets it to null, after
     * which retry does nothing.
     */
    private Runnable uploadTask;
    /**
     * 0 shows the result states in this dialog and keeps the background-upload button visible; 1
     * hides that button and hands each final code to the callback instead.
     */
    private int mode = 0;

    private CircularProgressBar progressBar;
    private TextView progressText;
    private TextView statusText;
    private TextView iknownButton;
    private ImageView statusIcon;
    private ShareIndexCallback callback;
    /**
     * Message kinds: 1 carries the final code, 2 carries {total, done}, 3 carries the countdown
     * seconds left.
     */
    PublishHandler handler = new PublishHandler(this);

    public PublishDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_publish_status_node);
        progressBar = (CircularProgressBar)findViewById(R.id.status_circular);

        progressBar.setBackgroundColor(context.getResources().getColor(R.color.app_black_alpha_22));
        progressBar.setCircleWidth(ScreenUtils.dpToPx(4.0F));
        progressBar.setProgress(0);

        progressText = (TextView) findViewById(R.id.status_progress);
        statusText = (TextView) findViewById(R.id.status_explain);
        iknownButton = (TextView) findViewById(R.id.message_dialog_iknown);
        statusIcon = (ImageView) findViewById(R.id.status_icon);

        findViewById(R.id.message_dialog_iknown).setOnClickListener(this);
    }

    /**
     * hashCode is the key under which this dialog's listener is added to and removed from
     * ProgressNotifier.
     */
    public int getDialogId(){
        return hashCode();
    }

    /**
     * Switches to the single-button layout; a null listener keeps whatever listener the button
     * already has.
     */
    public PublishDialog showIknownButton(String text, View.OnClickListener listener){
        ((TextView)findViewById(R.id.message_dialog_iknown)).setText(text);
        if(listener != null) findViewById(R.id.message_dialog_iknown).setOnClickListener(listener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.GONE);
        return this;
    }

    /**
     * setStatus returns early when the status is unchanged, so calling setMode while already in
     * the upload state stores the new mode but leaves the button visibility as it was.
     */
    public void setMode(int mode){
        this.mode = mode;
        setStatus(Status_Upload);
    }

    /**
     * A null node becomes an empty list, which upload rejects with a toast.
     */
    public void uploadNode(WMNode node){
        List<WMNode> nodes = new ArrayList<>();
        if(node != null) nodes.add(node);
        upload(nodes);
    }

    public void setCallback(ShareIndexCallback callback) {
        this.callback = callback;
    }

    public void upload(final List<WMNode> nodes){

        // The listener is registered before the task is posted, so no event from the submission
        // can arrive before a listener exists for this id.
        if(nodes==null || nodes.size()==0){
            ToastUtils.showToast("内容为空");
            return;
        }

        //注册监听
        ProgressNotifier.getInstance().addListener(getDialogId(), new ProgressNotifier.ProgressListener() {
            @Override
            public void onStatus(int code) {
                Logger.logDebugTagged("PublishDialog", "onCompleteUpdate (" + code + ")");
                Message message = Message.obtain();
                message.obj = code;
                message.what = 1;
                handler.sendMessage(message);

            }
            @Override
            public void onProgress(int done, int total) {
                Logger.logDebugTagged("PublishDialog", "onProgress (" + done +"/"+ total + ")");
                Message message = Message.obtain();
                // Packed as {total, done}; the handler reads index 0 as the bar's max and index 1
                // as its progress.
                message.obj = new Integer[]{total, done};
                message.what = 2;
                handler.sendMessage(message);
            }
        });

        uploadTask = new Runnable() {
            @Override
            public void run() {
                List<NodeFile> _files = new ArrayList<>();
                for(int i=0; i<nodes.size(); i++){
                    _files.add(new NodeFile(getContext(), nodes.get(i).native_id, 1));
                }
                UploadController.submitNodes(_files, new NodeBatchCallback() {

                    @Override
                    public void onProgress(double progress) {
                        // The fractional progress is truncated and capped, e.g. 99.7 becomes 99
                        // and 130.0 becomes 100, and is reported against a total of 100, so the
                        // handler's percentage equals it.
                        int _progress = (int) progress;
                        ProgressNotifier.getInstance().notifyListenersRange(getDialogId(), Math.min(_progress, 100), 100);
                    }



                    @Override
                    public void onFinished(boolean allSuccess, List<NodeFile> _files) {
                        // 200 stands for every file succeeding; any other code, here 0, is treated
                        // as failure by the handler in mode 0.
                        ProgressNotifier.getInstance().notifyListeners(getDialogId(), allSuccess ? 200 : 0);
                    }
                });
            }
        };

        // The first submission runs as a posted task, while retry calls run directly.
        handler.post(uploadTask);
    }


    public static final int Status_Upload = 1;
    public static final int Status_CompleteOk = 2;
    public static final int Status_CompleteError = 3;
    /**
     * Starts at 0, which matches no case, so the first setStatus(Status_Upload) always takes
     * effect.
     */
    private int status = 0;

    public int getStatus(){
        return status;
    }

    public PublishDialog showCancelButton(String text, View.OnClickListener listener){
        ((TextView)findViewById(R.id.message_dialog_cancel)).setText(text);
        if(listener != null) findViewById(R.id.message_dialog_cancel).setOnClickListener(listener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
        return this;
    }

    public void setStatus(@Status int status) {
        // Re-setting the current status is ignored, which lets the handler call
        // setStatus(Status_Upload) on every progress tick without redrawing the buttons.
        if(this.status != status){
            this.status = status;
        }else{
            return;
        }

        switch (status){
            //上传
            case Status_Upload:
                statusText.setText(R.string.publish_node_upload);
                statusIcon.setImageResource(R.drawable.build_upload);
                progressBar.setPrimaryColor(Color.rgb(57, 137, 211));
                showIknownButton(getContext().getString(R.string.publish_upload_behind), this);

                if(mode == 0){
                    iknownButton.setVisibility(View.VISIBLE);
                }else if(mode == 1){
                    iknownButton.setVisibility(View.GONE);
                }
                break;
            //完成上传--成功
            case Status_CompleteOk:
                statusIcon.setImageResource(R.drawable.build_success);
                progressBar.setProgress(0);
                statusText.setText(R.string.publish_node_upload_success);
                showIknownButton(getContext().getString(R.string.iknown), this);

                //倒计时，自动关闭
                Message countdownMessage = Message.obtain();
                countdownMessage.what = 3;
                countdownMessage.obj = 2;
                // Sent to the front of the queue so the countdown starts ahead of any pending
                // messages; the handler then counts 2, 1, 0 and closes the dialog about one second
                // later.
                handler.sendMessageAtFrontOfQueue(countdownMessage);
                break;
            //完成上传--失败
            case Status_CompleteError:
                statusIcon.setImageResource(R.drawable.build_fail);
                progressBar.setPrimaryColor(Color.rgb(236,89,92));
                statusText.setText(R.string.connect_network_fail);
                showCancelButton(getContext().getString(R.string.back), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                showSureButton(getContext().getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returning to the upload state first swaps the two buttons back to the
                        // single button, then the same nodes are submitted again.
                        if(uploadTask != null){
                            setStatus(Status_Upload);

                            uploadTask.run();
                        }
                    }
                });
                break;
            // Status 4 has no named constant; it shows the share result and hides both button
            // groups.
            case 4:
                statusIcon.setImageResource(R.drawable.build_success);
                progressBar.setProgress(0);
                statusText.setText(R.string.publish_node_upload_share);
                findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
                findViewById(R.id.message_dialog_button_layout).setVisibility(View.GONE);

                break;
        }
    }

    public PublishDialog showSureButton(String text, View.OnClickListener listener){
        ((TextView)findViewById(R.id.message_dialog_sure)).setText(text);
        if(listener != null) findViewById(R.id.message_dialog_sure).setOnClickListener(listener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
        return this;
    }


    static class PublishHandler extends WeakHandler<PublishDialog>{

        public PublishHandler(PublishDialog object) {
            super(object);
        }

        @Override
        public void handleOwnerMessage(PublishDialog publishDialog, Message message) {

            switch (message.what){
                case 1:
                    int status = (int)message.obj;
                    // In mode 0 only code 200 counts as success; in mode 1 the code goes to the
                    // callback unchanged and the dialog's status is left alone.
                    if(publishDialog.mode == 0){
                        if(status == 200){
                            publishDialog.setStatus(Status_CompleteOk);
                        }else{
                            publishDialog.setStatus(Status_CompleteError);
                        }
                    }else if(publishDialog.mode == 1 && publishDialog.callback!=null){
                        publishDialog.callback.onProgress(status);
                    }

                    break;
                case 2:
                    Integer[] p = (Integer[])message.obj;
                    // Integer math: total 50 and done 37 give 3700/50 = 74%; a total of 0 skips
                    // the division and shows 100%.
                    if(p[0]>0){
                        int per = p[1]*100/p[0];
                        publishDialog.progressText.setText(String.valueOf(per) + "%");
                    }else{
                        publishDialog.progressText.setText("100%");
                    }

                    // Any progress message moves the dialog to the upload state; when it is
                    // already there this is a no-op.
                    publishDialog.setStatus(Status_Upload);

                    publishDialog.progressBar.setMax(p[0]);
                    publishDialog.progressBar.setProgress(p[1]);
                    break;
                //自动关闭
                case 3:
                    if(publishDialog.isShowing()){
                        // The countdown stops here when the dialog is not showing or its activity
                        // is finishing, because each step schedules the next only from this
                        // branch.
                        if((publishDialog.getContext() instanceof BaseActivity) && ((BaseActivity)publishDialog.getContext()).isFinishingOrDestroyed()) break;
                        int time = (int)message.obj;
                        // Example: obj 2 shows "(1)" and schedules 1 after 700 ms; obj 1 shows
                        // "(0)" and schedules 0 after 300 ms; obj 0 dismisses.
                        if(time != 0){
                            publishDialog.iknownButton.setText(publishDialog.getContext().getString(R.string.iknown)+"("+(time-1)+")");
                            Message countdownMessage = Message.obtain();
                            countdownMessage.what = 3;
                            countdownMessage.obj = time-1;
                            sendMessageDelayed(countdownMessage, (time-1)==0?300:700);

                        }else{
                            publishDialog.dismiss();
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dropping the task and callback stops retry and mode-1 forwarding, and the listener is
        // removed under the same id that upload used.
        uploadTask = null;
        callback = null;

        if(iknownButton != null) iknownButton.setOnClickListener(null);
        ProgressNotifier.getInstance().removeListeners(getDialogId());

        handler.clearAll();
    }

    @Override
    public void onClick(View v) {
        // Only the single button is routed here, and it closes the dialog.
        switch (v.getId()){
            case R.id.message_dialog_iknown:
                dismiss();
                break;
        }
    }
}
