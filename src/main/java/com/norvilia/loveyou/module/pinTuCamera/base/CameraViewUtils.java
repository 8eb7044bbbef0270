package com.norvilia.loveyou.module.pinTuCamera.base;

import android.support.v4.view.ViewCompat;
import android.view.Display;
import android.view.View;

public class CameraViewUtils {

    /** The display the view is attached to, or null while it is not attached. */
    public static Display getDisplay(View view) {
        return ViewCompat.getDisplay(view);
    }
}
