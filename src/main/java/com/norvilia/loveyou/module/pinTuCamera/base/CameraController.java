package com.norvilia.loveyou.module.pinTuCamera.base;

import android.graphics.Matrix;
import android.view.TextureView;

import java.util.Set;

/**
 * Camera backend behind CameraView: the view forwards every camera setting here and hears back
 * through Callback.
 */
public interface CameraController {

    TextureView.SurfaceTextureListener getSurfaceTextureListener();

    /** Opens the camera if needed and takes one picture, reported through Callback.onPictureTaken. */
    void start();

    boolean isCameraOpened();

    void setFacing(int facing);

    int getFacing();

    Set<AspectRatio> getSupportedAspectRatios();

    void setAspectRatio(AspectRatio ratio);

    AspectRatio getAspectRatio();

    void setAutoFocus(boolean autoFocus);

    boolean getAutoFocus();

    void setFlash(int flash);

    int getFlash();

    void setDisplayOrientation(int displayOrientation);

    interface Callback {

        void onCameraOpened();

        void onCameraClosed();

        void onPictureTaken(byte[] data);

        void applyTransform(Matrix transform);
    }
}
