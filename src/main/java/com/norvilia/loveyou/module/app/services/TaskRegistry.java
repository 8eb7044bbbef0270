/*
 * Groups AsyncTasks under a card id so that all work for one card can be cancelled together. The
 * outer map is synchronized, but the per-card sets are plain HashSets.
 */
package com.norvilia.loveyou.module.app.services;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 异步加载Task注册器
 */
public class TaskRegistry {
    static Map<Integer, HashSet<AsyncTask>> tasks = Collections.synchronizedMap(new HashMap<Integer, HashSet<AsyncTask>>());

    /**
     * Cancels, with interruption, each task not yet cancelled, then empties the set but keeps the
     * card's entry.
     */
    public static void cancelAll(Integer cardId) {
        HashSet<AsyncTask> taskSet = tasks.get(cardId);
        if (taskSet != null) {
            for (AsyncTask asyncTask : taskSet) {
                if (!asyncTask.isCancelled()){
                    asyncTask.cancel(true);
                };
            }
            taskSet.clear();
        }
    }

    /**
     * Null tasks are ignored, and a task already in the set is not added twice.
     */
    public static void register(Integer cardId, AsyncTask task) {
        if (task != null) {
            HashSet<AsyncTask> taskSet = tasks.get(cardId);
            if (taskSet != null) {
                if (!taskSet.contains(task)) {
                    taskSet.add(task);
                }
            } else {
                taskSet = new HashSet<AsyncTask>();
                taskSet.add(task);
                tasks.put(cardId, taskSet);
            }
        }
    }

    /**
     * Unregistering also cancels the task if it is still live.
     */
    public static void unregister(Integer cardId, AsyncTask task) {
        HashSet<AsyncTask> taskSet = tasks.get(cardId);
        if (taskSet != null && taskSet.contains(task)) {
            if (!task.isCancelled()){
                task.cancel(true);
            };
            taskSet.remove(task);
        }
    }
}
