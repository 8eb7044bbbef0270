/*
 * Delivers results on the looper of the thread that created the callback, falling back to the main
 * looper when that thread has none.
 */
package com.norvilia.loveyou.request;

import android.os.Handler;
import android.os.Looper;

public abstract class ResultCallback{
    Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());

    public abstract void onResult(int status,Object... results);
    public final void notifyResult(final int status,final Object... results){
        if(handler != null)handler.post(new Runnable() {
            @Override
            public void run() {
                onResult(status,results);
                // Clears every post still pending on this handler, so only the first queued result
                // is delivered.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }
}
