package com.norvilia.loveyou.module.pinTuCamera.decode;

import android.content.Context;

import java.io.File;

/**
 * Where the PiTu camera keeps its pictures: split halves and composed puzzles.
 */
public class PiTuStorage {

    static File getDir(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "pitu");
        dir.mkdirs();
        return dir;
    }

    static String newImagePath(Context context, String prefix) {
        return new File(getDir(context), prefix + "_" + System.nanoTime() + ".jpg").getAbsolutePath();
    }

    /** The newest picture stored, or null when there is none. */
    public static String getLastImagePath(Context context) {
        File[] files = getDir(context).listFiles();
        File last = null;
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && (last == null || f.lastModified() > last.lastModified())) {
                    last = f;
                }
            }
        }
        return last == null ? null : last.getAbsolutePath();
    }
}
