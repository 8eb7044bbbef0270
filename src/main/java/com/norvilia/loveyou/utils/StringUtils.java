/*
 * Null-tolerant string helpers for UI text. Most treat null, the empty string and the literal
 * "null" in any letter case as empty through isEmptyOrNull. The range helpers clamp their indexes
 * and return an empty string instead of throwing. The short-named methods at the end are aliases
 * of the longer ones.
 */
package com.norvilia.loveyou.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtils {
    /**
     * 使用颜色填充
     *
     * @param str        底层字符串
     * @param foreColor  填充色
     * @param foreOffset 填充起点
     * @param foreLen    填充结束点
     * @return Spannable
     */
    public static Spannable colorize(String str, int foreColor, int foreOffset, int foreLen) {
        if (StringUtils.isEmptyOrNull(str)) {
            return null;
        }
        // foreLen is used as the span's end index, not its length. A value of 0 or less means
        // through the end, so "hello" with offset 1 and foreLen 0 colours indexes 1 to 5.
        if (foreLen <= 0) {
            foreLen = str.length();
        }
        Spannable tmp = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(foreColor);
        // EXCLUSIVE_INCLUSIVE means text later inserted right after the span also takes the
        // colour.
        tmp.setSpan(colorSpan, foreOffset, foreLen, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return tmp;
    }

    /**
     * @param count       被判断的数值
     * @param limitCount  上限值
     * @param limitString 超出上限值显示的值
     * @return 返回其中一种显示值
     */
    public static String numberOrText(int count, int limitCount, String limitString) {
        // Example with limit 100 and "99+": 0 gives "", 42 gives "42", and 100 or more gives
        // "99+".
        if (count <= 0) {
            return "";
        } else if (count > 0 && count < limitCount) {
            return String.valueOf(count);
        } else {
            return limitString;
        }
    }

    public static String substringFrom(String str, int from) {
        String result = "";
        if (from < 0) {
            from = 0;
        }
        // A start index at or past the end gives an empty string.
        if (str != null && str.length() > from) {
            result = str.substring(from);
        }
        return result;
    }

    /**
     * 截取字符串
     *
     * @param str
     * @param from 从0第一位开始
     * @param end
     * @return
     */
    public static String substringRange(String str, int from, int end) {
        String result = "";
        if (from < 0) {
            from = 0;
        }
        // An end beyond the text is clipped: ("abcdef", 2, 10) gives "cdef". A start at or past
        // end gives "".
        if (str != null && str.length() > from && from < end) {
            result = str.substring(from, Math.min(end, str.length()));
        }
        return result;
    }

    public static String defaultIfEmpty(String str, String defaultStr) {
        // Only null and "" are replaced; the text "null" is kept, unlike in isEmptyOrNull.
        if (str == null || str.isEmpty()) {
            str = defaultStr;
        }
        return str;
    }

    /**
     * 判断字符串是否为null、空字符串或"null"
     *
     * @param str
     * @return
     */
    public static boolean isNullOrEmpty(CharSequence str) {
        if (str == null) {
            return true;
        } else {
            return isEmptyOrNull(str.toString());
        }
    }

    /**
     * 判断字符串是否为null、空字符串或"null"
     *
     * @param str
     * @return
     */
    public static boolean isEmptyOrNull(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        } else if ("null".equalsIgnoreCase(str)) {

            return true;
        }
        return false;
    }

    public static boolean isDigits(String str) {
        boolean value = false;
        // Empty input and "null" give false; only ASCII 0-9 count, so "-5" and "1.0" are false.
        if (!isEmptyOrNull(str)) {
            value = true;
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) > '9' || str.charAt(i) < '0') {
                    value = false;
                    break;
                }
            }
        }
        return value;
    }

    /**
     * 判断字符串是否为空字符串
     * @param value
     * @return
     */
    public static boolean isBlank(String value){
        if(TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)){
            return true;
        } else if(value.replace(" ","").length() == 0 ){
            return true;
        }
        return false;

    }

    public static String nullToEmpty(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }

    public static String trimOrEmpty(String value) {
        if (StringUtils.isEmptyOrNull(value)) {
            return "";
        } else {
            return value.trim();
        }
    }

    /**
     * 隐藏手机号码的显示
     * @param phone
     * @return
     */
    public static String maskPhone(String phone) {
        if (StringUtils.isEmptyOrNull(phone)) {
            return "";
        } else {
            // "12345678901" gives "123****8901". Shorter input gives shorter pieces, so a
            // 5-character value becomes its first 3 characters plus "****".
            return StringUtils.substringRange(phone,0,3)+"****"+StringUtils.substringRange(phone,7,11);
        }

    }

    /**
     * 对非+道开头的字符串,添加+前缀
     */
    public static String addPlusPrefix(String value) {
        // A null value makes the StringBuilder constructor throw NullPointerException.
        StringBuilder builder = new StringBuilder(value);
        if (!value.startsWith("+")) {
            builder.insert(0, "+");
        }

        return builder.toString();
    }

    /**
     * UTF-8解码
     */
    public static String urlDecode(String value) {
        String result = value;
        if (StringUtils.isEmptyOrNull(value)) {
            result = "";
        } else {
            try {
                String code = URLDecoder.decode(value,"UTF-8");
                // If decoding yields an empty string or "null", the original text is kept.
                // URLDecoder turns '+' into a space, and a malformed % escape throws
                // IllegalArgumentException, which is not caught here.
                if(!isEmptyOrNull(code))result = code;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result;
    }



    public static boolean isEmpty(String str) {
        return isEmptyOrNull(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmptyOrNull(str);
    }

    public static String substring(String str, int from, int end) {
        return substringRange(str, from, end);
    }

    public static String trim(String value) {
        return trimOrEmpty(value);
    }
}
