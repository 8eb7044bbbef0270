/*
 * Drives a voice-to-text button through three states: idle (0), recognizing (1) and failed (-1). A
 * tap while idle starts SpeechManager listening if the network is up, a tap while recognizing
 * stops it and returns to idle, and a tap after failure retries only once the network is back.
 * Each recognized result is sent to the host activity as a Bundle under "speech". The recognizer
 * is created in onCreate, stopped when the fragment is hidden and released in onDestroy.
 */
package com.norvilia.loveyou.module.publish.input;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.common.WMImageView;
import com.norvilia.loveyou.module.app.services.SpeechManager;
import com.norvilia.loveyou.ui.view.RecordView;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.ToastUtils;

public class VoiceTextInputFragment extends BaseInputFragment {

    private static final int STATE_FAILED = -1;
    private static final int STATE_START_PERMISSION_CHECK = 0;
    private static final int STATE_START_PROCESS = 1;


    @Override
    public String getInputType() {
        return "VoiceText";
    }

    /**
     * Starts at 0, STATE_START_PERMISSION_CHECK, so the first tap goes through the network check.
     */
    private int state;
    private TextView messageView;
    private WMImageView voiceButton;
    private RecordView recordView;
    private SpeechManager recognizer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.panel_voice_button_layout);
        recognizer = SpeechManager.create(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recordView = findViewTyped(R.id.recordview);
        voiceButton = findViewTyped(R.id.voice_button);
        messageView = findViewTyped(R.id.voice_message);

        voiceButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                switch(state){
                    case STATE_START_PERMISSION_CHECK:
                        if(NetworkUtils.isNetworkAvailable(getActivity())) {
                            startRecognition();
                        }else{
                            showError(getString(R.string.request_net_error));
                        }
                        break;
                    case STATE_START_PROCESS:
                        showPermissionHint();
                        break;
                    case STATE_FAILED:
                        // With no network this case does nothing and the error message stays
                        // shown.
                        if(NetworkUtils.isNetworkAvailable(getActivity())) startRecognition();
                        break;
                }
            }
        });
    }

    /**
     * showError and showPermissionHint both call stopListening, so leaving the recognizing state
     * through either one stops the recognizer.
     */
    public void showError(String message){
        state = STATE_FAILED;
        messageView.setText(message);
        messageView.setTextColor(getResources().getColor(R.color.app_color));
        voiceButton.setImageResource(R.drawable.ic_voice_net_error);
        recordView.resetWithColor(Color.WHITE);
        recognizer.stopListening();
    }

    public void showPermissionHint(){
        state = STATE_START_PERMISSION_CHECK;
        messageView.setText("获取语音权限，点击开始录入");
        messageView.setTextColor(Color.rgb(204, 204, 204));
        voiceButton.setImageResource(R.drawable.ic_voice_start);
        recordView.resetWithColor(getResources().getColor(R.color.app_color));
        recognizer.stopListening();
    }

    public void startRecognition(){
        state = STATE_START_PROCESS;
        messageView.setTextColor(Color.rgb(204, 204, 204));
        messageView.setText("正在识别您的语音");
        voiceButton.setImageResource(R.drawable.ic_voice_stop);
        recordView.startPulse();

        recognizer.startListening(new SpeechManager.ResultCallback() {

            @Override
            public void onResult(String result) {
                Logger.logDebugTagged("onRecognizer", "" + result);
                Bundle bundle = new Bundle();
                bundle.putString("speech", result);
                deliverResult(bundle);
            }
        }, new SpeechManager.StartCallback() {
            @Override
            public void onStarted(int code) {
                if(code == 21001){
                    ToastUtils.showToast("语音功能调用失败,设备不支持");
                    showPermissionHint();
                }else if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    ToastUtils.showToast("语音功能调用失败,请检查网络");
                    showError(getString(R.string.request_net_error));
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) recognizer.stopListening();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recognizer.release();
    }
}
