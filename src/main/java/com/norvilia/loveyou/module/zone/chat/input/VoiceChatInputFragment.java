/*
 * Push-to-talk voice input for the chat screen. A touch listener on the record view opens a fresh
 * RecordDialog on each press and forwards every touch event of the gesture to it. The dialog
 * reports back through recordCallback, which updates the status text and, on one finish value,
 * builds an audio message from the recorder's file. The message is handed to the parent
 * ZoneHomeFragment. The layout is set in onCreate so that onActivityCreated can look up its views.
 */
package com.norvilia.loveyou.module.zone.chat.input;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalriria.config.AppResources;
import com.dalriria.leankit.model.message.IMCustomMessage;
import com.dalriria.leankit.model.message.MessageFactory;
import com.dalriria.leankit.model.message.file.IMAudio;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.base.BaseActivity;
import com.norvilia.loveyou.module.media.audio.AudioPlayer;
import com.norvilia.loveyou.module.media.audio.AudioRecorder;
import com.norvilia.loveyou.module.media.audio.RecordDialog;
import com.norvilia.loveyou.module.zone.ZoneHomeFragment;
import com.norvilia.loveyou.ui.view.RecordView;

public class VoiceChatInputFragment extends BaseChatInputFragment {

    @Override
    public String getInputType() {
        return "Voice";
    }

    /**
     * Requires the fragment to be hosted inside a ZoneHomeFragment, because the parent is cast
     * without a check; the message is tagged with this fragment's input type, "Voice".
     */
    public void sendMessage(IMCustomMessage message) {
        ZoneHomeFragment fragment = (ZoneHomeFragment) getParentFragment();
        fragment.sendChatMessage(getInputType(), message);
    }

    private RecordView recordView;
    private TextView statusText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recordView = findView(R.id.recordview);
        statusText = findView(R.id.voice_content);

        recordView.setOnTouchListener(new View.OnTouchListener() {
            RecordDialog dialog;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once the fragment is destroyed, events are still consumed but nothing is shown
                // or recorded.
                if (isDestroyed()) return true;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // A dialog left from an earlier press is detached from recordCallback
                        // before it is dismissed, so only the new dialog can report into the
                        // shared callback.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.setCallback((RecordDialog.RecordCallback) null);
                            dialog.dismiss();
                        }
                        dialog = new RecordDialog((BaseActivity) getActivity());
                        dialog.setCallback(recordCallback);
                        dialog.showDialog();
                        // The down event is replayed to the new dialog so it sees the start of the
                        // gesture, like every later event.
                        dialog.onTouch(v, event);
                        recordView.onPressDown();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dialog != null) dialog.onTouch(v, event);
                        // Up and cancel both restore the record view; the dialog stays referenced
                        // so a later press can dismiss it if it is still showing.
                        recordView.onPressUp(AppResources.getColor(R.color.app_color));
                        break;
                    default:
                        if (dialog != null) dialog.onTouch(v, event);
                        break;
                }
                // Returning true for every event keeps this view receiving the whole gesture,
                // including move, up and cancel.
                return true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.item_fragment_chat_voice_layout);
    }

    /**
     * Shared by every dialog this fragment creates; lastStatus holds the last value shown so
     * repeated status reports do not reset the text.
     */
    RecordDialog.RecordCallback recordCallback = new RecordDialog.RecordCallback() {
        int lastStatus = -1;

        @Override
        public void onCancel() {
            // Resetting to -1 means the first status report of the next recording always updates
            // the text.
            lastStatus = -1;
            AudioRecorder.cancel();
        }

        @Override
        public void onFinish(int time) {
            lastStatus = -1;
            // Only a time value of 3 produces a message; any other value ends the recording
            // without sending.
            switch (time) {
                default:
                    break;
                case 3:
                    String path = AudioRecorder.getFilePath();
                    IMAudio audio = new IMAudio();
                    audio.setSource(path);
                    // The value from AudioPlayer.getDuration is divided by 1000 before it is
                    // stored on the audio item.
                    audio.setDuration(AudioPlayer.getDuration(path)/1000);
                    sendMessage(MessageFactory.createAudioMessage(audio));
                    break;
            }
        }

        @Override
        public void onStatusChanged(int recentTime) {
            if (lastStatus != recentTime) {
                // Status 0 and 1 each have their own text, and every other value shows the first
                // text; for example, the sequence 2, 2, 0 sets the text twice.
                switch (recentTime) {
                    default:
                        statusText.setText(R.string.zone_record_status1);
                        break;
                    case 0:
                        statusText.setText(R.string.zone_record_status2);
                        break;
                    case 1:
                        statusText.setText(R.string.zone_record_status3);
                        break;
                }
                lastStatus = recentTime;
            }
        }
    };
}
