package com.dalriria.leankit.engine.imageloader;

import android.widget.ImageView;

import com.dalriria.leankit.engine.EngineMgr;

public class IMImageLoader {
    private static final IMImageLoader instance = new IMImageLoader();

    public static IMImageLoader getInstance() {
        return instance;
    }

    /** Hands the view to the app's engine; without one nothing is loaded. */
    public void displayImage(ImageView imageView, ImgOpt opt) {
        IMImageLoadEngine engine = EngineMgr.getImageLoadEngine();
        if (engine != null && imageView != null) {
            engine.displayImage(imageView, opt, null);
        }
    }
}
