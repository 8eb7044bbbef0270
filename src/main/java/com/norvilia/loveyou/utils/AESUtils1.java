/*
 * AES in CBC mode with PKCS5 padding. The key is cut directly from the password bytes and the IV
 * comes from a constant. Because the IV never changes, the same text and password always give the
 * same hex output. encrypt and decrypt catch every exception and return an empty string in its
 * place; hex helpers convert between bytes and uppercase hex.
 */
package com.norvilia.loveyou.utils;

import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils1 implements Serializable {

    private static final String IV = "qws871bz73msl9x8";
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * 加密
     *
     * @param srcText  明文
     * @param password 密码
     * @return 十六进制密文，失败时为空字符串
     */
    public static String encrypt(String srcText, String password) {
        String encryptResultStr = "";
        try {
            SecretKeySpec skeySpec = getKey(password);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // No IV is stored with the ciphertext, so decrypt must use this same constant.
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encryptedData = cipher.doFinal(srcText.getBytes());
            encryptResultStr = parseByte2HexStr(encryptedData);
        } catch (Exception e) {

        }
        return encryptResultStr;
    }

    /**
     * 解密
     *
     * @param srcText  十六进制密文
     * @param password 密码
     * @return 明文，失败时为空字符串
     */
    public static String decrypt(String srcText, String password) {
        String decryptString = "";
        try {
            SecretKeySpec skeySpec = getKey(password);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // An empty hex string makes parseHexStr2Byte return null; doFinal then throws and the
            // method returns an empty string.
            byte[] decryptedBytes = cipher.doFinal(parseHexStr2Byte(srcText));
            decryptString = new String(decryptedBytes);
        } catch (Exception e) {

        }
        return decryptString;
    }

    /**
     * 生成加密秘钥
     *
     * @return
     */
    private static SecretKeySpec getKey(String password) {
        byte[] passwords = password.getBytes();
        // The key is always 16 bytes. A shorter password is followed by zero bytes, and a longer
        // one keeps only its first 16 bytes.
        byte[] bs = new byte[16];
        for (int i = 0; i < passwords.length && i < bs.length; i++) {
            bs[i] = passwords[i];
        }
        return new SecretKeySpec(bs, "AES");
    }

    /**
     * byte数组转化为16进制字符串
     *
     * @param bytes
     * @return
     */
    public static String parseByte2HexStr(byte bytes[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF makes the byte unsigned, so -1 becomes "ff" and then "FF". A
            // single digit is padded, so 10 becomes "0A".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 16进制字符串转化为byte数组
     *
     * @param hex
     * @return
     */
    public static byte[] parseHexStr2Byte(String hex) {
        if (hex.length() < 1) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            // Each digit is parsed separately: "7F" gives 7*16+15 = 127, and "80" gives 128, which
            // the cast turns into -128.
            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer
                    .parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * Prints the ciphertext, the decrypted text and the milliseconds each direction took.
     */
    public static void test() {
        String password = "your_password";
        String content = "13000000000";

        long startTime = System.currentTimeMillis();

        String encrtyContent = encrypt(content, password);

        System.out.println("加密后的字串是：" + encrtyContent);

        long endTime = System.currentTimeMillis();

        System.out.println("加密耗时：" + (endTime - startTime) + "毫秒");

        long decryptStartTime = System.currentTimeMillis();

        String decryptContent = decrypt(encrtyContent, password);

        System.out.println("解密后的字串是：" + decryptContent);

        long decryptEndTime = System.currentTimeMillis();

        System.out.println("解密耗时：" + (decryptEndTime - decryptStartTime) + "毫秒");
    }
}
