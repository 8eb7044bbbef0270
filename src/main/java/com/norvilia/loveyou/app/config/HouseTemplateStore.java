/*
 * Keeps one lazily made instance over the "house_templates" preferences file. getTemplates returns
 * the stored JSON text, or an empty string when nothing has been saved, and setTemplates
 * overwrites it.
 */
package com.norvilia.loveyou.app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last picture-template list (JSON) that the server sent.
 */
public class HouseTemplateStore {

    private static HouseTemplateStore instance;
    private final SharedPreferences prefs;

    private HouseTemplateStore(Context context) {
        // Uses the application context, so the long-lived instance does not hold on to a passed-in
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences("house_templates", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances; the context passed
     * on later calls is ignored.
     */
    public static synchronized HouseTemplateStore getInstance(Context context) {
        if (instance == null) {
            instance = new HouseTemplateStore(context);
        }
        return instance;
    }

    public String getTemplates() {
        return prefs.getString("templates", "");
    }

    public void setTemplates(String templates) {
        prefs.edit().putString("templates", templates).apply();
    }
}
