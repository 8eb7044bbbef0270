/*
 * Static string helpers: phone masking, digit checks, a looser emptiness test, clamped substrings,
 * random ids and reflective debug strings.
 */
package com.dalriria.dblib.util;

import android.text.TextUtils;

import java.util.UUID;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 通用方法
 *
 */
public class Utils {

    /**
     * 隐藏手机号
     *
     * @param mobile
     * @return
     */
    public static String hidePhone(String mobile) {
        if (isNumber(mobile)) {
            // Example: "12345678901" becomes "123****8901". A shorter numeric string such as
            // "12345" becomes "123****", because the second substring is empty.
            mobile = substring(mobile, 0, 3) + "****" + substring(mobile, 7, 11);
        }
        return mobile;
    }

    public static boolean isEmpty(String s) {
        // Also treats the literal text "null", in any letter case, as empty.
        return TextUtils.isEmpty(s)||"null".equalsIgnoreCase(s);
    }

    /**
     * 判断s是否数字
     */
    public static boolean isNumber(String s) {
        boolean ret = !TextUtils.isEmpty(s);
        for (int i = 0; ret && (i < s.length()); i++) {
            ret = (s.charAt(i) >= '0') && (s.charAt(i) <= '9');
        }

        return ret;
    }

    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    /**
     * 截取字符串的任意部分
     *
     * @param str
     * @param len
     * @return
     */
    public static String substring(String str, int len) {
        if (len < 0) {
            len = 0;
        }

        // Example: ("abc", 1) gives "bc", and ("abc", 3) gives an empty string.
        return ((str == null) || (str.length() <= len)) ? "" : str.substring(len);
    }

    /**
     * 截取指定部分字符串
     */
    public static String substring(String str, int start, int end) {
        if (start < 0) {
            start = 0;
        }

        // The end is clamped to the string length: ("abcdef", 4, 10) gives "ef".
        return ((str == null) || (str.length() <= start) || (start >= end)) ? "" : str.substring(
                start, Math.min(end, str.length()));
    }
    public static String toStringDo(Object dataObj) {
        String result = (dataObj == null) ? "null" : ToStringBuilder.reflectionToString(dataObj);

        int startIndex = result.indexOf("[");
        int endIndex = result.lastIndexOf("]");
        if ((startIndex >= 0) && (endIndex >= 0) && (endIndex > startIndex)) {
            // Replaces the part before the first bracket, which holds the class name and identity
            // hash that reflectionToString writes, with the canonical class name. Null input stays
            // "null" because it has no brackets.
            result = dataObj.getClass().getCanonicalName() + result.substring(startIndex, endIndex + 1);
        }

        return result;
    }

}
