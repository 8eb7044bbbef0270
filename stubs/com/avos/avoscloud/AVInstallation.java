// Stand-in for the LeanCloud SDK's installation (com.avos.avoscloud.AVInstallation), which no
// registry serves: a device id made once and kept in the app's preferences; saving reaches no
// server and reports success.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {
    private static AVInstallation current;
    private String installationId;

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public synchronized String getInstallationId() {
        if (installationId == null) {
            Context context = AVOSCloud.applicationContext;
            SharedPreferences prefs = context == null ? null
                    : context.getSharedPreferences("avos_installation", Context.MODE_PRIVATE);
            installationId = prefs == null ? null : prefs.getString("installationId", null);
            if (installationId == null) {
                installationId = UUID.randomUUID().toString().replace("-", "");
                if (prefs != null) {
                    prefs.edit().putString("installationId", installationId).apply();
                }
            }
        }
        return installationId;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        getInstallationId();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null);
                }
            });
        }
    }
}
