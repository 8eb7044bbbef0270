/*
 * Holds the app's image loading and upload engines in static fields, where each setter replaces
 * the previous engine. Each engine is null until set, so callers such as IMImageLoader and
 * IMMessageUpload check for null before use.
 */
package com.dalriria.leankit.engine;

import com.dalriria.leankit.engine.imageloader.IMImageLoadEngine;
import com.dalriria.leankit.engine.upload.IMUploadEngine;

/** The app's image loading and file upload, plugged into the kit at start-up. */
public class EngineMgr {
    private static IMImageLoadEngine imageLoadEngine;
    private static IMUploadEngine uploadEngine;

    public static void setImageLoadEngine(IMImageLoadEngine engine) {
        imageLoadEngine = engine;
    }

    public static void setUploadEngine(IMUploadEngine engine) {
        uploadEngine = engine;
    }

    public static IMImageLoadEngine getImageLoadEngine() {
        return imageLoadEngine;
    }

    public static IMUploadEngine getUploadEngine() {
        return uploadEngine;
    }
}
