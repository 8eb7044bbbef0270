package com.norvilia.loveyou.utils;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Box blur on a copy shrunk to the view's size (or the bitmap's, when the view has none).
 */
public class BlurUtils {

    public static Bitmap blur(Bitmap source, int radius, View view) {
        if (source == null || radius < 1) return source;
        int w = view != null && view.getWidth() > 0 ? Math.min(view.getWidth(), source.getWidth()) : source.getWidth();
        int h = Math.max(1, source.getHeight() * w / source.getWidth());
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        pass(pixels, out, w, h, radius, 1, w);
        pass(out, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each line of len pixels over +-radius; step walks a line, lineStep goes to the next. */
    private static void pass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
