/*
 * Decodes image files into downsampled, EXIF-rotated RGB_565 bitmaps, and can shrink a result by
 * passing it through JPEG until it fits a kilobyte budget. loadBitmap reads only the bounds first,
 * then gets a decode scale from pickSampleSize, which relies on computeSampleSize.
 * loadWithSizeLimit builds on loadBitmap with no pixel cap.
 */
package com.norvilia.loveyou.module.app.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norvilia.loveyou.helper.MediaImageHelper;

import java.io.ByteArrayOutputStream;

public class BitmapLoader {
    /**
     * Rounds the raw sample size up to 1, 2 or 4 and caps anything larger at 4. For example, a
     * 4000x3000 image against 1920*1080 pixels gives ceil(sqrt(12000000/2073600)) = 3, which
     * rounds up to 4.
     */
    private static int pickSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels){
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 4) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = 4;
        }
        return roundedSize;
    }


    /**
     * Here maxSize is in kilobytes. Qualities 100, 90 and so on down to 50 are tried, and the
     * first that fits, or 50, is decoded back into a new bitmap.
     */
    public static Bitmap loadWithSizeLimit(String path,int maxSize){
        Bitmap bitmap = loadBitmap(path,null, -1);
        if(bitmap!=null){
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int q = 100;
            do
            {
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
                q -= 10;
            } while (q >= 50 && out.size() / 1024 > maxSize);
            byte[] data = out.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return null;
    }

    public static Bitmap loadBitmap(String path,BitmapFactory.Options options,int maxSize){
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(path)){
            if(options == null){
                options = new BitmapFactory.Options();
            }
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            if(maxSize<=0){
                // With no pixel cap the scale never exceeds 2, so the 4000x3000 example decodes at
                // 2000x1500.
                options.inSampleSize = Math.min(pickSampleSize(options,-1,1920 * 1080),2);
            }else{
                // Here maxSize is a side length in pixels, giving a budget of maxSize squared
                // pixels.
                options.inSampleSize = pickSampleSize(options, -1, maxSize*maxSize);
            }

            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;

            try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch(OutOfMemoryError e){
                e.printStackTrace();
            }
            // Runs even when decoding ran out of memory and bitmap is still null.
            bitmap = MediaImageHelper.rotateBitmapByExif(path,bitmap);
            return bitmap;
        }
        return null;
    }

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // A value of -1 marks an unused limit: without a pixel limit lowerBound is 1, and without
        // a side limit upperBound is 32.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 32 : (int) Math.min (Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
