/*
 * Stand-in for the upgrade SDK's update server (https://update.example/index.php), not the real server.
 *   POST /index.php        form from UpdateApi (appkey, channel, version = the installed version code, ...): takes the
 *                          newest release of update/releases.json for that appkey and channel (a release with an empty
 *                          channel is for every channel); if its version code is higher than the posted one it answers
 *                          {"updatetype":"update", downurl, filename, checksum, version, user_version, updatelog,
 *                          update_level, ...},
 *                          else the latest-version answer {"updatetype":"error","message":"the software is the latest
 *                          version"}. The JSON is on one line (UpdateApi reads one line), non-ASCII escaped.
 *   GET  /download/<file>  the release's apk file (update/<file>), the downurl of the answer.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class UpdateService implements StubServer.Service {

    /** One entry of update/releases.json. */
    static class Release {
        String appkey;
        String channel;
        int version;
        String user_version;
        String packname;
        String filename;
        String updatelog;
        int update_level;
    }

    private final Gson gson = new Gson();

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/index.php") && exchange.getRequestMethod().equals("POST")) {
            StubServer.send(exchange, 200, "application/json", asciiJson(check(StubServer.form(exchange))));
        } else if (path.startsWith("/download/")) {
            StubServer.sendFile(exchange, "update/" + path.substring("/download/".length()),
                    "application/vnd.android.package-archive");
        } else {
            StubServer.send(exchange, 404, "text/plain", "no such path " + path);
        }
    }

    /** The answer to one update check. */
    String check(Map<String, String> form) throws IOException {
        String appkey = form.getOrDefault("appkey", "");
        String channel = form.getOrDefault("channel", "");
        int version;
        try {
            version = Integer.parseInt(form.getOrDefault("version", "").trim());
        } catch (NumberFormatException e) {
            return error("bad version");
        }
        Release newest = null;
        boolean knownApp = false;
        for (Release r : releases()) {
            if (!r.appkey.equals(appkey)) continue;
            knownApp = true;
            if (!r.channel.isEmpty() && !r.channel.equals(channel)) continue;
            if (newest == null || r.version > newest.version) newest = r;
        }
        if (!knownApp) return error("unknown appkey " + appkey);
        if (newest == null || newest.version <= version) {
            return error("the software is the latest version"); // UpdateInfo.MESSAGE_LATEST_VERSION
        }
        byte[] apk = StubServer.resource("update/" + newest.filename);
        JsonObject info = new JsonObject();
        info.addProperty("updatetype", "update");
        info.addProperty("appkey", appkey);
        info.addProperty("channel", channel);
        info.addProperty("downurl", "https://update.example/download/" + newest.filename);
        info.addProperty("packname", newest.packname);
        info.addProperty("filename", newest.filename);
        info.addProperty("filesize", String.valueOf(apk == null ? 0 : apk.length));
        // the file's checksum, which the client compares with the downloaded file's: parseUpdateInfo reads it
        // (UpdateInfo.md5) under the key the code names, a blanked literal, so it goes under that key as it is
        info.addProperty("", apk == null ? null : checksum(apk));
        info.addProperty("version", String.valueOf(newest.version));
        info.addProperty("user_version", newest.user_version);
        info.addProperty("updatelog", newest.updatelog);
        info.addProperty("update_level", newest.update_level);
        return gson.toJson(info);
    }

    /** Hex SHA-256, the stand-in's own checksum of the file. */
    private static String checksum(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Release[] releases() throws IOException {
        byte[] data = StubServer.resource("update/releases.json");
        if (data == null) throw new IOException("update/releases.json missing");
        return gson.fromJson(new String(data, StandardCharsets.UTF_8), Release[].class);
    }

    /** Non-ASCII characters as \\uXXXX escapes (as PHP's json_encode writes them): any reader charset decodes it. */
    private static String asciiJson(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) out.append(c);
            else out.append(String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private String error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("updatetype", "error");
        json.addProperty("message", message);
        return gson.toJson(json);
    }
}
