/*
 * Stand-in for the feedback SDK's server (https://feedback.example/feedback/..., com.welvalor.sdk's
 * FeedbackRequests), not the real one. Every request is a POST form with appid, platform, sdk_version
 * and "post": the request's JSON, AES-encrypted with the app's secret key (as ContextUtils.encrypt does).
 *   /feedback/list         all feedback, newest first, paged by startindex / reqnum
 *   /feedback/list/my      the feedback of the request's mobileid
 *   /feedback/add          stores a feedback of mobileid (img_ids: ids of images that mobile uploaded)
 *   /feedback/uploadImage  multipart, file field "big": stores the image for mobileid, answers its id
 *   /feedback/image/ID, /feedback/thumb/ID   serve a stored image (the URLs the lists answer)
 * Answers: {"code":200,"message":"ok","data":...}; a refused request has another code and a message.
 * Data (stubs/data/feedback): apps.properties (app id = secret key), seed.txt (feedback already there).
 * State is in memory only.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the feedback host's requests: a GET-style image path returns the stored bytes for its
 * numeric id (or 404) regardless of method, while every other path must be a POST whose multipart
 * or url-encoded form carries an appid known in apps.properties and a "post" that decrypt turns
 * into a JSON object with a non-empty mobileid. Requests are then dispatched under the object's
 * lock, which also guards the shared record list, image map and the two id counters. The record
 * list starts with the seed lines in file order, and add inserts new records at index 0. Ids are
 * taken from these counters, so they grow from 1 and are never reused. Every JSON answer goes out
 * with HTTP status 200, and its own "code" field carries the real outcome.
 */
public class FeedbackService implements StubServer.Service {

    static final String BASE = "https://feedback.example/feedback/";

    static final class Record {
        int id;
        String mobile, user, time, content, contact, memo, from, replyName = "", replyTime = "", reply = "";
        final List<Integer> images = new ArrayList<>();
    }

    static final class Image {
        final String mobile;
        final byte[] data;

        Image(String mobile, byte[] data) {
            this.mobile = mobile;
            this.data = data;
        }
    }

    private final Properties apps = new Properties();
    /** Newest first. */
    private final List<Record> records = new ArrayList<>();
    private final Map<Integer, Image> images = new HashMap<>();
    private int lastRecordId;
    private int lastImageId;

    public FeedbackService() {
        try {
            byte[] data = StubServer.resource("feedback/apps.properties");
            if (data != null) apps.load(new ByteArrayInputStream(data));
            byte[] seed = StubServer.resource("feedback/seed.txt");
            if (seed != null) {
                for (String line : new String(seed, StandardCharsets.UTF_8).split("\n")) {
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] f = line.split("\\|", -1);
                    Record r = new Record();
                    r.id = ++lastRecordId;
                    r.mobile = "seed";
                    r.user = f[0];
                    r.time = f[1];
                    r.content = f[2];
                    r.replyName = f[3];
                    r.replyTime = f[4];
                    r.reply = f[5];
                    records.add(r);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The inverse of ContextUtils.encrypt: Base64(IV + AES/CBC/PKCS5 text), key = SHA-256(secret)[0..16]. */
    public static String decrypt(String post, String secret) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] all = Base64.getDecoder().decode(post);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/feedback/image/") || path.startsWith("/feedback/thumb/")) {
            Image image;
            synchronized (this) {
                image = images.get(parseId(path.substring(path.lastIndexOf('/') + 1)));
            }
            if (image == null) StubServer.send(exchange, 404, "text/plain", "no such image");
            else StubServer.send(exchange, 200, "image/jpeg", image.data);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> form;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            form = multipart(StubServer.body(exchange), type.substring(type.indexOf("boundary=") + 9), files);
        } else {
            form = StubServer.form(exchange);
        }
        String secret = apps.getProperty(String.valueOf(form.get("appid")));
        JsonObject request;
        if (secret == null) {
            reply(exchange, 401, "unknown appid", null);
            return;
        }
        try {
            request = JsonParser.parseString(decrypt(String.valueOf(form.get("post")), secret)).getAsJsonObject();
        } catch (Exception e) {
            reply(exchange, 403, "cannot decrypt post", null);
            return;
        }
        String mobile = text(request, "mobileid");
        if (mobile.isEmpty()) {
            reply(exchange, 400, "no mobileid", null);
            return;
        }
        synchronized (this) {
            switch (path) {
                case "/feedback/list":
                case "/feedback/list/my":
                    list(exchange, request, path.endsWith("/my") ? mobile : null);
                    break;
                case "/feedback/add":
                    add(exchange, request, mobile);
                    break;
                case "/feedback/uploadImage":
                    byte[] data = files.get("big");
                    if (data == null || data.length == 0) {
                        reply(exchange, 400, "no image", null);
                    } else {
                        images.put(++lastImageId, new Image(mobile, data));
                        JsonObject out = new JsonObject();
                        out.addProperty("id", String.valueOf(lastImageId));
                        reply(exchange, 200, "ok", out);
                    }
                    break;
                default:
                    StubServer.send(exchange, 404, "text/plain", "no such path " + path);
            }
        }
    }

    private void list(HttpExchange exchange, JsonObject request, String mobile) throws IOException {
        List<Record> all = new ArrayList<>();
        for (Record r : records) {
            if (mobile == null || mobile.equals(r.mobile)) all.add(r);
        }
        int start = Math.max(0, parseId(text(request, "startindex")));
        int count = Math.max(0, parseId(text(request, "reqnum")));
        int end = Math.min(all.size(), start + count);
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            Record r = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(r.id));
            o.addProperty("user_name", r.user);
            o.addProperty("publish_time", r.time);
            o.addProperty("content", r.content);
            o.addProperty("reply_name", r.replyName);
            o.addProperty("reply_time", r.replyTime);
            o.addProperty("reply_content", r.reply);
            JsonArray thumbs = new JsonArray();
            JsonArray pictures = new JsonArray();
            for (int image : r.images) {
                thumbs.add(BASE + "thumb/" + image);
                pictures.add(BASE + "image/" + image);
            }
            o.add("thumbnails", thumbs);
            o.add("pictures", pictures);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        // start of the next page, 0 when this page ends the list
        data.addProperty("next", end < all.size() ? end : 0);
        data.add("list", list);
        reply(exchange, 200, "ok", data);
    }

    private void add(HttpExchange exchange, JsonObject request, String mobile) throws IOException {
        String content = text(request, "feedback").trim();
        if (content.isEmpty()) {
            reply(exchange, 400, "feedback is empty", null);
            return;
        }
        Record r = new Record();
        for (String id : text(request, "img_ids").split(",")) {
            Image image = images.get(parseId(id));
            // only images this mobile uploaded are attached
            if (image != null && image.mobile.equals(mobile)) r.images.add(parseId(id));
        }
        r.id = ++lastRecordId;
        r.mobile = mobile;
        r.user = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        r.content = content;
        r.contact = text(request, "contact");
        r.memo = text(request, "memo");
        r.from = text(request, "from");
        records.add(0, r);
        JsonObject out = new JsonObject();
        out.addProperty("id", String.valueOf(r.id));
        reply(exchange, 200, "ok", out);
    }

    private static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parseId(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void reply(HttpExchange exchange, int code, String message, JsonObject data) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        if (data != null) out.add("data", data);
        StubServer.send(exchange, 200, "application/json; charset=utf-8", out.toString());
    }

    /** Fields of a multipart/form-data body; file parts go to files. */
    private static Map<String, String> multipart(byte[] body, String boundary, Map<String, byte[]> files) {
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length + 2; // after the delimiter's CRLF
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2); // minus CRLF before delimiter
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) files.put(name, content);
                else fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return fields;
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
