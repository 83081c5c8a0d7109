/*
 * Collects fields and files in insertion order. ApiRequest then picks encodeForm or
 * encodeMultipart through isMultipart. A repeated key replaces its earlier value. Files are read
 * only when the body is built, so they must still exist at that time.
 */
package com.welvalor.sdk.volley.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields and files of a request. Without files the body is url-encoded, with files it is
 * multipart/form-data.
 */
public class RequestParams {

    final Map<String, String> fields = new LinkedHashMap<String, String>();
    final Map<String, File> files = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        // A null value is stored as empty text, so URLEncoder in encodeForm never receives null.
        fields.put(key, value == null ? "" : value);
    }

    public void putFile(String key, File file) {
        files.put(key, file);
    }

    boolean isMultipart() {
        return !files.isEmpty();
    }

    byte[] encodeForm() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Fields name="a b" and msg="x&y" encode as name=a+b&msg=x%26y.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString().getBytes("UTF-8");
    }

    byte[] encodeMultipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            // Each text part is a delimiter line, a Content-Disposition header, a blank line, the
            // value and CRLF.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // Files are copied in 8 KiB chunks into an in-memory buffer, so the whole body, files
            // included, is held in memory.
            InputStream in = new FileInputStream(entry.getValue());
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the file, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The delimiter followed by "--" closes the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
