/*
 * Sends a bare event id or a throwable to MobclickAgent with AppConfig.appContext, so
 * AppConfig.init must have run before either call.
 */
package com.norvilia.loveyou.app.analytics;

import com.norvilia.loveyou.app.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics facade over the analytics service.
 */
public class EventAgent {

    public static void logEvent(String eventId) {
        MobclickAgent.onEvent(AppConfig.appContext, eventId);
    }

    public static void reportException(Throwable throwable) {
        MobclickAgent.reportError(AppConfig.appContext, throwable);
    }
}
