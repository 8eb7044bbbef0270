/*
 * Screen for recording an audio answer to a card task, previewing it, then sending it. It is
 * started for result with a group id, a task message id and the CardTask, and it finishes if any
 * of these is missing. Holding the record image opens a RecordWindow. When a finished recording
 * passes the length and file checks, the record area is swapped for a playback area, and the path
 * and seconds are kept in fields. Send builds the card message, sends it to the group, broadcasts
 * ACTION_CARD_FINISH and returns result 99, while reset clears the stored recording and restores
 * the record area.
 */
package com.norvilia.loveyou.module.im.input.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalriria.leankit.model.message.IMCardMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMAudio;
import com.dalriria.leankit.model.message.file.IMCardMedia;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.common.WMTextView;
import com.norvilia.loveyou.module.app.storage.ImageStorage;
import com.norvilia.loveyou.module.im.input.card.task.CardTask;
import com.norvilia.loveyou.module.im.input.manager.ChatInputManager;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.module.media.audio.AudioRecorder;
import com.norvilia.loveyou.module.media.audio.RecordWindow;
import com.norvilia.loveyou.ui.view.AudioPlayView;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

public class CreateAudioTaskActivity extends BaseBarActivity implements View.OnClickListener {

    public static void start(Activity activity, String groupId, String taskMsgId, CardTask cardTask) {
        Intent intent = new Intent(activity, CreateAudioTaskActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("task_msg_id", taskMsgId);
        // The cast selects the Parcelable overload of putExtra, which matches getParcelableExtra
        // in readIntent.
        intent.putExtra("card_task", (Parcelable) cardTask);
        activity.startActivityForResult(intent, 200);
    }


    private String groupId;

    private String taskMsgId;

    private CardTask cardTask;

    private WMTextView contentView;

    private LinearLayout recordArea;

    private WMImageView recordImage;

    private LinearLayout recordedArea;

    private AudioPlayView audioPlayView;

    private WMTextView sendView;

    private WMTextView resetView;

    /**
     * Set on every completed recording, even one that then fails the length check; sendAudioCard
     * reads it, and reset sets it back to null.
     */
    private String recordPath;

    /**
     * Whole seconds from the recording's length in milliseconds, also passed to the player view as
     * its maximum.
     */
    private int recordSeconds;

    private void sendAudioCard(String path, int seconds) {
        IMAudio audio = new IMAudio();
        audio.setSource(path);
        audio.setDuration(seconds);
        IMCardMedia cardMedia = new IMCardMedia();
        cardMedia.setAudio(audio);
        // Builds the same message as AudioTaskWindow, with the task id and group id taken from the
        // intent instead of being read on each call.
        IMCardMessage message = MessageFactory.createCardMessage(1,
                cardTask.getType(), cardTask.getContent(), cardMedia);
        message.setTaskMsgId(taskMsgId);
        ChatInputManager.getInstance().sendMessage(groupId, message);
        sendBroadcast(new Intent("ACTION_CARD_FINISH"));
    }

    private void setRecordAreaVisible(boolean visible) {
        if (visible) {
            recordArea.setVisibility(View.VISIBLE);
        } else {
            recordArea.setVisibility(View.GONE);
        }
    }

    private void setRecordedAreaVisible(boolean visible) {
        if (visible) {
            recordedArea.setVisibility(View.VISIBLE);
        } else {
            recordedArea.setVisibility(View.GONE);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("group_id");
        taskMsgId = intent.getStringExtra("task_msg_id");
        cardTask = intent.getParcelableExtra("card_task");
    }

    private void bindViews() {
        contentView = findView(R.id.content);
        recordArea = findView(R.id.record_area);
        recordImage = findView(R.id.img_record);
        recordedArea = findView(R.id.recorded_area);
        audioPlayView = findView(R.id.audio_play);
        sendView = findView(R.id.tv_send);
        resetView = findView(R.id.tv_reset);

        contentView.getPaint().setFakeBoldText(true);

        if (cardTask != null) {
            contentView.setText(cardTask.getContent());
        }

        bindListeners();
    }

    private void bindListeners() {
        recordImage.setOnClickListener(this);
        audioPlayView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        resetView.setOnClickListener(this);

        recordImage.setOnTouchListener(new View.OnTouchListener() {
            RecordWindow recordDialog;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isFinishingOrDestroyed()) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // A window left showing by an earlier press has its listener cleared
                            // before it is dismissed, so only the new window reports to
                            // recordListener.
                            if (recordDialog != null && recordDialog.isShowing()) {
                                recordDialog.setListener(null);
                                recordDialog.dismiss();
                            }
                            recordDialog = new RecordWindow(getBaseActivity());
                            recordDialog.setListener(recordListener);
                            recordDialog.showCentered();
                            recordDialog.onTouch(v, event);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (recordDialog != null) {
                                recordDialog.onTouch(v, event);
                            }
                            break;
                        default:
                            if (recordDialog != null) {
                                recordDialog.onTouch(v, event);
                            }
                    }
                }
                // Consuming every event keeps the rest of the gesture flowing to this listener,
                // which forwards it to the window.
                return true;
            }
        });
    }

    /**
     * Only preview playback is stopped here; the recorder itself is stopped in the window's
     * onDismiss.
     */
    private void stopRecording() {
        if (AudioPlayer.isPlaying()) {
            AudioPlayer.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                sendAudioCard(recordPath, recordSeconds);
                // The result of 99 lets the launching screen close too; CardTaskActivity finishes
                // when it receives it.
                setResult(99);
                finish();
                break;
            case R.id.tv_reset:
                setRecordAreaVisible(true);
                setRecordedAreaVisible(false);
                // Clearing the path and seconds means a later send cannot reuse the discarded
                // recording.
                recordPath = null;
                recordSeconds = 0;
                stopRecording();
                break;
            case R.id.audio_play:
                audioPlayView.togglePlay();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_audio_task);
        setViewsVisible(new Integer[]{R.id.action_back});
        setTitle("卡片录音");

        readIntent();

        // finish() only schedules the close, so the setup below still runs; bindViews sets the
        // text only when cardTask is non-null.
        if (StringUtils.isEmpty(groupId) || StringUtils.isEmpty(taskMsgId) || cardTask == null) {
            finish();
        }

        bindViews();

        setRecordAreaVisible(true);
        setRecordedAreaVisible(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any preview that is playing is stopped when the screen leaves the foreground.
        stopRecording();
    }

    RecordWindow.RecordWindowListener recordListener = new RecordWindow.RecordWindowListener() {
        @Override
        public void onDismiss(int state) {
            // The recording ends with the window; its file is kept in state 3.
            String path = AudioRecorder.stopRecord();
            switch (state) {
                case 3:
                    // recording finished
                    recordPath = path;
                    int recordDuration = AudioPlayer.duration(recordPath);
                    // Integer division: 2500 ms gives 2 seconds and is accepted, while 1800 ms
                    // gives 1 second and fails the check below.
                    recordSeconds = recordDuration / 1000;
                    if (recordSeconds > 1 && ImageStorage.isValidFile(recordPath)) {
                        setRecordAreaVisible(false);
                        setRecordedAreaVisible(true);
                        audioPlayView.setMax(recordSeconds);
                        audioPlayView.setRecordFile(recordPath);
                    } else {
                        ToastUtils.show("录音失败");
                    }

                    break;
                // On cancel the screen stays open with the record area unchanged; any other state
                // is ignored.
                case 2:
                    ToastUtils.show("录音取消");
                    break;
            }
        }

        @Override
        public void onStatusChanged(int level) {
        }

        @Override
        public void onShow() {
            // Recording starts only once the window is shown, so each press produces its own file.
            AudioRecorder.startRecord();
        }
    };
}
