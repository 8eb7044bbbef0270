/*
 * AES in CBC mode with PKCS7 padding from the BC provider. encrypt hashes a text key with SHA-256
 * and keeps the first 16 bytes as the key. It then prefixes a fresh random IV to the ciphertext
 * and returns the whole thing as uppercase hex. decrypt reverses this, taking the IV from the
 * first cipher block of the decoded bytes. Strings become bytes through the platform default
 * charset on both sides, and hex helpers plus a logging round-trip test complete the class.
 */
package com.norvilia.loveyou.utils;

import android.util.Log;

import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils implements Serializable {

    //指定算法使用PBE算法（基于口令的加密算法）
    public static final String ALGORITHM = "PBKDF2WithHmacSHA1";
    //指定加密类型
    public static final String ENCRYPT_TYPE = "AES";
    // 指定补位方法使用PKCS7Padding
    public static final String PADDING = "AES/CBC/PKCS7Padding";
    // 加密提供者
    public static final String PAD_CBC = "BC";
    // 指定密钥位数
    public static final int KEY_SIZE = 256;
    // AES加密的密码
    public static final String PASSWORD = "your_password";
    //密码加密的迭代次数
    public static final int PSWD_ITERATIONS = 65536;

    //日志
    private static final String TAG = AESUtils.class.getSimpleName();

    /**
     * 解密。使用AES/CBC/PKCS7Padding
     *
     * @param passCode 密码
     * @param cipherText 十六进制密文
     * @return 明文
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String decrypt(String passCode, String cipherText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The input must be even-length hex: an odd trailing character is ignored and a non-hex
        // pair throws NumberFormatException.
        byte[] decryptFrom = toByte(cipherText);
        // Must produce the same bytes as the key given to encrypt, since both sides hash these
        // bytes into the AES key.
        byte[] key = passCode.getBytes();
        Key rawKey = getRawKey(key);
        byte[] decryptTo = decrypt(rawKey, decryptFrom);
        return new String(decryptTo);
    }

    /**
     * 加密。使用AES/CBC/PKCS7Padding
     *
     * @param textKey 密码
     * @param clear   明文
     * @return 十六进制密文
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encrypt(String textKey, String clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] textKeyByte = textKey.getBytes();
        Key key = getRawKey(textKeyByte);
        byte[] encryptFrom = clear.getBytes();
        byte[] encryptTo = encrypt(key, encryptFrom);
        String cipherText = AESUtils.toHex(encryptTo);
        return cipherText;
    }

    /**
     * 加密。key需要16字节
     *
     * @param raw   密钥
     * @param clear 明文
     * @return 密文
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    private static byte[] encrypt(Key raw, byte[] clear) throws
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException {
        SecureRandom sr = new SecureRandom();
        // Requires a provider registered under the name BC; otherwise getInstance throws
        // NoSuchProviderException.
        Cipher cipher = Cipher.getInstance(PADDING, PAD_CBC);
        //IV的长度有限制
        byte[] iv = new byte[cipher.getBlockSize()];
        sr.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, raw, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(clear);
        // Output layout is IV followed by ciphertext. For the 10-character test string, padding
        // gives 16 cipher bytes, so the result is 32 bytes, or 64 hex characters.
        byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return out;
    }

    /**
     * 解密。key需要16字节
     *
     * @param key      密钥
     * @param encrypt 密文
     * @return 明文
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    private static byte[] decrypt(Key key, byte[] encrypt) throws
            InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException {
        SecureRandom sr = new SecureRandom();
        Cipher cipher = Cipher.getInstance(PADDING, PAD_CBC);
        //IV的长度有限制
        byte[] iv = Arrays.copyOfRange(encrypt, 0, cipher.getBlockSize());
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] decrypted = cipher.doFinal(encrypt, iv.length, encrypt.length - iv.length);
        return decrypted;
    }

    /**
     * 获取16字节密钥
     *
     * @param seed 密码字节
     * @return 密钥
     */
    private static Key getRawKey(byte[] seed) {
        // 65536 >> 12 = 16, so the key is the first 16 bytes of the 32-byte SHA-256 digest, an
        // AES-128 key.
        byte[] skey = new byte[PSWD_ITERATIONS >> 12];
        try {
            System.arraycopy(MessageDigest.getInstance("SHA-256").digest(seed), 0, skey, 0, skey.length);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Key key = new SecretKeySpec(skey, ENCRYPT_TYPE);
        return key;
    }

    /**
     * 返回对应的十六进制数字
     *
     * @param appendable 可添加字符的对象
     * @param b          需要添加的对象
     */
    private static void appendHex(StringBuffer appendable, byte b) {
        // The masks turn a signed byte into two digits. For -81 (0xAF), the high nibble is 10,
        // giving 'A', and the low nibble is 15, giving 'F'.
        appendable.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Encrypts a fixed 10-digit string with PASSWORD, decrypts it back and logs both results; any
     * exception is logged rather than thrown.
     */
    public static void test() {
        try {
            String toE = "0123456789";
            String encryptStr = AESUtils.encrypt(PASSWORD, toE);
            Log.i(TAG, "加密结果为 " + encryptStr);
            String decryptToStr = AESUtils.decrypt(PASSWORD, encryptStr);
            Log.i(TAG, "解密结果" + decryptToStr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "exception:" + e.getMessage());
        }
    }


    /**
     * 将16进制转化为字节数组。
     *
     * @param num 十六进制编码
     * @return 字节数组
     */
    public static byte[] toByte(String num) {
        byte[] result = new byte[num.length() / 2];
        for (int i = 0; i < num.length() / 2; i++) {
            // Each pair parses to 0-255, and byteValue wraps values above 127, so "FF" becomes 255
            // and then -1.
            int top = Integer.valueOf(num.substring(i * 2, i * 2 + 2), 16);
            result[i] = Integer.valueOf(top).byteValue();
        }
        return result;
    }

    public static String fromHex(String hex) {
        // Decodes the hex back to bytes and then to text in the default charset.
        return new String(toByte(hex));
    }

    /**
     * 将字符串转化为十六进制。
     *
     * @param str 需要转换的字符串
     * @return 十六进制编码
     */
    public static String toHex(String str) {
        return toHex(str.getBytes());
    }

    public static String toHex(byte[] b) {
        if (b == null) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer(b.length * 2);
            // Each byte is widened to int by the loop and cast back, so the original value is
            // restored.
            for (int value : b) {
                appendHex(sb, (byte) value);
            }
            return sb.toString();
        }
    }

}
