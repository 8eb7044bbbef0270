/*
 * Collects string attributes in a map and sends them with the event id through
 * MobclickAgent.onEvent, using AppConfig.appContext.
 */
package com.norvilia.loveyou.app.analytics;

import com.norvilia.loveyou.app.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event with attributes: create(id).put(key, value)...report().
 */
public class EventBuilder {

    private final String eventId;
    private final Map<String, String> attributes = new HashMap<>();

    private EventBuilder(String eventId) {
        this.eventId = eventId;
    }

    public static EventBuilder create(String eventId) {
        return new EventBuilder(eventId);
    }

    public EventBuilder put(String key, String value) {
        // Putting the same key twice keeps the last value.
        attributes.put(key, value);
        return this;
    }

    /**
     * The builder is not emptied after sending, so a second report() sends the same event with the
     * same attributes again.
     */
    public void report() {
        MobclickAgent.onEvent(AppConfig.appContext, eventId, attributes);
    }
}
