/*
 * Draws a random zero-padded four-digit code from 0000 to 9999, drawing again while the map holds
 * a photo under it; a null map accepts the first draw.
 */
package com.norvilia.loveyou.module.publish.view;

import com.norvilia.loveyou.model.WMPhoto;

import java.util.HashMap;
import java.util.Random;

/**
 * 唯一编码工具类
 */

public class UniqueCodeGenerator {

    /**
     * 生成随机4位唯一识别码
     */
    public static String generateCode(HashMap<String, WMPhoto> photos) {
        Random random = new Random();

        String code;
        do {
            code = String.format("%04d", random.nextInt(10000));
        } while (photos != null && photos.get(code) != null);

        return code;
    }

}
