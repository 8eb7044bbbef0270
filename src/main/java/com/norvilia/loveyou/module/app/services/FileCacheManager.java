/*
 * Keeps the app's on-disk folder layout and writes bitmaps into it as JPEG files. The singleton
 * picks its root once, at construction: a folder named after the app on mounted external storage,
 * or else the context's internal cache directory, with a fileCache folder beneath it. Each folder
 * getter creates its subfolder when it is missing, either under the root (Photos, Snapshot,
 * camera) or under fileCache (Audios, Videos, imageLoader, recorder, temp). The save methods
 * flatten a source name with toFileName and lower the JPEG quality to meet a size limit in
 * kilobytes.
 */
package com.norvilia.loveyou.module.app.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.utils.ImageUtils;
import com.norvilia.loveyou.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 管理本地缓存
 */
public class FileCacheManager {
    /**
     * Both paths are set only by the constructor. rootDir holds the Photos, Snapshot and camera
     * folders, and cacheDir holds the rest.
     */
    private String cacheDir = null;
    private String rootDir = null;
    private static volatile FileCacheManager instance;

    private FileCacheManager(Context context){
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File rootDirectory = new File(android.os.Environment.getExternalStorageDirectory(), AppConfig.getAppName());
            if (!rootDirectory.exists()) {
                rootDirectory.mkdirs();
            }
            this.rootDir = rootDirectory.getPath();
            File cacheDirectory = new File(rootDir, "fileCache");
            if(!cacheDirectory.exists()){
                cacheDirectory.mkdirs();
            }
            this.cacheDir = cacheDirectory.getPath();
        }else{
            this.rootDir = context.getCacheDir().getPath();
            File cacheDirectory = new File(this.rootDir,"fileCache");
            if(!cacheDirectory.exists()){
                cacheDirectory.mkdirs();
            }
            this.cacheDir = cacheDirectory.getPath();
        }
    }

    /**
     * Double-checked creation on the volatile field. The context matters only on the first call,
     * because later calls return the existing instance.
     */
    public static FileCacheManager getInstance(Context context){
        if(instance == null){
            synchronized (FileCacheManager.class){
                if(instance == null){
                    instance = new FileCacheManager(context);
                }
            }
        }
        return instance;
    }
    /**
     * Starting from the given quality, lowers it by 20 while it is above 30 and the output is over
     * maxSize KB. From 90 the steps are 90, 70, 50 and 30, so the file can still exceed the limit.
     * A write failure becomes a RuntimeException, which saveBitmap's catch turns into a null
     * result.
     */
    private void compressToFile(Bitmap bitmap,File file,int maxSize,int quality){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while ( quality > 30 && (out.toByteArray().length / 1024) > maxSize)
        {
            out.reset();
            quality -= 20;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        BufferedOutputStream bufOut = null;
        try {
            bufOut = new BufferedOutputStream(new FileOutputStream(file));
            bufOut.write(out.toByteArray());
            bufOut.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (bufOut != null) {
                try {
                    bufOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports the byte count that FileInputStream.available() gives for a freshly opened stream.
     * It returns 0 for an empty or null path, a missing file, or any exception.
     */
    public static long getFileSize(String path){
        long file_size = 0;
        try {
            if(!StringUtils.isEmptyOrNull(path)){
                File f = new File(path);
                if (f.exists()) {
                    FileInputStream fis = new FileInputStream(path);
                    long available = fis.available();
                    fis.close();
                    file_size = available;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file_size;
    }

    /**
     * An existing but zero-length file counts as absent.
     */
    public static boolean fileExists(String path){
        return getFileSize(path) > 0;
    }

    public String getCacheDir(){
        return this.cacheDir;
    }

    /**
     * Flattens a path or URL into one name by dropping every slash and dot and adding .jpg, so
     * /sdcard/a/b.png becomes sdcardabpng.jpg; null maps to No.jpg.
     */
    public String toFileName(String fileUrl) {
        return fileUrl == null ? "No.jpg" : fileUrl.replace("/", "").replace(".", "") + ".jpg";
    }

    /**
     * Returns an empty string for a null bitmap, and the existing path untouched when overwrite is
     * false and the file already exists. Otherwise it returns the written path on success and null
     * if writing fails.
     */
    public String saveBitmap(String filePath,Bitmap bitmap,int maxSize,boolean overwrite){
        if(bitmap==null){
            return "";
        }
        File saveImageFile = new File(filePath);
        if(overwrite){ //如果需要覆盖,先确定文件夹存在,文件存在也会覆盖
            if(!saveImageFile.exists()){ //文件不存在,先创建文件夹
                File fileDirs = saveImageFile.getParentFile();
                // Parent folders are made first so that createNewFile can succeed; a failure there
                // is only logged, and the write below still runs.
                fileDirs.mkdirs();

                try {
                    saveImageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if(saveImageFile.exists()){
            return saveImageFile.getPath();
        }

        try {
            // With maxSize 0, as saveBitmapToDir passes, any path through compressToFile keeps
            // lowering the quality until it is 30 or below, because any output of 1 KB or more
            // exceeds 0.
            int q = ImageUtils.getJpegQuality(bitmap,maxSize*1024);
            if(q == 100){
                BufferedOutputStream bufOut = new BufferedOutputStream(new FileOutputStream(saveImageFile));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufOut);
                    bufOut.flush();
                } finally {
                    bufOut.close();
                }
            }else{
                compressToFile(bitmap, saveImageFile, maxSize, q);
            }
            return saveImageFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String saveBitmapToDir(String dirPath,String fileName,Bitmap bitmap){
        return saveBitmapToDirWithQuality(dirPath,fileName,bitmap,0);
    }

    /**
     * Never overwrites: a second save under the same flattened name returns the first file's path
     * without writing.
     */
    public String saveBitmapToDirWithQuality(String dirPath,String fileName,Bitmap bitmap,int maxSize){
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String filePath = dirPath + File.separatorChar + toFileName(fileName);
        return saveBitmap(filePath, bitmap, maxSize, false);
    }

    public String getPhotosDir() {
        File dir = new File(rootDir, "Photos");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public String getTempPath(String fileName){
        return getTempDir()+"/"+toFileName(fileName);
    }

    public String getSnapshotDir() {
        File dir = new File(rootDir, "Snapshot");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Returns false for a null path, a missing file or a failed delete.
     */
    public boolean deleteFile(String filePath){
        if(filePath!=null){
            File file = new File(filePath);
            if(file.exists()){
                return file.delete();
            }
        }
        return false;
    }

    /**
     * Only builds the URI for a new timestamped file in the root's camera folder; the file itself
     * is not created here.
     */
    public Uri newCameraUri(){
        File imagePath = new File(this.rootDir, "camera");
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        File newFile = new File(imagePath, "IMG_" + System.currentTimeMillis() + ".jpg");
        return Uri.fromFile(newFile);
    }

    public String getAudiosDir(){
        File floder = new File(this.cacheDir, "Audios");
        if (!floder.exists()) {
            floder.mkdirs();
        }
        return floder.getPath();
    }

    public String getVideosDir(){
        File floder = new File(this.cacheDir, "Videos");
        if (!floder.exists()) {
            floder.mkdirs();
        }
        return floder.getPath();
    }

    public File getImageLoaderDir(){
        File floder = new File(this.cacheDir, "imageLoader");
        if (!floder.exists()) {
            floder.mkdirs();
        }
        return floder;
    }

    public String getRecorderDir(){
        File floder = new File(this.cacheDir, "recorder");
        if (!floder.exists()) {
            floder.mkdirs();
        }
        return floder.getPath();
    }

    public String getTempDir(){
        File floder = new File(this.cacheDir, "temp");
        if (!floder.exists()) {
            floder.mkdirs();
        }
        return floder.getPath();
    }
}
