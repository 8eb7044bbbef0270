package com.norvilia.loveyou.module.apkupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.loveyou.module.app.services.FileCacheManager;

import java.io.File;

/**
 * Where a downloaded update is kept: "apk/<app name>_<version>.apk" in the app's file cache.
 */
public class ApkFileHelper {

    /**
     * The path for the given version, or "" when the folder can't be made.
     */
    public static String getSavePath(String version) {
        File dir = new File(FileCacheManager.getInstance(AppConfig.appContext).getCacheDir(), "apk");
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return new File(dir, AppConfig.getAppName() + "_" + version + ".apk").getPath();
    }

    /**
     * Tells the media scanner about the file, so it shows in file browsers.
     */
    public static void scanFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
