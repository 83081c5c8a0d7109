/*
 * Stand-in for OkGo's file callback (com.lzy.okgo.callback.FileCallback, an outside library no registry serves).
 * The body is written to destDir/fileName (the directory is made if missing; a null or empty name takes
 * the last segment of the URL); the stored file goes, on the main thread, through the response interceptor
 * when one is installed, else to onSuccess(File).
 */
package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destDir;
    private final String fileName;

    public FileCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(Response response) throws Exception {
        String name = fileName;
        if (name == null || name.isEmpty()) {
            String path = response.request().url().encodedPath();
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        File dir = new File(destDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File target = new File(dir, name);
        File part = new File(dir, name + ".part");
        ResponseBody body = response.body();
        try (InputStream in = body == null ? null : body.byteStream();
             OutputStream out = new FileOutputStream(part)) {
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        }
        if (target.exists() && !target.delete() || !part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot store " + target);
        }
        return target;
    }
}
