/*
 * Starts ApkUpdateService with a version and a URL and follows its notifications until one shows
 * the install text or the network-error text. A served file must end in the install text and leave
 * a non-empty file at the save path for that version; a missing file must end in the network-error
 * text. A second test restarts the service with a null intent and expects it to stop itself.
 */
package com.norvilia.loveyou.module.apkupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norvilia.loveyou.app.config.AppConfig;
import com.norvilia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** An update is downloaded from the server with a progress notification that ends in "install". */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateServiceTest {

    private static String lastText(Context context) {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Reads the text of the most recently posted notification, or an empty string if none
        // exists yet.
        return all.isEmpty() ? "" : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String download(String url, String version) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.init(RuntimeEnvironment.getApplication());
        Intent start = new Intent(context, ApkUpdateService.class).putExtra("DOWN_VERSION", version).putExtra("DOWN_URL", url);
        // The version and the URL go in as DOWN_VERSION and DOWN_URL extras, and the command is
        // started with start id 1.
        Robolectric.buildService(ApkUpdateService.class, start).create().startCommand(0, 1);
        // Polls for up to 10 seconds, sleeping 5 ms between rounds and idling the main looper each
        // round so posted updates run; it stops on either final text.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (lastText(context).equals("点击安装更新") || lastText(context).equals("请检查网络")) break;
        }
        // After a timeout the last text seen is returned anyway, so the caller's assertEquals
        // reports what the service last showed.
        return lastText(context);
    }

    @Test
    public void updateIsDownloadedThenOffered() throws Exception {
        StubServer server = new StubServer().start(0);
        try {
            assertEquals("点击安装更新", download(server.getBaseUrl() + "/file/pack_1.zip", "9.9"));
            // The download for version 9.9 must have left a non-empty file at that version's save
            // path.
            assertTrue(new File(ApkFileHelper.getSavePath("9.9")).length() > 0);
            // A separate version keeps this failed download away from the 9.9 file; the last
            // notification posted must be the network-error text.
            assertEquals("请检查网络", download(server.getBaseUrl() + "/file/no_such.apk", "9.8"));
        } finally {
            server.stop();
        }
    }

    // The system restarts the sticky service without an intent; it stops instead of crashing.
    @Test
    public void restartWithoutIntentStops() {
        ApkUpdateService service = Robolectric.buildService(ApkUpdateService.class).create().get();
        // A null intent with start id 2 is what this test sends to mimic the system restarting the
        // service; it must stop itself without throwing.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
