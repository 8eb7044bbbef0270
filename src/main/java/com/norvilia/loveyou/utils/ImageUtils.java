/*
 * Estimates bitmap memory, picks a JPEG quality for a size limit, and reads image metadata from a
 * file URI into an ImageInfo. readImageInfo reads EXIF fields from the URI's path and swaps width
 * and height for quarter-turn orientations. It then broadcasts a media-scanner request for the
 * URI.
 */
package com.norvilia.loveyou.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import com.norvilia.loveyou.model.ImageInfo;

import java.io.IOException;

public class ImageUtils {
	public static int getBitmapSize(Bitmap bitmap) {
		// Uses the most exact count each API level offers: allocation size from KitKat, byte count
		// from Honeycomb MR1, and otherwise row bytes times height.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			return bitmap.getAllocationByteCount();
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	public static int getJpegQuality(Bitmap bitmap, int maxSize) {
		int quality = 100;
		if( maxSize >=1 ){
			int size = getBitmapSize(bitmap);
			if (size > maxSize) {
				// delta is the limit as a percentage of the bitmap's memory size. For example,
				// 1,000,000 bytes with a 400,000 limit gives 40, which is above 30, so quality is
				// 90. A limit below 1, or a bitmap within the limit, keeps quality at 100.
				int delta = maxSize * 100 / size;
				if (delta > 30) {
					quality = 90;
				} else {
					quality = 50;
				}
			}
		}

		return quality;
	}
	public static ImageInfo readImageInfo(Context context, Uri uri) {
		ImageInfo imageInfo = null;

		try {
			// The URI's path is read as a file path. An IOException returns null instead of a
			// partly filled ImageInfo.
			ExifInterface exifInterface = new ExifInterface(uri.getPath());
			imageInfo = new ImageInfo();
			imageInfo.path = uri.getPath();
			imageInfo.height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
			imageInfo.width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
			imageInfo.name = imageInfo.path.substring(imageInfo.path.lastIndexOf("/") + 1);
			// takeTime is the time of this call, formatted in the default pattern, not a value
			// read from EXIF.
			imageInfo.takeTime = DateUtils2.formatTime(System.currentTimeMillis());
			imageInfo.lon =  exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			imageInfo.lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			imageInfo.type = "jpeg";
			int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            // Orientations 90 and 270 swap width and height so they describe the image as
            // displayed. Orientation 180 leaves them as they are.
            if (rotate == ExifInterface.ORIENTATION_ROTATE_90 || rotate == ExifInterface.ORIENTATION_ROTATE_270 || rotate == ExifInterface.ORIENTATION_ROTATE_180) {
                if (rotate == ExifInterface.ORIENTATION_ROTATE_90 || rotate == ExifInterface.ORIENTATION_ROTATE_270) {
                    int temp = imageInfo.width;
                    imageInfo.width = imageInfo.height;
                    imageInfo.height = temp;
                }
            }

			Intent local = new Intent();
			local.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			local.setData(uri);
			context.sendBroadcast(local);
		} catch (IOException e) {
			e.printStackTrace();
			imageInfo = null;
		}
		return imageInfo;
	}

}
