/*
 * Broadcasts per-task progress through one shared instance that maps an integer task id to a set
 * of listeners. The two notify methods send either a status code or a progress/total pair to each
 * listener registered under that id. Listeners are added one id at a time and all dropped together
 * by removeListeners. Notifying an id that has no set does nothing.
 */
package com.norvilia.loveyou.module.upload;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ProgressNotifier {
    private static ProgressNotifier instance;
    /**
     * Keyed by task id; the HashMap passed in is empty, so it only serves as a copy source and
     * adds no entries.
     */
    private Map<Integer, Set<ProgressListener>> listeners = new ConcurrentHashMap<>(new HashMap<Integer, Set<ProgressListener>>(5));

    public interface ProgressListener {
        void onStatus(int status);
        void onProgress(int progress, int total);
    }

    private ProgressNotifier() {
    }

    public static synchronized ProgressNotifier getInstance() {
        if (instance == null) {
            synchronized (ProgressNotifier.class) {
                instance = new ProgressNotifier();
            }
        }
        return instance;
    }

    public void removeListeners(int taskId) {
        listeners.remove(taskId);
    }

    public synchronized void notifyListeners(int taskId, int state) {
        Set<ProgressListener> set = listeners.get(taskId);
        if (set != null) {
            for (ProgressListener listener : set) {
                listener.onStatus(state);
            }
        }
    }

    public synchronized void notifyListenersRange(int taskId, int progress, int total) {
        Set<ProgressListener> set = listeners.get(taskId);
        if (set != null) {
            for (ProgressListener listener : set) {
                listener.onProgress(progress, total);
            }
        }
    }

    /**
     * Reuses the id's existing set or creates a copy-on-write set, then puts it back under the id;
     * a listener already in the set is not added a second time.
     */
    public void addListener(int taskId, ProgressListener listener) {
        Set<ProgressListener> set = listeners.get(taskId);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
        }
        set.add(listener);
        listeners.put(taskId, set);
    }

}
