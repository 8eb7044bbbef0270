/*
 * Joins recognized words from a speech-result JSON: for each entry of the "ws" array it appends
 * the "w" string of the first "cw" candidate, so {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"c"}]}]}
 * yields "abc".
 */
package com.norvilia.loveyou.module.publish.input;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechJsonParser {
    public static String parseSpeechResult(String json){
        StringBuilder sb = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                sb.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
