/*
 * Stand-in for the iFlytek MSC speech SDK (vendor jar, served by no registry): only the members
 * SpeechManager calls. There is no microphone or speech service here; text "heard" is handed in
 * through SpeechRecognizer.hear(String) and comes back as a dictation result in the SDK's JSON shape.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer current;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        current = new SpeechRecognizer();
        if (initListener != null) initListener.onInit(0);
        return current;
    }

    public static SpeechRecognizer getRecognizer() {
        return current;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** Returns 0 (success); the session stays open until speech ends, cancel or destroy. */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    /**
     * Speech reaching the open session: one result {"ws":[{"cw":[{"w":word}]}...]} with a word per
     * character, then the end of speech. Does nothing when no session is open.
     */
    public void hear(String text) {
        RecognizerListener l = listener;
        if (l == null) return;
        JSONArray ws = new JSONArray();
        try {
            for (int i = 0; i < text.length(); i++) {
                JSONObject w = new JSONObject().put("w", String.valueOf(text.charAt(i)));
                ws.put(new JSONObject().put("cw", new JSONArray().put(w)));
            }
            l.onResult(new RecognizerResult(new JSONObject().put("ws", ws).toString()), true);
        } catch (JSONException e) {
            l.onError(new SpeechError(20004, e.getMessage()));
        }
        listener = null;
        l.onEndOfSpeech();
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
