package com.norvilia.loveyou.utils;

import org.json.JSONArray;

/**
 * A JSON array read through JsonWrapper; a missing array is empty.
 */
public class ResultArray {

    private final JSONArray array;

    public ResultArray(JSONArray array) {
        this.array = array != null ? array : new JSONArray();
    }

    public int length() {
        return array.length();
    }

    public JsonWrapper getItem(int index) {
        return new JsonWrapper(array.optJSONObject(index));
    }
}
