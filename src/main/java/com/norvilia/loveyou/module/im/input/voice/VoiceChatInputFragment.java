/*
 * Voice input panel. Holding the record view opens a RecordWindow, and the touch events of the
 * gesture are forwarded to it. The window drives recordListener: showing starts AudioRecorder,
 * status changes update the status text, and dismissal stops recording. For dismiss type 3, when
 * the recording is long enough and the file exists on disk, dismissal also sends an audio message
 * for this fragment's group through ChatInputDispatcher.
 */
package com.norvilia.loveyou.module.im.input.voice;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMAudio;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.module.im.input.BaseChatInputFragment;
import com.norvilia.loveyou.module.im.input.dispatcher.ChatInputDispatcher;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.module.media.audio.AudioRecorder;
import com.norvilia.loveyou.module.media.audio.RecordWindow;
import com.norvilia.loveyou.ui.view.RecordView;

public class VoiceChatInputFragment extends BaseChatInputFragment {

    private RecordView recordView;
    private TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.item_fragment_chat_voice_layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recordView = findViewTyped(R.id.recordview);
        statusText = findViewTyped(R.id.voice_content);
        recordView.setOnTouchListener(new View.OnTouchListener() {

            private RecordWindow recordWindow;

            // Returns true even while the fragment is finishing, so this view keeps receiving the
            // gesture's later events and nothing below it gets them.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isFinishingOrDestroyed()) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            //弹出录音界面
                            if (recordWindow != null && recordWindow.isShowing()) {
                                recordWindow.setListener(null);
                                recordWindow.dismiss();
                            }
                            recordWindow = new RecordWindow((BaseActivity) getActivity());
                            // The same recordListener instance serves every window this fragment
                            // opens.
                            recordWindow.setListener(recordListener);
                            recordWindow.showCentered();
                            // The DOWN event itself is forwarded too, so the window sees the
                            // gesture from its start.
                            recordWindow.onTouch(v, event);
                            recordView.startPulse();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (recordWindow != null) {
                                recordWindow.onTouch(v, event);
                            }
                            // The reset runs on release or cancel, whether or not a window exists.
                            recordView.resetWithColor(AppResources.getColor(R.color.app_color));
                            break;
                        default:
                            if (recordWindow != null) {
                                recordWindow.onTouch(v, event);
                            }
                            break;
                    }
                }
                return true;
            }
        });
    }

    RecordWindow.RecordWindowListener recordListener = new RecordWindow.RecordWindowListener() {

        // Last status shown, or -1 when none. It is reset on show and on dismiss so that the first
        // status of each session updates the text.
        int currentState = -1;

        @Override
        public void onDismiss(int type) {
            currentState = -1;
            // Recording stops on every dismissal, but the returned file is used only for type 3.
            String file = AudioRecorder.stopRecord();
            switch (type) {
                case 3:
                    int time = AudioPlayer.duration(file);
                    // Integer division truncates: a duration of 1999 gives 1 and is dropped, while
                    // 2500 gives 2 and is sent if the file exists.
                    time = time / 1000;
                    if (time > 1 && FileCacheManager.fileExists(file)) {
                        IMAudio audio = new IMAudio();
                        audio.setSource(file);
                        audio.setDuration(time);
                        ChatInputDispatcher.getInstance().dispatchMessage(getGroupId(), getInputType(), MessageFactory.createAudioMessage(audio));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onShow() {
            currentState = -1;
            AudioRecorder.startRecord();
        }

        @Override
        public void onStatusChanged(int state) {
            // Repeated reports of the same state leave the text untouched.
            if (currentState != state) {
                switch (state) {
                    case 0:
                        statusText.setText(R.string.zone_record_status2);
                        break;
                    case 1:
                        statusText.setText(R.string.zone_record_status3);
                        break;
                    default:
                        statusText.setText(R.string.zone_record_status1);
                        break;
                }
                currentState = state;
            }
        }
    };

    @Override
    public String getInputType() {
        return "Voice";
    }
}
