/*
 * Singleton wrapper that passes folder lookups, bitmap saves and file checks straight to
 * FileCacheManager. Subclasses reach the same cache through the protected field. ImageSaver keeps
 * its own separate instance.
 */
package com.norvilia.loveyou.module.app.storage;

import android.graphics.Bitmap;

import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.app.services.FileCacheManager;

/**
 * Image folders and saving, on the app's FileCacheManager.
 */
public class ImageStorage {

    /**
     * Separate from ImageSaver's instance field, so the two getInstance methods build two objects.
     */
    private static ImageStorage instance;
    protected final FileCacheManager cache;

    protected ImageStorage(FileCacheManager cache) {
        this.cache = cache;
    }

    public static synchronized ImageStorage getInstance() {
        if (instance == null) {
            // AppConfig.appContext must be set before the first call, because only that context is
            // ever used.
            instance = new ImageStorage(FileCacheManager.getInstance(AppConfig.appContext));
        }
        return instance;
    }

    public String getCacheDir() {
        return cache.getCacheDir();
    }

    public String getImageDir() {
        return cache.getPhotosDir();
    }

    public String saveBitmap(String dirPath, String fileName, Bitmap bitmap) {
        // Returns whatever FileCacheManager.saveBitmapToDir returns.
        return cache.saveBitmapToDir(dirPath, fileName, bitmap);
    }

    public String saveBitmap(String filePath, Bitmap bitmap, int maxSize, boolean overwrite) {
        // maxSize and overwrite are passed on unchanged.
        return cache.saveBitmap(filePath, bitmap, maxSize, overwrite);
    }

    /**
     * An existing file with content.
     */
    public static boolean isValidFile(String path) {
        return FileCacheManager.fileExists(path);
    }
}
