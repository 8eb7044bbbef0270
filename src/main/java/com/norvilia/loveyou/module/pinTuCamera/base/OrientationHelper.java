/*
 * Turns orientation sensor events into display rotation updates. Subclasses implement
 * onDisplayOrientationChanged, and dispatch both calls it and records the value for
 * getLastKnownDisplayOrientation. enable() must be given the display to read. Until then, and
 * after disable(), sensor events are ignored.
 */
package com.norvilia.loveyou.module.pinTuCamera.base;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Watches the rotation of a display and reports it in degrees (0, 90, 180, 270) whenever it
 * changes.
 */
public abstract class OrientationHelper {

    private final OrientationEventListener listener;
    private Display display;
    private int lastKnownDisplayOrientation = 0;

    public OrientationHelper(Context context) {
        listener = new OrientationEventListener(context) {
            // Starts at -1 so the first readable event always dispatches; after that, an event
            // dispatches only when the rotation differs, so repeated events with the same rotation
            // are not reported twice.
            private int lastRotation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN || display == null) return;
                int rotation = display.getRotation();
                if (lastRotation != rotation) {
                    lastRotation = rotation;
                    dispatch(toDegrees(rotation));
                }
            }
        };
    }

    public void enable(Display display) {
        this.display = display;
        listener.enable();
        // Reports the current rotation at once instead of waiting for the next sensor event.
        if (display != null) dispatch(toDegrees(display.getRotation()));
    }

    public void disable() {
        listener.disable();
        display = null;
    }

    public int getLastKnownDisplayOrientation() {
        return lastKnownDisplayOrientation;
    }

    private void dispatch(int displayOrientation) {
        lastKnownDisplayOrientation = displayOrientation;
        onDisplayOrientationChanged(displayOrientation);
    }

    private static int toDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    public abstract void onDisplayOrientationChanged(int displayOrientation);
}
