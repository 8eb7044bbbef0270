/*
 * One subscription: a key plus a softly held object to refresh, with a subclass hook that
 * notifyChanged runs on the Android main thread.
 */
package com.dalriria.dblib.observer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public abstract class ObserverItem implements Serializable {
    private String observerKey;
    /**
     * The soft reference lets the object be collected under memory pressure; after that,
     * getObserverObj returns null and the hook receives null.
     */
    private SoftReference<Object> softReference;

    public ObserverItem(String observerKey, Object observerObj) {
        this.observerKey = observerKey;
        this.softReference = new SoftReference<>(observerObj);
    }

    public String getObserverKey() {
        return observerKey;
    }

    public Object getObserverObj() {
        return softReference.get();
    }

    /**
     * 通知观察者数据有变化
     */
    protected abstract void notifyChanged(String observerKey, Object observerObj);

    public final void notifyChanged() {
        Log.i(DbObserver.TAG, "ObserverItem->notifyChanged:observerKey=" + observerKey + ";getObserverObj()=" + getObserverObj());
        // Off the main thread the call is posted to the main looper, and the object is read when
        // the post runs, not when it was queued.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyChanged(getObserverKey(), getObserverObj());
                }
            });
        } else {
            notifyChanged(getObserverKey(), getObserverObj());
        }
    }
}
