/*
 * Sets up the AVOS cloud SDK's instant messaging, push and analytics for the application, and
 * reports this device's installation id to the app's backend. init stores the application context,
 * registers the app keys, installs a client event handler and the app's receivers, and ends with
 * initAnalytics, which reads the installation id and saves the installation. uploadInstallation
 * does not depend on init having cached the id, because it fetches the id itself when it is
 * missing.
 */
package com.norvilia.loveyou.module.app.services;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.dalriria.config.Logger;
import com.dalriria.leankit.core.LeanIM;
import com.dalriria.leankit.receiver.CustomClientEventHandler;
import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.http.EmptyResponseCallback;
import com.norvilia.loveyou.http.HTTP_REQUEST;
import com.norvilia.loveyou.http.Params;
import com.norvilia.loveyou.module.welcome.SplashActivity;
import com.norvilia.loveyou.receiver.helper.ReceiverHelper;
import com.norvilia.loveyou.utils.StringUtils;

public class LeanCloudManager {
    private static LeanCloudManager instance;
    public static String TAG = "LeanCloudManager";
    private Context appContext;
    private String installationId;

    /**
     * Lazy double-checked creation. The constructor does nothing, so all setup waits for init.
     */
    public static LeanCloudManager getInstance() {
        if (instance == null) {
            synchronized (LeanCloudManager.class) {
                if (instance == null) {
                    instance = new LeanCloudManager();
                }
            }
        }
        return instance;
    }

    private LeanCloudManager() {
    }

    /**
     * Called last in init because updateOnlineConfig reads appContext, which init assigns first.
     * Opening a push notification leads to SplashActivity by default.
     */
    private void initAnalytics(Application application) {
        AVAnalytics.enableCrashReport(application, true);

        installationId = AVInstallation.getCurrentInstallation().getInstallationId();
        PushService.setDefaultPushCallback(application, SplashActivity.class);
        // Once the first background save finishes, whatever its outcome, a second background save
        // of the same installation starts.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                AVInstallation.getCurrentInstallation().saveInBackground();
            }
        });
        AVAnalytics.updateOnlineConfig(appContext);
    }


    public void init(final Application application) {
        appContext = application.getApplicationContext();
        LeanIM.registerApp(application, ApiConfig.LeanAppID.toString(), ApiConfig.LeanAppKey.toString());
        AVIMClient.setClientEventHandler(new CustomClientEventHandler() {
            @Override
            public void loginAtOther(AVIMClient client) {
                // When the IM session is taken over by a login elsewhere and a user id is stored,
                // the INDEX request is sent and its response is ignored.
                if (!StringUtils.isEmptyOrNull(UserSession.getUserId())) {
                    HTTP_REQUEST.INDEX.execute(new Params(), new EmptyResponseCallback());
                }
            }

            @Override
            public void loseClient(AVIMClient lostClient, int i) {
                Log.i("LeanIM", "loseClient:" + i);
            }

            @Override
            public void onConnectionPaused(AVIMClient avimClient) {
                Log.i("LeanIM", "onConnectionPaused:");
            }

            @Override
            public void onConnectionResume(AVIMClient client) {
                super.onConnectionResume(client);
                Log.i("LeanIM", "onConnectionResume:");
            }

        });
        ReceiverHelper.register(application);
        initAnalytics(application);
    }

    /**
     * Returns silently when no installation id is available yet. Otherwise it posts the user id,
     * the installation id as notification_token and device_type android, and ignores the response.
     */
    public void uploadInstallation() {
        if (StringUtils.isEmptyOrNull(installationId)) {
            installationId = AVInstallation.getCurrentInstallation().getInstallationId();
            if (StringUtils.isEmptyOrNull(installationId)) {
                return;
            }
        }
        Params params = new Params();
        params.put("uid", UserSession.getUserId());
        params.put("notification_token", installationId);
        params.put("device_type", "android");
        Logger.logDebugTagged("LeanCloudManager","InstallationId:"+installationId+",userId:"+UserSession.getUserId());
        HTTP_REQUEST.DEVICE_INSTALL.execute(params, new EmptyResponseCallback());
    }
}
