/*
 * Every reply-based method goes through data(), which parses the text with JsonParser and returns
 * the reply's "data" element or null. Gson then binds that element to the type carried by a
 * TypeToken. Any runtime exception from parsing or binding is caught and turned into null, so
 * callers check for null instead of catching. parseFriendsOrGroups reads the data itself so it can
 * pick a class for each element, and parseCountryCodes hands its list on to
 * CountryCode.handleCountryCode.
 */
package com.norvilia.loveyou.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norvilia.loveyou.handler.model.UEditNode;
import com.norvilia.loveyou.handler.model.UGroup;
import com.norvilia.loveyou.model.CountryCode;
import com.norvilia.loveyou.model.LetCountryCode;
import com.norvilia.loveyou.model.QNToken;
import com.norvilia.loveyou.model.UserInfo;
import com.norvilia.loveyou.model.WMHouseTemplate;
import com.norvilia.loveyou.model.WMThirdAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns server replies into models. The parse* methods and fromJsonData take the whole reply
 * ({status, msg, data}) and read its data; fromJson reads plain JSON text. Blank or unreadable
 * input gives null.
 */
public class ResponseParser {

    /**
     * One Gson instance shared by all calls; Gson can be used from several threads at once.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> type) {
        // Whitespace-only text counts as blank, so "  " gives null without reaching Gson.
        if (json == null || json.trim().isEmpty()) return null;
        try {
            return GSON.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJsonData(String reply, TypeToken<T> type) {
        // Null here covers a blank reply, unreadable JSON, a root that is not an object, and a
        // missing or null data field.
        JsonElement data = data(reply);
        if (data == null) return null;
        try {
            return GSON.fromJson(data, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static UserInfo parseUserInfo(String reply) {
        return fromJsonData(reply, new TypeToken<UserInfo>() {});
    }

    public static List<QNToken> parseQNTokens(String reply) {
        return fromJsonData(reply, new TypeToken<List<QNToken>>() {});
    }

    public static List<WMThirdAccount> parseThirdAccounts(String reply) {
        return fromJsonData(reply, new TypeToken<List<WMThirdAccount>>() {});
    }

    public static List<UserInfo> parseFriends(String reply) {
        return fromJsonData(reply, new TypeToken<List<UserInfo>>() {});
    }

    /** A mixed list: spaces (elements with a groupId) become UGroup, the rest UserInfo. */
    public static List<Object> parseFriendsOrGroups(String reply) {
        JsonElement data = data(reply);
        if (data == null || !data.isJsonArray()) return null;
        List<Object> result = new ArrayList<>();
        // A data value that is not an array was already turned away above, so this cast cannot
        // fail.
        for (JsonElement e : (JsonArray) data) {
            // Elements that are not objects, such as a stray number or null, are skipped rather
            // than failing the whole list.
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            // The choice rests only on whether the key is present: {"groupId":"g1"} becomes a
            // UGroup, while {"uid":"u1"} becomes a UserInfo.
            result.add(GSON.fromJson(o, o.has("groupId") ? UGroup.class : UserInfo.class));
        }
        return result;
    }

    public static List<UEditNode> parseEditNodes(String reply) {
        return fromJsonData(reply, new TypeToken<List<UEditNode>>() {});
    }

    public static List<WMHouseTemplate> parseHouseTemplates(String reply) {
        return fromJsonData(reply, new TypeToken<List<WMHouseTemplate>>() {});
    }

    public static List<LetCountryCode> parseCountryCodes(String reply, Context context) {
        // codes is null when the reply is blank or unreadable, and it is passed to
        // handleCountryCode as it is.
        List<CountryCode> codes = fromJsonData(reply, new TypeToken<List<CountryCode>>() {});
        return CountryCode.handleCountryCode(codes, context);
    }

    private static JsonElement data(String reply) {
        if (reply == null || reply.trim().isEmpty()) return null;
        try {
            JsonElement root = JsonParser.parseString(reply);
            // A reply whose root is an array or a primitive has no data field, so it gives null.
            if (!root.isJsonObject()) return null;
            JsonElement data = root.getAsJsonObject().get("data");
            // A JSON null value for data is treated the same as a missing data field.
            return data == null || data.isJsonNull() ? null : data;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
