/*
 * Outcome of one image load: the bitmap, or an error code and message.
 */
package com.dalriria.leankit.engine.imageloader;

import android.graphics.Bitmap;

public interface IMImageLoaderCallback {
    void onSuccess(Bitmap bitmap);

    void onFailure(int code, String msg);
}
