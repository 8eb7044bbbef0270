/*
 * Broadcasts a single uploading/not-uploading flag for the whole process. Listeners are grouped
 * under the hashCode of an owner object, so one owner can register several listeners and remove
 * them together. notifyListeners can be called only from within the package and sends the flag to
 * each listener in each group.
 */
package com.norvilia.loveyou.module.upload;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class UploadStateNotifier {

    private static UploadStateNotifier instance;
    private ConcurrentHashMap<Integer, Set<StateListener>> listeners = new ConcurrentHashMap<>();
    public interface StateListener {
        void onStateChanged(boolean isUploading);
    }

    private UploadStateNotifier() {
    }

    public static synchronized UploadStateNotifier getInstance() {
        if (instance == null) {
            synchronized (UploadStateNotifier.class) {
                instance = new UploadStateNotifier();
            }
        }
        return instance;
    }

    /**
     * Removes the whole group whose key equals this object's hashCode, so the owner must be the
     * object, or have the same hash, that was passed to addListener.
     */
    public void removeListeners(Object object) {
        listeners.remove(object.hashCode());
    }


    public void addListener(Object object, StateListener listener) {
        Set<StateListener> set = listeners.get(object.hashCode());
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
        }
        set.add(listener);
        listeners.put(object.hashCode(), set);
    }


    /**
     * Synchronized so that two notifications do not interleave; the copy-on-write sets let
     * listeners be added while a notification iterates.
     */
    protected synchronized void notifyListeners(boolean isUploading) {
        if (!listeners.isEmpty()) {
            Iterator<Set<StateListener>> sets = listeners.values().iterator();
            while (sets.hasNext()) {
                Set<StateListener> set = sets.next();
                for (StateListener listener : set) {
                    listener.onStateChanged(isUploading);
                }
            }
        }
    }
}
