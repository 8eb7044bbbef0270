/*
 * App-supplied image loading into a view; the callback may be null.
 */
package com.dalriria.leankit.engine.imageloader;

import android.widget.ImageView;

public interface IMImageLoadEngine {
    void displayImage(ImageView imageView, ImgOpt opt, IMImageLoaderCallback callback);
}
