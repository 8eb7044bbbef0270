/*
 * Stand-in for the iFlytek MSC speech SDK (vendor jar, served by no registry): only the members
 * SpeechManager calls. There is no microphone or speech service here; text "heard" is handed in
 * through SpeechRecognizer.hear(String) and comes back as a dictation result in the SDK's JSON shape.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
