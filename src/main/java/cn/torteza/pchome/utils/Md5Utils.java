/*
 * Computes the MD5 digest of a text with a suffix appended and renders it as lowercase hex;
 * getString is an alias of md5Salted.
 */
package cn.torteza.pchome.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具，ByKey = md5Salted(userId + defaultUser, "")
 */
public class Md5Utils {

    public static String defaultUser = "pchomeDefaultUser";

    /**
     * 加盐 MD5：对 content + salt 取 MD5，返回 32 位小写十六进制
     */
    public static String md5Salted(String content, String salt) {
        try {
            // The salt is simply appended to the content, and the UTF-8 encoding is fixed so the
            // same text hashes the same way on every device.
            byte[] digest = MessageDigest.getInstance("MD5").digest((content + salt).getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte unsigned before it is formatted: byte -1
                // becomes 255 and prints as "ff", and byte 10 prints as "0a", so every byte gives
                // exactly two digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getString(String content, String salt) {
        return md5Salted(content, salt);
    }
}
