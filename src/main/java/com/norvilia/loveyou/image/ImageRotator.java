package com.norvilia.loveyou.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageRotator {

    /**
     * A copy turned by degrees (negative = counterclockwise); the source when degrees is 0.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
