/*
 * Robolectric tests that enter the app from outside its own screens: a QR photo handed to the scan
 * screen, custom-scheme links, a push broadcast, the daily alarm and a connectivity broadcast.
 * Each test triggers the entry point and then polls with waitUntil while the main looper runs. It
 * reads the result from started activities, posted notifications, the clipboard, the alarm manager
 * or UploadController. Native graphics mode gives the QR bitmap real pixels to encode and
 * compress.
 */
package com.norvilia.loveyou.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.module.common.PushDispatchActivity;
import com.norvilia.loveyou.module.common.SchemeDispatchActivity;
import com.norvilia.loveyou.module.group.FriendAddStep1Activity;
import com.norvilia.loveyou.module.home.HomePageActivity;
import com.norvilia.loveyou.module.qrcode.QrCodeUtils;
import com.norvilia.loveyou.module.qrcode.scan.ScanActivity;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.receiver.helper.ReceiverHelper;
import com.norvilia.loveyou.utils.AlarmScheduler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs that start from the host or another screen: QR scan, link, push, alarm and network change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostJobsTest extends SettingsTestBase {

    /**
     * Newest posted notification, or null while none exists, so it can be polled inside waitUntil.
     */
    private Notification lastNotification() {
        Notification[] all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
        return all.length == 0 ? null : all[all.length - 1];
    }

    /**
     * Gives an empty string for a null notification, so polling can call contains before anything
     * is posted; a missing extra becomes the text "null" through String.valueOf.
     */
    private static String text(Notification n, String key) {
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void scannedPhotoOfAFriendsCodeOpensFriendAdd() throws Exception {
        UserInfo friend = register("13900000018", "secret18");
        // register saves each session, so the scanner, registered second, is the one logged in and
        // scans another user's code.
        register("13900000008", "secret8");
        // The code holds the friend's idCode as uniqueCode at 300 px; it is saved as PNG in the
        // cache dir so it can be picked as a file.
        Bitmap qr = QrCodeUtils.createQrCodeBitmap(ApiConfig.QrCode + "?uniqueCode=" + friend.idCode, 300, null, Color.BLACK);
        File photo = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The pick reaches the scan fragment as an activity result with request code 19 and the
        // file URI as its data.
        scan.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .onActivityResult(19, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent[] add = {null};
        waitUntil("friend page opened", () -> (add[0] = started(FriendAddStep1Activity.class)) != null);
        // The friend decoded from the image, not the scanner, must be the one to add.
        assertEquals(friend.getUid(), add[0].getStringExtra("uid"));
    }

    @Test
    public void linksCopyTextAndOpenTheInvite() throws Exception {
        register("13900000011", "secret11");
        // No wait follows, so the clipboard must be filled by the end of setup.
        Robolectric.buildActivity(SchemeDispatchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("haoyunicm://copy/ABC123"))).setup();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Robolectric.buildActivity(SchemeDispatchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("haoyunicm://wakeupApp?invite_code=K7&group_id=5"))).setup();
        // Read without polling, so home must already be started when setup returns; group_id
        // arrives renamed to invite_group_id.
        Intent home = started(HomePageActivity.class);
        assertEquals("K7", home.getStringExtra("invite_code"));
        assertEquals("5", home.getStringExtra("invite_group_id"));
    }

    @Test
    public void pushShowsNotificationThatDispatchesByType() throws Exception {
        register("13900000012", "secret12");
        Intent push = new Intent("com.norvilia.loveyou.action.PUSH").setPackage(app.getPackageName())
                .putExtra("com.avos.avoscloud.Data", new JSONObject().put("alert", "邀请你加入空间").put("msgType", 3).put("groupId", 12).toString());
        app.sendBroadcast(push);
        waitUntil("notified", () -> lastNotification() != null);
        // The notification's content intent must carry msgType as the int extra type.
        Intent open = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(3, open.getIntExtra("type", -1));

        // That same intent, played into PushDispatchActivity, must open home with invite set.
        Robolectric.buildActivity(PushDispatchActivity.class, open).setup();
        Intent[] home = {null};
        waitUntil("home opened", () -> (home[0] = started(HomePageActivity.class)) != null);
        assertTrue(home[0].getBooleanExtra("invite", false));
    }

    @Test
    public void dailyAlarmRemindsAndRearms() throws Exception {
        AlarmScheduler.schedule(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        // Cancelling first empties the schedule, so the final non-null check passes only if
        // handling the alarm schedules a new one.
        alarms.cancel(alarm);
        alarm.send();
        waitUntil("reminded", () -> text(lastNotification(), Notification.EXTRA_TEXT).contains("写心情"));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void networkChangeSwitchesAutoUpload() throws Exception {
        ReceiverHelper.register(app);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast must make
        // UploadController.isBlocked(1) true.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("uploads held", () -> UploadController.isBlocked(1));
    }
}
