/*
 * Stand-in for the camera device (camera2 backend, API >= 21). The camera is a device that can't
 * be had here; it behaves as the Camera1 stand-in.
 */
package com.norvilia.loveyou.module.pinTuCamera.controller;

import android.content.Context;

public class Camera2Controller extends Camera1Controller {

    public Camera2Controller(Callback callback, Context context) {
        super(callback);
    }
}
