/*
 * Checks CacheUtils's size text and its clearing of the FileCacheManager folder, which returns the
 * freed size as text.
 */
package com.norvilia.loveyou.utils;

import android.content.Context;

import com.norvilia.loveyou.module.app.services.FileCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings screen's cache size and cache clear. */
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    @Test
    public void sizeIsShownInUnitsAndClearDeletesFilesKeepingFolders() throws Exception {
        // Below 1024 bytes the size shows as empty text; 1572864 bytes is 1.5 x 1024 x 1024, shown
        // with two decimals as 1.50MB.
        assertEquals("", CacheUtils.formatFileSize(1023));
        assertEquals("1.50MB", CacheUtils.formatFileSize(1572864));

        Context context = RuntimeEnvironment.getApplication();
        // The cache manager is one per run: files earlier tests left in its folder go first.
        CacheUtils.clearCache(context);
        File folder = new File(FileCacheManager.getInstance(context).getCacheDir(), "t");
        folder.mkdirs();
        File file = new File(folder, "a.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[3 * 1024]);
        }
        // The returned text is the size removed: 3 x 1024 bytes shows as 3.00KB. The file goes but
        // folder t stays, and the remaining size is empty again.
        assertEquals("3.00KB", CacheUtils.clearCache(context));
        assertFalse(file.exists());
        assertTrue(folder.exists());
        assertEquals("", CacheUtils.getCacheSize(context));
    }
}
