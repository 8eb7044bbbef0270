/*
 * Gathers ids into a set and, after a delay, passes the whole set to the listener and then empties
 * it. Each addPendingId clears the handler's pending posts before scheduling a new delivery, and
 * duplicate ids are stored once.
 */
package com.norvilia.loveyou.module.im.util;

import com.norvilia.loveyou.module.app.base.SafeHandler;

import java.util.HashSet;

/**
 * 收集一段时间内的事件ID，延迟结束后统一分发给监听者
 */
public class DelayedBatcher {
    private HashSet<String> pendingIds;
    private BatchListener listener;
    private int delayMillis = 100;
    private SafeHandler handler = new SafeHandler();

    public DelayedBatcher(int delayMillis) {
        this.delayMillis = delayMillis;
        pendingIds = new HashSet<>();
    }

    public void setListener(BatchListener listener) {
        this.listener = listener;
    }

    public void addPendingId(String id) {
        if (!pendingIds.contains(id)) {
            pendingIds.add(id);
        }
        handler.clearAll();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The listener gets the live set, which is cleared right after it returns, so
                    // any ids it keeps must be copied. With no listener, ids stay pending until a
                    // later delivery.
                    listener.onBatchReady(pendingIds);
                    pendingIds.clear();
                }
            }
        }, delayMillis);
    }

    /**
     * 监听事件到来
     */
    public interface BatchListener {
        void onBatchReady(HashSet<String> ids);
    }
}
