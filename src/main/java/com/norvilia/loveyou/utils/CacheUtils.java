/*
 * Measures and empties the directory given by FileCacheManager.getCacheDir, and formats byte
 * counts as short size strings. getCacheSize sums the file lengths under that directory
 * recursively and formats the total. clearCache measures the directory, deletes its contents,
 * measures it again and formats the difference as the amount freed.
 */
package com.norvilia.loveyou.utils;

import android.content.Context;

import com.norvilia.loveyou.module.app.services.FileCacheManager;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    /**
     * Divides by 1024 per unit and stops at the first unit below 1, rounding half-up to two
     * places. For example, 1536 bytes gives kb 1.5 with mb under 1, so the result is "1.50KB".
     * Anything under 1024 bytes returns an empty string.
     */
    public static String formatFileSize(double fileSize) {
        double kb = fileSize/1024;
        if (kb<1){
           return "";
        }
        double mb = kb/1024;
        if(mb<1){
            BigDecimal bd = new BigDecimal(Double.toString(kb));
            bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
            return bd.toPlainString()+"KB";

        }
        double gb = mb/1024;
        if(gb<1){
            BigDecimal bd = new BigDecimal(Double.toString(mb));
            bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
            return bd.toPlainString()+"MB";

        }
        double tb = gb/1024;
        if(tb<1){
            BigDecimal bd = new BigDecimal(Double.toString(gb));
            bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
            return bd.toPlainString()+"GB";
        }else{
            BigDecimal bd  = new BigDecimal(tb);
            bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
            return bd.toPlainString()+"TB";
        }
    }
    public static String getCacheSize(Context context){
        FileCacheManager manager = FileCacheManager.getInstance(context);
        File cache = new File(manager.getCacheDir());
        return formatFileSize(getFolderSize(cache));

    }
    /**
     * Only files are removed. Directories, including the root, are walked but not deleted, so the
     * folder tree stays in place.
     */
    private static void deleteRecursively(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                for (String child : file.list()) {
                    deleteRecursively(new File(file, child));
                }
            }else{
                file.delete();
            }
        }
    }
    //取得文件夹大小
    private  static long getFolderSize(File file){
        // A plain file returns its own length. For a directory, any exception, such as a
        // NullPointerException when listFiles returns null, is printed and the sum counted so far
        // is returned.
        long size = 0;
        try {
            if(file.isFile()) {
                return file.length();
            }
            File[] fileList = file.listFiles();
            for(File aFileList : fileList) {
                //如果下面还有文件
                if (aFileList.isDirectory()) {
                    size = size + getFolderSize(aFileList);
                } else {
                    size = size + aFileList.length();
                }
            }}catch (Exception e){
            e.printStackTrace();
        }
        return size;
    }
    public static String clearCache(Context context){
        FileCacheManager manager = FileCacheManager.getInstance(context);
        File cache = new File(manager.getCacheDir());
        long oldCacheSize = getFolderSize(cache);
        deleteRecursively(cache);

        // Measuring again after deletion keeps anything left behind out of the freed amount. For
        // example, 5 MB before and 1 MB after returns "4.00MB".
        long lastCacheSize = getFolderSize(cache);
        return formatFileSize(oldCacheSize-lastCacheSize);

    }
}
