/*
 * Boots the app process. On creation it publishes itself as a static singleton and registers an
 * activity tracker for lifecycle callbacks. It then initialises screen, toast, image-loading,
 * request, storage and messaging helpers, schedules alarms and sets up home features. The two
 * finish methods walk that tracker, so they only see activities started after onCreate registered
 * it. A stored user id decides whether a session is restored at startup.
 */
package com.norvilia.loveyou;

import android.app.Activity;

import com.norvilia.loveyou.app.ActivityTracker;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseApplication;
import com.norvilia.loveyou.module.app.imageloader.ImageLoaderUtils;
import com.norvilia.loveyou.module.app.services.LeanCloudManager;
import com.norvilia.loveyou.module.app.services.QiNiuManager;
import com.norvilia.loveyou.module.home.HomeInitializer;
import com.norvilia.loveyou.module.upload.controller2.UploadController;
import com.norvilia.loveyou.request.RequestManager;
import com.norvilia.loveyou.utils.AlarmScheduler;
import com.norvilia.loveyou.utils.NetworkUtils;
import com.norvilia.loveyou.utils.ScreenUtils;
import com.norvilia.loveyou.utils.StringUtils;
import com.norvilia.loveyou.utils.ToastUtils;

import java.util.List;

public class LoveApplication extends BaseApplication {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static LoveApplication instance;
    /*保存已启动的 Activity*/
    private ActivityTracker activityStack;

    public static LoveApplication getInstance() {
        return instance;
    }

    public static void setInstance(LoveApplication loveKit) {
        LoveApplication.instance = loveKit;
    }

    /**
     * Finishes every tracked activity except exclude, compared by identity. The tracker is not
     * reset, because the excluded activity stays alive.
     */
    public void finishOtherActivities(Activity exclude) {
        List<Activity> activitys = activityStack.getActivities();
        for (int i = 0; i < activitys.size(); i++) {
            if (exclude != activitys.get(i)) {
                activitys.get(i).finish();
            }
        }
    }

    /**
     * Finishes every tracked activity, then resets the tracker so it holds no finished activities.
     */
    public void finishAllActivities() {
        List<Activity> activitys = activityStack.getActivities();
        for (int i = 0; i < activitys.size(); i++) {
            activitys.get(i).finish();
        }
        activityStack.reset();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any other setup, so getInstance returns this instance from here on.
        setInstance(this);
        activityStack = new ActivityTracker();

        // Registered before the helpers start, so activities opened from now on are tracked for
        // the finish methods.
        registerActivityLifecycleCallbacks(activityStack);

        ScreenUtils.init(this);
        ToastUtils.init(this);
        ImageLoaderUtils.initLoader(this);
        RequestManager.init(this);
        QiNiuManager.init(this);
        LeanCloudManager.getInstance().init(this);
        AlarmScheduler.schedule(this);

        // Auto-upload is decided once from the network type at startup, for example enabled when
        // the device is on Wi-Fi.
        UploadController.setAutoUpload(NetworkUtils.isWifi(this));

        HomeInitializer.initHomeFeatures(this);

        // The session is restored only when a non-empty user id is already stored.
        if (!StringUtils.isEmptyOrNull(UserSession.getUserId())) {
            HomeInitializer.initSession(this);
        }
    }
}
