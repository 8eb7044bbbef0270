/*
 * Loads the device's external image entries from MediaStore into ImageInfo records, filters and
 * normalizes them, and groups them into albums or days for picking. loadAlbums runs loadAllImages,
 * which runs queryImages and then sorts with ImageInfo.ComparatorImageInfo. groupByAlbum then
 * builds the album list, which loadAlbums stores in the static cachedAlbums. resetAlbumSelection
 * works only on that cache, so it returns null until loadAlbums has produced a non-empty album
 * list. refreshImageInfo refills a single record from the MediaStore row that matches its path,
 * and the EXIF helpers read a file's orientation and rotate a bitmap to match.
 */
package com.norvilia.loveyou.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.dalriria.config.Logger;
import com.norvilia.loveyou.app.analytics.EventAgent;
import com.norvilia.loveyou.model.AlbumImages;
import com.norvilia.loveyou.model.DayImages;
import com.norvilia.loveyou.model.ImageInfo;
import com.norvilia.loveyou.module.app.services.FileCacheManager;
import com.norvilia.loveyou.utils.DateUtils2;
import com.norvilia.loveyou.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaImageHelper {

    /**
     * Holds the result of the latest loadAlbums call and is replaced on each call. Index 0 is the
     * all-images album, and every other album holds the same ImageInfo objects, so changing a flag
     * on one image shows in every album that contains it.
     */
    public static ArrayList<AlbumImages> cachedAlbums;

    /**
     * 从exif信息中获取照片的旋转角度
     *
     * @param filepath 文件路径， file path
     * @return 照片的旋转角度， rotation after rotate
     */
    public static int getExifRotation(String filepath) {
        // Stays 0 for a normal orientation, a missing tag, an unreadable file, or any orientation
        // value other than the three rotate cases, such as a mirrored one. Callers therefore read
        // 0 as "no rotation needed".
        int extra = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);

            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    extra = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    extra = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    extra = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return extra;
    }

    /**
     * 在exif信息中获取图片的旋转角度，并将图片旋转
     *
     * @param filepath 文件路径，file path
     * @param bmap     原图片，original bitmap
     * @return 返回一个新的图片，已经过旋转, a new bitmap processed by rotation
     */
    public static Bitmap rotateBitmapByExif(String filepath, Bitmap bmap) {
        if (bmap == null) {
            return null;
        }

        // Returns early on null, so a null path only matters when the bitmap is present.
        int extra = getExifRotation(filepath);
        Bitmap newb;
        if (extra != 0) {
            Matrix m = new Matrix();
            // A 400x300 bitmap with EXIF rotation 90 comes back as a filtered 300x400 copy from
            // createBitmap.
            m.postRotate(extra);
            newb = Bitmap.createBitmap(bmap, 0, 0,
                    bmap.getWidth(), bmap.getHeight(), m, true);

            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                newb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // With no rotation the input instance itself is returned, so the caller gets back the
            // same bitmap object.
            newb = bmap;
        }

        return newb;
    }

    /**
     * Returns null when no albums are cached or the first album has no list. Clearing only index 0
     * is enough, because groupByAlbum puts the same ImageInfo objects into every other album.
     */
    public static ArrayList<AlbumImages> resetAlbumSelection() {
        if (cachedAlbums == null || cachedAlbums.size() == 0 || cachedAlbums.get(0).imageList == null) {
            return null;
        }
        ArrayList<ImageInfo> list = cachedAlbums.get(0).imageList;
        for (ImageInfo imageInfo : list) {
            imageInfo.selected = false;
            imageInfo.already_import = false;
        }
        return cachedAlbums;
    }

    public static ArrayList<ImageInfo> loadAllImages(Context context) {
        // Queries the whole external images table with no selection, then sorts the filtered list
        // in place.
        ArrayList<ImageInfo> imageInfo = queryImages(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Collections.sort(imageInfo, new ImageInfo.ComparatorImageInfo());
        return imageInfo;
    }

    private static ArrayList<ImageInfo> queryImages(Context context, Uri uri) {
        ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        // The width and height columns are read only on API 16 and later. On older versions the
        // size comes only from EXIF.
        boolean needImageSize = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            needImageSize = true;
        }
        // Without a resolver the caller gets an empty list rather than null.
        if (context.getContentResolver() == null) return imageInfos;
        Cursor cursor = context.getContentResolver().query(
                uri, null, null, null, null);
        if (cursor != null) {

            try {
                // getColumnIndex returns -1 for an absent column, so each field read below is
                // guarded by ">= 0" and skipped when its column is missing.
                int idx_path = cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA);
                int idx_name = cursor.getColumnIndex(
                        MediaStore.Images.Media.DISPLAY_NAME);
                int idx_lat = cursor.getColumnIndex(
                        MediaStore.Images.Media.LATITUDE);
                int idx_lon = cursor.getColumnIndex(
                        MediaStore.Images.Media.LONGITUDE);
                int idx_rotation = cursor.getColumnIndex(
                        MediaStore.Images.Media.ORIENTATION);
                int idx_bucketname = cursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int idx_datetaken = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int idx_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                int idx_imagetype = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                int idx_height = 0;
                int idx_width = 0;
                if (needImageSize) {
                    idx_height = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                    idx_width = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                }
                ImageInfo imageInfo = null;
                int count = cursor.getCount();
                int countScaned = 0;
                int countScanRequested = 0;
                // Caps the rescan broadcasts sent during one query at 20, however many images lack
                // a size.
                int maxScanToAvoidLooping = 20;
                System.currentTimeMillis();
                // Stops after at most getCount rows, or earlier if the cursor runs out.
                while (countScaned < count && cursor.moveToNext()) {
                    countScaned++;
                    imageInfo = new ImageInfo();
                    if (idx_path >= 0)
                        imageInfo.path = cursor.getString(idx_path);
                    if (idx_name >= 0)
                        imageInfo.name = cursor.getString(idx_name);
                    if (idx_lat >= 0)
                        imageInfo.lat = cursor.getString(idx_lat);
                    if (idx_lon >= 0)
                        imageInfo.lon = cursor.getString(idx_lon);
                    if (idx_rotation >= 0)
                        imageInfo.orientation = cursor.getInt(idx_rotation);
                    if (idx_bucketname >= 0)
                        imageInfo.albumName = cursor.getString(idx_bucketname);
                    if (idx_imagetype >= 0)
                        imageInfo.type = ("" + cursor.getString(idx_imagetype)).replace("image/", "");
                    long dataTime = 0L;

                    // DATE_TAKEN is preferred, and DATE_MODIFIED is used only when the taken value
                    // is missing or not positive. If neither yields a positive value, takeTime
                    // stays unset and the image is dropped by the check near the end of the loop.
                    if (idx_datetaken >= 0) dataTime = cursor.getLong(idx_datetaken);
                    if (dataTime <= 0L && idx_modified >= 0)
                        dataTime = cursor.getLong(idx_modified);
                    if (dataTime > 0)
                        imageInfo.takeTime = DateUtils2.formatTimeWithPattern(dataTime, "yyyy-MM-dd HH:mm:ss");

                    Logger.logDebugTagged("PhotoGainer", " imageInfo" + (countScaned) + ":" + imageInfo);

                    //跳过不存在的文件和应用自身缓存目录中的图片
                    boolean isLocalFileExits = FileCacheManager.fileExists(imageInfo.path);
                    // Rows whose file is not on disk are skipped before any size or album work.
                    if (!isLocalFileExits) {
                        continue;
                    }
                    String imagePath = imageInfo.path.toLowerCase();
                    // The path comparison ignores case.
                    String cacheDir = FileCacheManager.getInstance(context).getCacheDir().toLowerCase();
                    if (imagePath.contains(cacheDir)) {
                        continue;
                    }
                    // A path is also skipped when replacing "loveyou" with "withme" in it produces
                    // a string that contains the cache directory path.
                    if (imagePath.replace("loveyou", "withme").contains(cacheDir)) {
                        continue;
                    }

                    if (needImageSize) {
                        if (idx_height >= 0)
                            imageInfo.height = cursor.getInt(idx_height);
                        if (idx_width >= 0)
                            imageInfo.width = cursor.getInt(idx_width);
                    }

                    //有的系统不返回图片宽高，这里获取图片原始尺寸/image size from file
                    if (imageInfo.height == 0 && imageInfo.width == 0) {
                        // An EXIF read failure leaves the size at 0 and the scan goes on with the
                        // next image.
                        try {
                            ExifInterface exif = new ExifInterface(imageInfo.path);
                            // TAG_IMAGE_LENGTH is the EXIF height, and 0 is the fallback when the
                            // tag is missing.
                            imageInfo.height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                            imageInfo.width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The broadcast only asks the system scanner to re-index the file and returns
                    // at once. This record keeps its 0x0 size; a corrected size can only appear on
                    // a later query.
                    if (isLocalFileExits && imageInfo.height == 0 && imageInfo.width == 0 &&
                            countScanRequested < maxScanToAvoidLooping) {
                        //文件存在但取不到尺寸时，请求系统重新扫描该文件
                        Intent imageScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(imageInfo.path));
                        imageScanIntent.setData(contentUri);
                        context.sendBroadcast(imageScanIntent);
                        countScanRequested++;
                    }

                    //有的系统不返回album名称，从路径里截取/image album from file
                    if (StringUtils.isEmptyOrNull(imageInfo.albumName)) {
                        // For "/sdcard/DCIM/Camera/a.jpg" the album name becomes "Camera".
                        File imgCacheFile = new File(imageInfo.path);
                        File imgCacheDir = imgCacheFile.getParentFile();
                        if (imgCacheDir != null) {
                            imageInfo.albumName = imgCacheDir.getName();
                        }
                    }

                    // Gives a fixed fallback name, so groupByAlbum never sees an empty or null
                    // album key.
                    if (StringUtils.isEmptyOrNull(imageInfo.albumName))
                        imageInfo.albumName = "其他";

                    //根据rotation处理宽高
                    if (imageInfo.orientation % 180 == 90) {
                        int temp = imageInfo.width;
                        imageInfo.width = imageInfo.height;
                        imageInfo.height = temp;
                    }

                    //文件存在，有拍照时间，且尺寸大于选定值，才添加到待选列表
                    if (isLocalFileExits && !StringUtils.isEmptyOrNull(imageInfo.takeTime)) {
                        if ((imageInfo.height >= 250 && imageInfo.width >= 250)
                                || (imageInfo.height == 0 && imageInfo.width == 0)) {
                            imageInfos.add(imageInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventAgent.reportException(e);
            } finally {
                // Closes the cursor on both the normal and the exception path.
                cursor.close();
            }
        }
        return imageInfos;
    }

    private static ArrayList<AlbumImages> groupByAlbum(ArrayList<ImageInfo> imageInfos) {
        // Each image goes into its album's list in input order. Album lists are created the first
        // time their name appears.
        if (imageInfos == null) return null;
        Map<String, ArrayList<ImageInfo>> tempMap = new HashMap<String, ArrayList<ImageInfo>>();
        for (int i = 0; i < imageInfos.size(); i++) {
            if (tempMap.get(imageInfos.get(i).albumName) == null) {
                tempMap.put(imageInfos.get(i).albumName, new ArrayList<ImageInfo>());
            }
            tempMap.get(imageInfos.get(i).albumName).add(imageInfos.get(i));
        }
        ArrayList<AlbumImages> result = new ArrayList<AlbumImages>();

        //所有图片作为首个相册添加进去
        AlbumImages allImageModel = new AlbumImages();
        // The first entry always holds the whole input list object itself, not a copy.
        allImageModel.albumName = "所有图片";
        allImageModel.imageList = imageInfos;
        result.add(allImageModel);
        // Albums after the first come out in HashMap iteration order, which is unspecified and may
        // differ between runs.
        for (Map.Entry<String, ArrayList<ImageInfo>> m : tempMap.entrySet()) {
            AlbumImages model = new AlbumImages();
            model.albumName = m.getKey();
            model.imageList = m.getValue();
            result.add(model);
        }
        return result;
    }

    public static ArrayList<DayImages> groupByDay(List<ImageInfo> imageInfos) {
        // Only consecutive images are merged into a group, so the input must already have images
        // from the same day next to each other. Days ordered D1, D1, D2, D1 give three groups. An
        // empty input gives an empty list.
        if (imageInfos == null) return null;
        ArrayList<DayImages> resultList = new ArrayList<DayImages>();
        int i = 0;
        while (i < imageInfos.size()) {
            DayImages pickedDay = new DayImages();
            // The first 10 characters of "yyyy-MM-dd HH:mm:ss" form the date part that later
            // images are matched against with startsWith.
            pickedDay.time = StringUtils.substringRange(imageInfos.get(i).takeTime, 0, 10);
            pickedDay.imageList = new ArrayList<ImageInfo>();
            // The do-while always adds the image that opened the group, so no group is ever empty.
            do {
                pickedDay.imageList.add(imageInfos.get(i));
                i++;
            } while (i < imageInfos.size() && imageInfos.get(i).takeTime.startsWith(pickedDay.time));

            resultList.add(pickedDay);
        }
        return resultList;
    }

    /**
     * 按ImageInfo的路径重新从系统图库查询其信息
     * re-query the ImageInfo from the media database by its path
     * @param context
     * @param imageInfo the query criteria is set according to its path
     */
    public static void refreshImageInfo(Context context, @NonNull ImageInfo imageInfo) {
        // Without a resolver the record is left unchanged.
        if (context.getContentResolver() == null) return;
        // Matches rows whose DATA column equals the record's current path. Only the first matching
        // row is read below; if no row matches, the record is not modified.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?",
                new String[]{imageInfo.path}, null);
        if (cursor != null) {
            //读取查询到的第一条记录
            try {
                boolean needImageSize = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    needImageSize = true;
                }
                int idx_path = cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA);
                int idx_name = cursor.getColumnIndex(
                        MediaStore.Images.Media.DISPLAY_NAME);
                int idx_lat = cursor.getColumnIndex(
                        MediaStore.Images.Media.LATITUDE);
                int idx_lon = cursor.getColumnIndex(
                        MediaStore.Images.Media.LONGITUDE);
                int idx_rotation = cursor.getColumnIndex(
                        MediaStore.Images.Media.ORIENTATION);
                int idx_bucketname = cursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int idx_datetaken = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int idx_modified = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                int idx_imagetype = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                int idx_height = 0;
                int idx_width = 0;
                if (needImageSize) {
                    idx_height = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                    idx_width = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                }

                // Fields are overwritten only when their column exists. Otherwise the values
                // already on the record are kept.
                if (cursor.moveToNext()) {
                    if (idx_path >= 0)
                        imageInfo.path = cursor.getString(idx_path);
                    if (idx_name >= 0)
                        imageInfo.name = cursor.getString(idx_name);
                    if (idx_lat >= 0)
                        imageInfo.lat = cursor.getString(idx_lat);
                    if (idx_lon >= 0)
                        imageInfo.lon = cursor.getString(idx_lon);
                    if (idx_rotation >= 0)
                        imageInfo.orientation = cursor.getInt(idx_rotation);
                    if (idx_bucketname >= 0)
                        imageInfo.albumName = cursor.getString(idx_bucketname);
                    if (idx_imagetype >= 0)
                        imageInfo.type = ("" + cursor.getString(idx_imagetype)).replace("image/", "");
                    long dataTime = 0L;
                    if (idx_datetaken >= 0) dataTime = cursor.getLong(idx_datetaken);
                    if (dataTime <= 0L && idx_modified >= 0)
                        dataTime = cursor.getLong(idx_modified);
                    if (dataTime > 0)
                        imageInfo.takeTime = DateUtils2.formatTimeWithPattern(dataTime, "yyyy-MM-dd HH:mm:ss");

                    if (needImageSize) {
                        if (idx_height >= 0)
                            imageInfo.height = cursor.getInt(idx_height);
                        if (idx_width >= 0)
                            imageInfo.width = cursor.getInt(idx_width);
                    }

                    //有的系统不返回图片宽高，这里获取图片原始尺寸
                    if (imageInfo.height == 0 && imageInfo.width == 0) {
                        // Unlike in queryImages, an IOException here goes to the outer catch. That
                        // skips the remaining steps for this record, namely the side swap and the
                        // album-name fill.
                        ExifInterface exif = new ExifInterface(imageInfo.path);
                        imageInfo.height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                        imageInfo.width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    }

                    //根据rotation处理宽高
                    if (imageInfo.orientation % 180 == 90) {
                        int temp = imageInfo.width;
                        imageInfo.width = imageInfo.height;
                        imageInfo.height = temp;
                    }

                    //有的系统不返回album名称，从路径里截取
                    if (StringUtils.isEmptyOrNull(imageInfo.albumName)) {
                        File imgCacheFile = new File(imageInfo.path);
                        File imgCacheDir = imgCacheFile.getParentFile();
                        // Fills the album name from the parent directory, the same way queryImages
                        // does.
                        imageInfo.albumName = imgCacheDir.getName();
                    }

                    if (StringUtils.isEmptyOrNull(imageInfo.albumName))
                        imageInfo.albumName = "其他";
                }
            } catch (Exception e) {
                // On failure, the fields assigned before the exception remain on the record, and
                // the exception is reported.
                e.printStackTrace();
                EventAgent.reportException(e);
            } finally {
                cursor.close();
            }
        }
    }


    public static ArrayList<AlbumImages> loadAlbums(Context context) {
        // Rescans and regroups the whole image table on every call, replacing the shared cache.
        cachedAlbums = groupByAlbum(loadAllImages(context));
        return cachedAlbums;
    }

}
