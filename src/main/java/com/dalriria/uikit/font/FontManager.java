package com.dalriria.uikit.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the app's assets by path (e.g. "fonts/xxx.ttf"), each loaded once.
 * A path that names no font gives the default typeface.
 */
public class FontManager {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = CACHE.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            CACHE.put(assetPath, typeface);
        }
        return typeface;
    }
}
