/*
 * Splits the query part of a URL into a map of decoded names and values.
 */
package com.norvilia.loveyou.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlParamUtils {

    /** The query parameters of a URL (or link) as a map; none gives an empty map. */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null || url.indexOf('?') < 0) return params;
        // Everything after the first '?' is split on '&', including any '#' part. For example,
        // "x?a=1&b=%20" gives a→"1" and b→" ".
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' or with an empty name is skipped. When a name repeats, its last
            // value wins.
            if (eq <= 0) continue;
            try {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
