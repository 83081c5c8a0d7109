/*
 * Computes message digests and renders them as lowercase hex: digestString for text, digestBytes
 * for byte arrays and digestFile for whole files. UpdateManager compares digestFile output with
 * UpdateInfo.md5 to tell whether a download is complete, and AppUtils digests the signing
 * certificate and the installed APK. On failure the first two return "" and digestFile returns
 * null.
 */
package com.nortarel.upgrade.util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
    private static char HEX_CHARS[] =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String digestString(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            messageDigest.update(str.getBytes());
            byte[] digestBytes = messageDigest.digest();
            StringBuffer resultTextBuffer = new StringBuffer("");
            for (int i = 0; i < digestBytes.length; i++) {
                int b = digestBytes[i];
                // Shifts each byte into 0..255 and pads it to two characters. For example -1
                // becomes 255 and then "ff", and 10 becomes "0a".
                if (b < 0) b += 256;
                if (b < 16) resultTextBuffer.append("0");
                resultTextBuffer.append(Integer.toHexString(b));
            }
            return resultTextBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String digestBytes(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(bytes);
            byte[] digestBytes = messageDigest.digest();
            StringBuffer resultTextBuffer = new StringBuffer("");

            for (int i = 0; i < digestBytes.length; i++) {
                int b = digestBytes[i];
                if (b < 0) b += 256;
                if (b < 16) resultTextBuffer.append("0");
                resultTextBuffer.append(Integer.toHexString(b));
            }
            return resultTextBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null file gives null. Any failure is logged only when the Logger is enabled, and null is
     * returned.
     */
    public static String digestFile(File file) {
        if (file == null) {
            return null;
        }

        String ret = null;
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("");
            // Maps the whole file read-only instead of reading it in chunks; an empty file maps an
            // empty buffer.
            digest.update(in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length()));
            ret = toHex(digest.digest());
        } catch (Exception e) {
            Logger.warn("digestFile " + file + ": " + e);
        }
        return ret;
    }


    private static String toHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }

    /**
     * Writes two characters per byte from offset up to offset + length, which is why the buffer is
     * sized at length * 2.
     */
    private static String toHex(byte[] bytes, int offset, int length) {
        StringBuffer stringBuffer = new StringBuffer(length * 2);

        int maxOffset = offset + length;
        int index = offset;
        while (index < maxOffset) {
            appendHex(bytes[index++], stringBuffer);
        }

        return stringBuffer.toString();
    }

    private static void appendHex(byte b, StringBuffer sb) {
        if (sb != null) {
            // Masking keeps the high and low nibbles in 0..15 even for negative bytes. For example
            // 0x3C gives '3' then 'c'.
            char c1 = HEX_CHARS[(b & 0xF0) >> 4];
            char c2 = HEX_CHARS[b & 0x0F];
            sb.append(c1);
            sb.append(c2);
        }
    }
}
