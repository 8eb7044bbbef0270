/*
 * Stand-in for the camera device (android.hardware.Camera backend, API < 21). The camera is a
 * device that can't be had here: the camera counts as open while the preview surface exists, and
 * each shot is a plain grey JPEG in the current aspect ratio.
 */
package com.norvilia.loveyou.module.pinTuCamera.controller;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.norvilia.loveyou.module.pinTuCamera.base.AspectRatio;
import com.norvilia.loveyou.module.pinTuCamera.base.AspectRatios;
import com.norvilia.loveyou.module.pinTuCamera.base.CameraController;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

public class Camera1Controller implements CameraController {

    private static final int SHOT_LONG_SIDE = 640;

    private final Callback callback;
    private boolean opened;
    private int facing;
    private AspectRatio aspectRatio = AspectRatios.DEFAULT;
    private boolean autoFocus;
    private int flash;

    public Camera1Controller(Callback callback) {
        this.callback = callback;
    }

    @Override
    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                opened = true;
                callback.applyTransform(new Matrix());
                callback.onCameraOpened();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                opened = false;
                callback.onCameraClosed();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };
    }

    @Override
    public void start() {
        if (!opened) {
            opened = true;
            callback.onCameraOpened();
        }
        int w = SHOT_LONG_SIDE;
        int h = SHOT_LONG_SIDE * aspectRatio.getHeight() / aspectRatio.getWidth();
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        shot.recycle();
        callback.onPictureTaken(out.toByteArray());
    }

    @Override
    public boolean isCameraOpened() {
        return opened;
    }

    @Override
    public void setFacing(int facing) {
        this.facing = facing;
    }

    @Override
    public int getFacing() {
        return facing;
    }

    @Override
    public Set<AspectRatio> getSupportedAspectRatios() {
        Set<AspectRatio> ratios = new HashSet<>();
        ratios.add(AspectRatios.DEFAULT);
        ratios.add(AspectRatio.of(16, 9));
        return ratios;
    }

    @Override
    public void setAspectRatio(AspectRatio ratio) {
        if (ratio != null) {
            aspectRatio = ratio;
        }
    }

    @Override
    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    @Override
    public boolean getAutoFocus() {
        return autoFocus;
    }

    @Override
    public void setFlash(int flash) {
        this.flash = flash;
    }

    @Override
    public int getFlash() {
        return flash;
    }

    /**
     * The orientation is ignored here, so the preview is never rotated.
     * android.hardware.Camera.setDisplayOrientation would rotate the preview.
     */
    @Override
    public void setDisplayOrientation(int displayOrientation) {
    }
}
