package com.norvilia.loveyou.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reading of a JSON object: missing keys read as "" / 0 / empty, never as an exception.
 */
public class JsonWrapper {

    private final JSONObject json;

    public JsonWrapper(String text) {
        JSONObject parsed = null;
        if (text != null) {
            try {
                parsed = new JSONObject(text);
            } catch (JSONException e) {
                parsed = null;
            }
        }
        json = parsed != null ? parsed : new JSONObject();
    }

    public JsonWrapper(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /** The "data" object of a server reply. */
    public JsonWrapper getData() {
        return new JsonWrapper(json.optJSONObject("data"));
    }

    /** The value as text; nested objects and arrays come back as JSON text. */
    public String getString(String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public ResultArray getArray(String key) {
        return new ResultArray(json.optJSONArray(key));
    }
}
