/*
 * Stand-in for the UMeng feedback service, which is not rebuilt here: the user's replies are kept
 * on the device, in the order they were sent, and nothing answers them.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {

    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
    }

    public void addUserReply(String text) {
        JSONArray replies = read();
        replies.put(text);
        prefs.edit().putString("replies", replies.toString()).apply();
    }

    public List<String> getReplies() {
        JSONArray replies = read();
        List<String> list = new ArrayList<>();
        for (int i = 0; i < replies.length(); i++) {
            list.add(replies.optString(i));
        }
        return list;
    }

    private JSONArray read() {
        try {
            return new JSONArray(prefs.getString("replies", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
