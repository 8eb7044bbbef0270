/*
 * Wraps a speech recognizer set up for Mandarin dictation and delivers each recognized piece as
 * text. Each create call builds a new recognizer. startListening restarts recognition itself
 * whenever speech ends, so dictation continues until stopListening or release. startListening must
 * not be called after release, which nulls the recognizer.
 */
package com.norvilia.loveyou.module.app.services;

import android.app.Activity;
import android.os.Bundle;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.module.publish.input.SpeechJsonParser;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

public class SpeechManager {
    private SpeechRecognizer mIat; //语音听写对象

    /**
     * Uses only the application context. The domain, language and accent set here stay in force
     * for every listening session of this instance.
     */
    private SpeechManager(final Activity activity) {
        SpeechUtility.createUtility(activity.getApplicationContext(), "appid=YOUR_IFLYTEK_APP_ID,engine_mode=msc");
        //1.创建 SpeechRecognizer 对象
        mIat = SpeechRecognizer.createRecognizer(activity.getApplicationContext(), null);

        //2.设置听写参数

        //2.1 设置听写引擎
        mIat.setParameter(SpeechConstant.DOMAIN, "iat");

        //2.2 设置听写语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        //2.3 设置语言地区
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");

    }

    public static SpeechManager create(final Activity activity){
        return new SpeechManager(activity);
    }

    /**
     * 取消听写
     */
    public void stopListening() {
        // Does nothing when no session is active, and the recognizer stays usable for another
        // startListening.
        if (mIat != null && mIat.isListening()) {
            mIat.cancel();
        }
    }

    public interface StartCallback {
        void onStarted(int code);
    }

    public interface ResultCallback {
        void onResult(String text);
    }

    public void startListening(final ResultCallback callback,final StartCallback startCallback) {
        int ret = mIat.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                Logger.logDebugTagged("RecognizerListener", "onVolumeChanged");
            }

            @Override
            public void onBeginOfSpeech() {
                Logger.logDebugTagged("RecognizerListener", "onBeginOfSpeech");
            }

            @Override
            public void onEndOfSpeech() {
                Logger.logDebugTagged("RecognizerListener", "onEndOfSpeech");
                // Reuses this same listener for a new session, so results, errors and restarts
                // keep reaching the same callbacks. startCallback receives each restart's code
                // too, so it may fire many times.
                int ret = mIat.startListening(this);
                if (startCallback != null) {
                    startCallback.onStarted(ret);
                }
            }

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {
                Logger.logDebugTagged("RecognizerListener", results.getResultString());
                if (callback != null) {
                    // Every chunk is forwarded, final or not, because isLast is ignored; callers
                    // receive successive fragments.
                    callback.onResult(SpeechJsonParser.parseSpeechResult(results.getResultString()));
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                // Errors are only logged, and no new session is started from here.
                Logger.logDebugTagged("RecognizerListener", "error:" + speechError);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
            }
        });
        if (startCallback != null) {
            startCallback.onStarted(ret);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Cancels any running session before destroy. The null field then makes a second release a
        // no-op.
        if (mIat != null) {
            if (mIat.isListening()) {
                mIat.cancel();
            }
            mIat.destroy();
            mIat = null;
        }
    }
}
