package com.norvilia.loveyou.module.im.input.emoji.emojis.market.download;

import com.norvilia.loveyou.app.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where a pack lives on disk: the downloaded zip and the folder it is unpacked into (data.json
 * plus the images). The state is read from those files.
 */
public class EmojiDownloadState {

    private static String baseDir() {
        return new File(AppConfig.appContext.getFilesDir(), "emoji").getAbsolutePath();
    }

    public static String getFilePath(String pkg) {
        File dir = new File(baseDir(), "zip");
        dir.mkdirs();
        return new File(dir, pkg + ".zip").getAbsolutePath();
    }

    public static String getInstallDir(String pkg) {
        return new File(new File(baseDir(), "install"), pkg).getAbsolutePath();
    }

    public static String getPackagePath(String id) {
        return getFilePath(id);
    }

    public static String getInstallPath(String id) {
        return getInstallDir(id);
    }

    public static String getJsonPath(String pck) {
        return new File(getInstallDir(pck), "data.json").getAbsolutePath();
    }

    public static boolean isInstalled(String id) {
        return new File(getJsonPath(id)).isFile();
    }

    /** Ids of the installed packs, in name order. */
    public static List<String> getInstalledPacks() {
        List<String> packs = new ArrayList<>();
        String[] names = new File(baseDir(), "install").list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (isInstalled(name)) packs.add(name);
            }
        }
        return packs;
    }

    public static boolean isDownloaded(String id) {
        return new File(getFilePath(id)).isFile();
    }
}
