package com.norvilia.loveyou.http;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters; null values are left out of the request.
 */
public class Params {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    /** Adds a value the caller did not set; an empty value is not added. */
    void putIfAbsent(String key, String value) {
        if (values.get(key) == null && value != null && value.length() > 0) values.put(key, value);
    }

    public String toUrlString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                if (e.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** A request builder already carrying these values as a POST form; the URL is set by the caller. */
    public Request.Builder build() {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() != null) form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return new Request.Builder().post(form.build());
    }
}
