/*
 * Stateless static helpers. Those that take a Context fetch a system service or the package
 * manager from it and do nothing, or return false, when it is missing. encrypt derives an AES key
 * from a text key and returns Base64 text. parseInt falls back to a default on any failure.
 */
package com.welvalor.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small helpers of the feedback SDK: files, network state, clipboard, keyboard and the request
 * cipher.
 */
public class ContextUtils {

    /**
     * Key and plain text are turned into bytes as UTF-8, so the result does not depend on the
     * platform's default charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            // The result of delete is ignored, so a missing file passes silently.
            new File(path).delete();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the service is missing or there is no active network, the method answers false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * AES/CBC/PKCS5Padding with the first 16 bytes of SHA-256(key) as the key and a random IV;
     * the result is Base64(IV + cipher text).
     */
    public static String encrypt(String plain, String key) throws Exception {
        // SHA-256 yields 32 bytes; keeping the first 16 gives an AES-128 key.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8)), 16);
        byte[] iv = new byte[16];
        // A fresh IV on every call makes the same text encrypt differently each time. The receiver
        // reads the IV back from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
        // A 5-byte text pads to one 16-byte block, so out holds 16 + 16 = 32 bytes, which Base64
        // turns into 44 characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        // NO_WRAP keeps the Base64 text on one line, with no inserted newlines.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            // " 42 " parses to 42. Null text (the trim throws), "4.2" and values past the int
            // range all return defaultValue.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only the lookup matters; a NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The keyboard is hidden for the window the given view belongs to.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
