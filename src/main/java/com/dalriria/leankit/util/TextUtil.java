/*
 * True for a null or zero-length string; whitespace counts as content.
 */
package com.dalriria.leankit.util;

public class TextUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
