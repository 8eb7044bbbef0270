/*
 * Handler that reaches its owner only through a weak reference. It passes messages to
 * handleOwnerMessage only while that owner is still reachable; clearAll also drops the owner.
 */
package com.norvilia.loveyou.module.app.base;

import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends SafeHandler{

    private WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void clearAll() {
        super.clearAll();
        ownerRef.clear();
    }

    /**
     * Replaces the owner only when none is held or the old one was collected or cleared.
     */
    public void bindOwner(T owner){
        if(ownerRef==null || ownerRef.get()==null){
            ownerRef = new WeakReference<>(owner);
        }
    }

    public void postDelayedMessage(T owner,int what,long delayed){
        bindOwner(owner);
        sendEmptyMessageDelayed(what,delayed);
    }

    public abstract void handleOwnerMessage(T owner,Message message);

    @Override
    public final void handleMessage(Message msg) {
        if(ownerRef!=null && ownerRef.get()!=null){
            handleOwnerMessage(ownerRef.get(),msg);
        }
    }
}
