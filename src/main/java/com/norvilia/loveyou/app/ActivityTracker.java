/*
 * Tracks the live activities of the app once registered as Application lifecycle callbacks:
 * onActivityCreated appends and onActivityDestroyed removes, so the list keeps creation order. The
 * other lifecycle hooks do nothing. getActivities hands out a copy, so the list itself is only
 * changed by these callbacks and reset.
 */
package com.norvilia.loveyou.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are alive, in the order they were created.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> activities = new ArrayList<>();

    /**
     * A copy, so callers may finish activities while walking it.
     */
    public List<Activity> getActivities() {
        return new ArrayList<>(activities);
    }

    /**
     * Only empties the list and finishes nothing; an activity destroyed afterwards is simply not
     * found by the removal below.
     */
    public void reset() {
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the first equal entry; an activity that is not in the list, for example after
        // reset, leaves the list unchanged.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
