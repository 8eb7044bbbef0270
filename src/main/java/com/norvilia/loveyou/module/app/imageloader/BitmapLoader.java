/*
 * Decodes local image files into bitmaps behind a shared memory cache. load first asks findCached2
 * for a live cached bitmap and only on a miss decodes through the services loader and stores the
 * result. findCached and loadDefault reuse those two steps. Cache keys are the path with a sample
 * size appended, so one file can sit in the cache at several resolutions.
 */
package com.norvilia.loveyou.module.app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norvilia.loveyou.utils.StringUtils;

public class BitmapLoader {

    private BitmapMemoryCache memoryCache = BitmapMemoryCache.getInstance();

    private static BitmapLoader instance = null;

    private BitmapLoader() {
    }

    public static synchronized BitmapLoader getInstance() {
        if (instance == null || instance.memoryCache == null) {
            synchronized (BitmapLoader.class) {
                if (instance == null || instance.memoryCache == null) {
                    instance = new BitmapLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Needs a non-null size whenever path is non-empty. With pri above zero it scans sample sizes
     * 1, 2, 4 and so on up to size.inSampleSize and returns the first live bitmap, finest first;
     * for SIZE_S that tries path+"1", path+"2", path+"4". Otherwise only one key is tried, such as
     * path+"8" for SIZE_SSS.
     */
    private Bitmap findCached2(String path, ImageSize size) {
        if (StringUtils.isEmptyOrNull(path))
            return null;
        Bitmap bitmap = null;
        if (size.pri > 0) {
            for (int inSampleSize = 1; inSampleSize <= size.inSampleSize; inSampleSize = inSampleSize << 1) {
                bitmap = memoryCache.get(path + inSampleSize);
                if (bitmap != null && !bitmap.isRecycled()) {
                    return bitmap;
                }
            }
        }
        bitmap = memoryCache.get(path + size.inSampleSize);
        return (bitmap != null && !bitmap.isRecycled()) ? bitmap : null;
    }

    public Bitmap load(String path, BitmapFactory.Options options, ImageSize size) {
        Bitmap bitmap = findCached2(path, size);
        if (bitmap == null) {
            // The store key uses options.inSampleSize as it stands after decoding, not
            // size.inSampleSize.
            bitmap = com.norvilia.loveyou.module.app.services.BitmapLoader.loadBitmap(path, options, size.size);
            if (bitmap != null)
                memoryCache.put(path + options.inSampleSize, bitmap);
        }
        return bitmap;
    }

    public Bitmap findCached(String path, ImageSize size) {
        return findCached2(path, size);
    }

    public Bitmap loadDefault(String path, ImageSize size) {
        return load(path, new BitmapFactory.Options(), size);
    }
}
