/*
 * Turns a download key into a file name: the 32-character lowercase hex MD5 of its UTF-8 bytes. A
 * null key throws.
 */
package com.bridetra.alone.ssp.ads;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 下载文件名
 */
public class FileNameUtil {

    /**
     * 下载标识的 MD5 十六进制串，作为文件名
     */
    public static String getFileKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes in the range 0 to 255, so byte -1 becomes
                // ff and byte 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these wrappers should not run.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
