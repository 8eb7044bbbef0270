/*
 * Records an audio answer to a card task with a press-and-hold gesture and sends it to the group
 * chat as a card message. Pressing the record view opens a RecordWindow. Its listener starts the
 * recorder when the window shows and stops it when the window is dismissed. The dismiss state
 * decides whether a message is built from the recording plus the intent's CardTask, task message
 * id and group id. Each handled state ends in onRecordResult, which shows a failure toast when
 * needed and then closes the screen.
 */
package com.norvilia.loveyou.module.im.input.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMAudio;
import com.dalriria.leankit.model.message.file.IMCardMedia;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.app.storage.ImageStorage;
import com.norvilia.loveyou.module.im.input.card.task.CardTask;
import com.norvilia.loveyou.module.im.input.manager.ChatInputManager;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.module.media.audio.AudioRecorder;
import com.norvilia.loveyou.module.media.audio.RecordWindow;
import com.norvilia.loveyou.ui.view.RecordView;
import com.norvilia.loveyou.utils.ActivityUtils;
import com.norvilia.loveyou.utils.ToastUtils;

public class AudioTaskWindow extends BaseActivity {

    private RecordView recordView;

    /**
     * Receives recorder states from the window opened in the touch listener. Only states 2, 3 and
     * 4 close the window; other states are ignored.
     */
    RecordWindow.RecordWindowListener recordListener = new RecordWindow.RecordWindowListener() {
        @Override
        public void onDismiss(int state) {
            // The recording ends with the window; its file is read in state 3.
            String tempRecordPath = AudioRecorder.stopRecord();
            switch (state) {
                case 2:
                    onRecordResult(false);
                    break;
                case 3:
                    // recording finished
                    int recordDuration = AudioPlayer.duration(tempRecordPath);
                    // Integer division truncates, so 1999 ms gives 1 second and fails the check
                    // below; only recordings of at least 2000 ms are sent.
                    int recordSeconds = recordDuration / 1000;
                    if (recordSeconds > 1 && ImageStorage.isValidFile(tempRecordPath)) {
                        IMAudio audio = new IMAudio();
                        audio.setSource(tempRecordPath);
                        audio.setDuration(recordSeconds);
                        IMCardMedia cardMedia = new IMCardMedia();
                        cardMedia.setAudio(audio);
                        CardTask task = getCardTask();
                        // The media object carries the file path and the whole seconds, and the
                        // card text and type come from the intent's task or from the fallback
                        // task.
                        IMCardMessage message = MessageFactory.createCardMessage(1,
                                task.getType(), task.getContent(), cardMedia);
                        message.setTaskMsgId(getTaskMsgId());
                        ChatInputManager.getInstance().sendMessage(getGroupId(), message);
                        // The broadcast goes out only after the message has been handed to
                        // ChatInputManager, so receivers hear of a finished card just once per
                        // sent recording.
                        sendBroadcast(new Intent("ACTION_CARD_FINISH"));
                        onRecordResult(true);
                    } else {
                        onRecordResult(false);
                    }

                    break;
                // State 4 closes the screen without a toast and without sending anything.
                case 4:
                    onRecordResult(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStatusChanged(int level) {
        }

        @Override
        public void onShow() {
            AudioRecorder.startRecord();
        }
    };

    /**
     * Every outcome closes the screen; a false result only adds the failure toast first.
     */
    private void onRecordResult(boolean success) {
        if (!success) {
            ToastUtils.show("录音失败");
        }
        onBackPressed();
    }

    /**
     * Yields "" only when there is no intent; a missing extra gives null.
     */
    public String getGroupId() {
        return getIntent() == null ? "" : getIntent().getStringExtra("group_id");
    }

    public String getTaskMsgId() {
        return getIntent() == null ? "" : getIntent().getStringExtra("task_msg_id");
    }

    /**
     * When the intent carries no task, a default CardTask(3) is used, so the send path never gets
     * a null task.
     */
    public CardTask getCardTask() {
        CardTask task = getIntent() == null ? null : (CardTask) getIntent().getParcelableExtra("card_task");
        return task == null ? new CardTask(3) : task;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtils.finishAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_task_window);
        findViewWithClick(R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recordView = findView(R.id.recordview);
        recordView.setOnTouchListener(new View.OnTouchListener() {
            RecordWindow recordDialog;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once the activity is finishing, events are dropped but still consumed by the
                // return below.
                if (!isFinishingOrDestroyed()) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // A window left showing by an earlier press has its listener cleared
                            // before it is dismissed, so only the new window is wired to
                            // recordListener.
                            if (recordDialog != null && recordDialog.isShowing()) {
                                recordDialog.setListener(null);
                                recordDialog.dismiss();
                            }
                            recordDialog = new RecordWindow(getBaseActivity());
                            recordDialog.setListener(recordListener);
                            recordDialog.showCentered();
                            // The down event is forwarded so the new window sees the start of the
                            // gesture it will track.
                            recordDialog.onTouch(v, event);
                            recordView.startPulse();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (recordDialog != null) {
                                recordDialog.onTouch(v, event);
                            }
                            // The pulse started on press is reset on release or cancel, whatever
                            // the window does with the event.
                            recordView.resetWithColor(com.dalriria.config.AppResources.getColor(R.color.app_color));
                            break;
                        default:
                            if (recordDialog != null) {
                                recordDialog.onTouch(v, event);
                            }
                    }
                }
                // Returning true for every event keeps the later move, up and cancel events coming
                // to this listener.
                return true;
            }
        });
    }
}
