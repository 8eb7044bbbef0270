/*
 * ImageStorage singleton whose save directory is the cache's videos folder. It adds a negated
 * validity check.
 */
package com.norvilia.loveyou.module.app.storage;

import android.content.Context;

import com.norvilia.loveyou.module.app.services.FileCacheManager;

/**
 * ImageStorage reached through a Context; saves into the videos folder (video thumbnails).
 */
public class ImageSaver extends ImageStorage {

    private static ImageSaver instance;

    private ImageSaver(FileCacheManager cache) {
        super(cache);
    }

    /**
     * The context is used only on the first call. Later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized ImageSaver getInstance(Context context) {
        if (instance == null) {
            instance = new ImageSaver(FileCacheManager.getInstance(context));
        }
        return instance;
    }

    public String getSaveDirectory() {
        // This is a new method, not an override. getImageDir still gives the photos folder.
        return cache.getVideosDir();
    }

    public static boolean isInvalidFile(String path) {
        return !isValidFile(path);
    }
}
