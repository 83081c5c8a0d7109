/*
 * Digests the input with Digest.digestString, XORs each byte of the resulting hex text with a
 * character of a key string (itself a digest), and Base64-encodes the result. It returns "" if the
 * encoding step fails.
 */
package com.nortarel.upgrade.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class XorEncoder {


    public static String encode(String str) {
        str = Digest.digestString(str);
        String keyString = Digest.digestString("");
        byte[] bytes = str.getBytes();
        int keyLen = keyString.length();
        int totalLen = bytes.length;

        byte[] resultBytes = new byte[bytes.length];
        for (int i = 0; i < totalLen; i++) {
            // The key repeats cyclically. For example, with a key of length 32, index 33 uses key
            // character 1.
            resultBytes[i] = (byte) (bytes[i] ^ keyString.charAt(i % keyLen));
        }


        String result = "";
        try {
            // Base64.DEFAULT adds line breaks, including one at the end, so the result ends with a
            // newline.
            result = new String(Base64.encode(resultBytes, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }
}
