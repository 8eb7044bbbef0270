/*
 * Produces random UUID strings in standard hyphenated form through java.util.UUID.
 */
package com.norvilia.loveyou.helper;

import java.util.UUID;

/**
 * 生成随机UUID
 */
public class UuidHelper {

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

}
