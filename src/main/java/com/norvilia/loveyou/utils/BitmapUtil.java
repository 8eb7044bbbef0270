package com.norvilia.loveyou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvilia.loveyou.module.app.services.FileCacheManager;

/**
 * Draws a view into a bitmap and saves bitmaps into the photo folder.
 */
public class BitmapUtil {

    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves as JPEG "IMG_name.jpg" in the Photos folder; the path, or null when nothing was saved.
     */
    public static String saveBitmap(Context context, String name, Bitmap bitmap) {
        if (bitmap == null) return null;
        FileCacheManager cache = FileCacheManager.getInstance(context);
        return cache.saveBitmapToDir(cache.getPhotosDir(), "IMG_" + name + ".jpg", bitmap);
    }
}
