/*
 * Per-subscriber registry of ObserverItems keyed by the same strings that helpers report as bean
 * keys. Once registerToDbObserver adds the node to DbObserver, single-key events reach the item
 * under that key and batch events reach every item. unregisterToDbObserver drops all items and
 * detaches the node.
 */
package com.dalriria.dblib.observer;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 观察者进行注册使用
 * app层一般在构造函数中注册，在析构函数中进行反注册
 */
public final class ObserverNode {

    /**
     * One item per key: adding another item with the same key replaces the earlier one.
     */
    private Map<String, ObserverItem> observerItems = Collections
            .synchronizedMap(new HashMap<String, ObserverItem>());

    public void addObserverItem(ObserverItem changedItem) {
        addObserverItem(changedItem, false);
    }

    /**
     * 用于有变化时候的统一通知，改用observerKey，所以要注册类Obj，对象使用DbObserver.getInstance()
     *
     * @param changedItem
     */
    public void addObserverItem(ObserverItem changedItem, boolean isMulti) {
        if (changedItem != null) {
            //不允许重复
            synchronized (observerItems) {
            // Unless isMulti is set, items watching the identical object under other keys are
            // dropped first, so one object follows one key. Items whose objects were already
            // collected hold null, so they are also dropped when the new item's object is null.
            if (!isMulti) {
                Iterator<Map.Entry<String, ObserverItem>> it = observerItems.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry<String, ObserverItem> entry = it.next();
                    if ((entry.getValue() != null)
                            && (entry.getValue() != null)
                            && entry.getValue().getObserverObj() == changedItem.getObserverObj()) {
                        it.remove();
                    }
                }
            }
            observerItems.put(changedItem.getObserverKey(), changedItem);
            }
        }
    }

    /**
     * 通知更新
     */
    public void observerAllItemChanged() {
        Log.i(DbObserver.TAG, "ObserverNode->observerAllItemChanged:size=" + observerItems.size());
        if (observerItems.size() > 0) {
            Map<String, ObserverItem> snapshot;
            synchronized (observerItems) {
                // Copied under the map lock so that callbacks can add or remove items without
                // disturbing this loop.
                snapshot = new HashMap<String, ObserverItem>(observerItems);
            }
            for (Map.Entry<String, ObserverItem> entry : snapshot.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().notifyChanged();
                }
            }
        }
    }

    /**
     * 通知更新
     */
    public void observerItemChanged(String observerKey) {
        // Exact key match only; keys with no item are ignored.
        ObserverItem changedItem = observerItems.get(observerKey);
        Log.i(DbObserver.TAG, "ObserverNode->observerItemChanged:observerKey=" + observerKey + ";changedItem=" + changedItem);
        if (changedItem != null) {
            changedItem.notifyChanged();
        }
    }

    public void registerToDbObserver() {
        DbObserver.getInstance().addObserverNode(this);
    }

    public void removeObserverItem(String observerKey) {
        if (observerKey != null) {
            observerItems.remove(observerKey);
        }
    }

    public void unregisterToDbObserver() {
        // Items are cleared before the node detaches, so the node must be filled again after a
        // later re-register.
        observerItems.clear();
        DbObserver.getInstance().removeObserverNode(this);
    }
}
