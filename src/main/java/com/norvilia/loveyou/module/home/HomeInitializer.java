/*
 * Static startup steps for the home screen: initSession starts the IM login for the current user
 * ID, uploads the installation record and sends any pending messages, while initHomeFeatures
 * registers the message providers before it initializes IM with the given context.
 */
package com.norvilia.loveyou.module.home;

import android.content.Context;

import com.dalriria.leankit.core.LeanIM;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.module.app.services.LeanCloudManager;
import com.norvilia.loveyou.module.im.core.IMBootstrap;
import com.norvilia.loveyou.module.im.core.PendingMessageSender;

public class HomeInitializer {

    public static void initSession(Context activity) {
        LeanIM.getInstance().initAndLogin(activity, UserSession.getUserId());
        LeanCloudManager.getInstance().uploadInstallation();
        PendingMessageSender.sendPendingMessages();
    }

    public static void initHomeFeatures(Context activity) {
        IMBootstrap.registerMessageProviders();
        IMBootstrap.initIM(activity);
    }
}
