/*
 * Encodes bytes as standard Base64 text with '=' padding. A static initializer builds the
 * 64-character alphabet and a reverse lookup table once, when the class loads. The encode methods
 * then walk the input three bytes at a time and emit four characters for each group.
 */
package com.bridetra.code.analytics.common.utils;

/**
 * Base 64
 */
public class Base64 {

    static private char[] ALPHABET = new char[64];
    static private byte[] DECODE_TABLE = null;

    static {

        int i, p;

        p = 0;
        for (i = 'A'; i <= 'Z'; i++) {
            ALPHABET[p++] = (char) i;
        }
        for (i = 'a'; i <= 'z'; i++) {
            ALPHABET[p++] = (char) i;
        }
        for (i = '0'; i <= '9'; i++) {
            ALPHABET[p++] = (char) i;
        }
        ALPHABET[p++] = '+';
        ALPHABET[p++] = '/';

        // Maps each ASCII code below 128 back to its 6-bit value; codes outside the alphabet keep
        // 0xff.
        DECODE_TABLE = new byte[128];
        for (i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = (byte) 0xff;
        }
        for (i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }

    }

    /**
     * 编码base64字符串
     */
    public static String encodeToString(String s) {
        // getBytes uses the platform default charset, so the same text can encode differently on
        // devices with different defaults.
        return new String(encodeToChars(s.getBytes()));
    }

    /**
     * 编码
     */
    public static char[] encodeToChars(byte[] in) {

        // iLen is the number of leading bytes to encode and must not exceed in.length.
        return encodeToCharsLength(in, in.length);
    }

    /**
     * 编码字节Char
     */
    public static char[] encodeToCharsLength(byte[] in, int iLen) {

        // Example: iLen = 4 gives oDataLen = (16 + 2) / 3 = 6 and oLen = ((4 + 2) / 3) * 4 = 8, so
        // the last two of the eight characters become '='.
        int oDataLen = (iLen * 4 + 2) / 3;        // output length without padding
        int oLen = ((iLen + 2) / 3) * 4;        // output length including padding
        char[] out = new char[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            int i0 = in[ip++] & 0xff;
            // Bytes past the end read as 0, so a short final group still yields four indices; the
            // checks below turn the surplus ones into padding.
            int i1 = ip < iLen ? in[ip++] & 0xff : 0;
            int i2 = ip < iLen ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            out[op++] = ALPHABET[o0];
            out[op++] = ALPHABET[o1];
            // A position at or past oDataLen gets '=' instead of a character; with one leftover
            // byte both trailing positions are padded, with two only the last.
            out[op] = op < oDataLen ? ALPHABET[o2] : '=';
            op++;
            out[op] = op < oDataLen ? ALPHABET[o3] : '=';
            op++;

        }

        return out;
    }
}
