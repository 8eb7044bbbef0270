/*
 * Process-wide change dispatcher between the cache helpers and registered ObserverNodes. Helper
 * classes opt in by class through registerDbObserver. Their saves and deletes then call
 * observerNodeChanged with a bean key, which is forwarded to every node. Between beginInterrupt
 * and commit, key events are only counted, and commit replaces them with one all-items refresh per
 * node.
 */
package com.dalriria.dblib.observer;

import android.util.Log;

import com.dalriria.dblib.helper.BaseCacheDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * app层，跟db层同级的观察者
 *
 */
public final class DbObserver {

    public static final String TAG = "DbObserver";

    private static DbObserver instance;

    public static synchronized DbObserver getInstance() {
        if (instance == null) {
            synchronized (DbObserver.class) {
                if (instance == null) {
                    instance = new DbObserver();
                }
            }
        }

        return instance;
    }

    public static synchronized boolean isObserved(BaseCacheDbHelper helper) {
        // Matches the exact runtime class, so a subclass of a registered helper must be registered
        // itself.
        return observerMap.contains(helper.getClass());
    }

    public static synchronized boolean isObserved(Class<? extends BaseCacheDbHelper> cls) {
        return observerMap.contains(cls);
    }

    public static synchronized void registerDbObserver(Class<? extends BaseCacheDbHelper> cls) {
        observerMap.add(cls);
    }

    public static synchronized void unregisterDbObserver(Class<? extends BaseCacheDbHelper> cls) {
        if (observerMap.contains(cls)) {
            observerMap.remove(cls);
        }
    }

    /**
     * Classes of helpers whose changes are broadcast; because this is a set, registering a class
     * twice has no extra effect.
     */
    private static HashSet<Class<? extends BaseCacheDbHelper>> observerMap = new HashSet<>();

    private boolean lock = false;
    private int waitCount = 0;

    private DbObserver() {
    }

    private List<ObserverNode> observerNodes = Collections
            .synchronizedList(new ArrayList<ObserverNode>());

    /**
     * 注册observerNode，由observerNode调用
     *
     * @param observerNode
     */
    synchronized void addObserverNode(ObserverNode observerNode) {
        if (observerNode != null) {
            // A list, so a node added twice is notified twice.
            observerNodes.add(observerNode);
        }
    }

    public synchronized void beginInterrupt() {
        lock = true;
        waitCount = 0;
    }

    public synchronized void commit() {
        lock = false;
        // Example: beginInterrupt, then three saves, then commit. waitCount reaches 3, and each
        // node gets one observerAllItemChanged instead of three single-key calls. If nothing
        // changed during the batch, nothing is sent.
        if (waitCount > 0) {
            synchronized (this) {
                for (ObserverNode node : observerNodes) {
                    node.observerAllItemChanged();
                }

                waitCount = 0;
            }
        }
    }

    /**
     * hash key调用方使用
     *
     * @param key
     */
    public synchronized void observerNodeChanged(String key) {

        Log.i(TAG, "observerNodeChanged:" + key);

        // Callbacks run on the calling thread while this monitor is held; ObserverItem moves the
        // final call to the main thread.
        if (lock) {
            waitCount++;
        } else {
            synchronized (this) {
                //如果中断次数为0，则发送单点通知。否则全部通知
                if (waitCount == 0) {
                    for (ObserverNode node : observerNodes) {
                        node.observerItemChanged(key);
                    }
                } else {
                    for (ObserverNode node : observerNodes) {
                        node.observerAllItemChanged();
                    }
                    waitCount = 0;
                }
            }
        }
    }

    /**
     * 取消注册observerNode，由observerNode调用
     *
     * @param observerNode
     */
    synchronized void removeObserverNode(ObserverNode observerNode) {
        if (observerNode != null) {
            observerNodes.remove(observerNode);
        }
    }
}
