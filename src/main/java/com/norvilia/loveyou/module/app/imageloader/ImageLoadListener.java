/*
 * Adapts Universal Image Loader's listener to this module's callbacks: network results arrive as
 * onLoaded with SOURCE_NETWORK or as onLoadFailed. ImageLoader calls onLoaded and onCached
 * directly for cache hits and local decodes.
 */
package com.norvilia.loveyou.module.app.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class ImageLoadListener implements ImageLoadingListener {

    /**
     * Source codes passed to onLoaded: 0 for the memory cache, 1 for a local async decode, 2 for
     * the network.
     */
    public static int SOURCE_CACHE = 0;
    public static int SOURCE_ASYNC = 1;
    public static int SOURCE_NETWORK = 2;

    @Override
    public void onLoadingStarted(String s, View view) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A completed load with a null bitmap counts as a failure.
        if (loadedImage != null) {
            onLoaded(SOURCE_NETWORK, imageUri, view, loadedImage);
        }
        else
            onLoadFailed(imageUri, view);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onLoadFailed(imageUri,view);
    }

    public void onLoadFailed(String imageUri, View view) {

    }

    public abstract void onLoaded(int source, String imageUri, View view, Bitmap loadedImage);

    public abstract void onCached(String imageUri, View view, Bitmap cachedImage);
}
