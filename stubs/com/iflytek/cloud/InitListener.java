/*
 * Stand-in for the iFlytek MSC speech SDK (vendor jar, served by no registry): only the members
 * SpeechManager calls. There is no microphone or speech service here; text "heard" is handed in
 * through SpeechRecognizer.hear(String) and comes back as a dictation result in the SDK's JSON shape.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
