package com.dalriria.uikit.feature.features.pullrefresh.gesture;

/**
 * A touch sequence as fed by RefreshEffectFeature. onDown and onUp get the absolute point,
 * onMove the change since the previous event. The boolean results say whether the event may
 * still go on to the host's children; once a move returns false the gesture owns the sequence
 * and the children get a cancel.
 */
public interface TouchGesture {

    /**
     * true: the rest of the sequence goes to the children untouched.
     */
    boolean shouldPassThrough();

    boolean onDown(float x, float y, long time);

    boolean onMove(float dx, float dy, long time);

    boolean onUp(float x, float y, long time);

    void onCancel(float x, float y, long time);
}
