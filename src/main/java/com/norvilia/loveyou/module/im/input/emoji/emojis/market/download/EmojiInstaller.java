/*
 * Unpacks a zip into a folder. The folder is wiped and recreated, and each entry is written
 * beneath it. Any IOException, including an entry that would land outside the folder, deletes the
 * folder and returns false. True means every entry was written.
 */
package com.norvilia.loveyou.module.im.input.emoji.emojis.market.download;

import com.norvilia.loveyou.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded pack zip into its install folder. A failed unpack leaves no folder, so the
 * pack does not count as installed.
 */
public class EmojiInstaller {

    public static boolean install(String zipPath, String dir) {
        File target = new File(dir);
        // Wiped first so files from an earlier install do not survive a reinstall.
        FileUtils.delete(target);
        target.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buf = new byte[8192];
            String root = target.getCanonicalPath();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                String path = file.getCanonicalPath();
                // Canonical paths resolve "..", so with root /x/install/p the entry "../q/a.png"
                // becomes /x/install/q/a.png and fails. The added separator also rejects a sibling
                // such as /x/install/p2.
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("Zip entry outside install folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Zips may omit directory entries, so each file's parent folders are made before
                // writing.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            // Removing the partial folder means no data.json is left behind, so the pack stays
            // uninstalled.
            FileUtils.delete(target);
            return false;
        }
    }
}
