/*
 * Encodes text as a QR bitmap with ZXing and can paint a scaled logo over its centre. It also
 * builds and recognises the app's QR card URL from the API base and the user's identify code.
 */
package com.norvilia.loveyou.module.qrcode;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.norvilia.loveyou.app.config.ApiConfig;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * Returns null if ZXing throws WriterException. Otherwise it returns an ARGB_8888 bitmap sized
     * from the encoded matrix.
     */
    public static Bitmap createQrCodeBitmap(String content, int qrCodeSize, Bitmap logoBm, int qrcodeColor) {
        // Null or empty content is replaced with fixed text, so the encoder never gets empty
        // input.
        if (StringUtils.isEmptyOrNull(content)) {
            content = "no data";
        }

        // Half the logo's side. For qrCodeSize 240 it is 48, so the logo is scaled to 96 by 96.
        int DESIRED_HEADER = qrCodeSize / 5;

        BarcodeFormat TYPE = BarcodeFormat.QR_CODE;

        if (logoBm != null) {
            Matrix m = new Matrix();
            // Each axis is scaled on its own. A 200 by 100 logo gets sx 0.48 and sy 0.96, which
            // gives 96 by 96.
            float sx = (float) 2 * DESIRED_HEADER / logoBm.getWidth();
            float sy = (float) 2 * DESIRED_HEADER / logoBm.getHeight();
            m.setScale(sx, sy);//设置缩放比例
            logoBm = Bitmap.createBitmap(logoBm, 0, 0, logoBm.getWidth(), logoBm.getHeight(), m, false);
        } else {
            // Zero makes the logo region empty.
            DESIRED_HEADER = 0;
        }


        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix matrix;
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Keeps the quiet zone to one module instead of the encoder's wider default.
            hst.put(EncodeHintType.MARGIN, 1);
            // The matrix can be larger than requested, so the width and height are read back from
            // it below.
            matrix = multiFormatWriter.encode(content, TYPE, qrCodeSize, qrCodeSize, hst);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        // ------------------- 合成二维码 ------------------
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int hw = width / 2;
        int hh = height / 2;
        int[] pixels = new int[width * height];

        // The bounds are strict, so the logo covers 2*D-1 pixels per axis. With width 240, hw 120
        // and D 48, x runs 73 to 167 and reads logo columns 1 to 95 of 96.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Logo pixels in the centre square, QR modules everywhere else
                if (logoBm != null && x > hw - DESIRED_HEADER && x < hw + DESIRED_HEADER
                        && y > hh - DESIRED_HEADER && y < hh + DESIRED_HEADER) {
                    int pixel = logoBm.getPixel(x - hw + DESIRED_HEADER, y - hh + DESIRED_HEADER);
                    pixels[y * width + x] = pixel;
                } else {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = qrcodeColor;
                    } else {
                        // Unset modules are opaque white.
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
        }
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bm.setPixels(pixels, 0, width, 0, 0, width, height);
        return bm;
    }


    public static String buildQrCodeUrl() {
        StringBuilder url = new StringBuilder();
        url.append(ApiConfig.QrCode.toString());
        // The card URL is the QrCode base followed by a uniqueCode query holding the session
        // identify code.
        url.append("?uniqueCode=").append(UserSession.getIdCode());
        return url.toString();
    }

    public static boolean isQrCodeUrl(String url) {
        // Null gives false. Only the prefix is checked, so the query part is not looked at.
        return !(null == url) && url.startsWith(ApiConfig.QrCode.toString());
    }

}
