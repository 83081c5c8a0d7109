/*
 * Stand-in for the app's API server (https://static.app.example/..., and https://static.example/... for web
 * resources), not the real server. Endpoints, fields and answer codes: stubs/server/API.md.
 * In-memory state: accounts (seeded from api/users.json), SMS codes it sent, image codes it drew, tokens it
 * issued, serial numbers of checked phones, click reports and login infos it received. Products, ads and static
 * files come from api/products.json, api/ads.json and api/static/.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiService implements StubServer.Service {

    private static final String JSON = "application/json;charset=utf-8";

    /** An account. */
    static class User {
        String phone;
        String password;
        String userId;
        String productHidden;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new HashMap<>();
    private int nextUserId = 20001;
    /** phone -> last SMS code sent; usedCodes holds phone+code pairs already used. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    /** image-code key -> text; a key is removed at its first check. */
    private final Map<String, String> captchas = new HashMap<>();
    /** token -> userId */
    private final Map<String, String> tokens = new HashMap<>();
    /** serial number -> phone + "/" + code */
    private final Map<String, String> serials = new HashMap<>();
    private final List<Map<String, String>> clickReports = new ArrayList<>();
    private final List<Map<String, String>> loginInfos = new ArrayList<>();

    public ApiService() {
        try {
            byte[] data = StubServer.resource("api/users.json");
            if (data != null) {
                List<User> seed = gson.fromJson(new String(data, StandardCharsets.UTF_8),
                        new TypeToken<List<User>>() { }.getType());
                for (User u : seed) users.put(u.phone, u);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/api/") || path.startsWith("/mem/")) {
            JsonObject answer = answer(exchange, path);
            if (answer == null) StubServer.send(exchange, 404, "text/plain", "no such path " + path);
            else StubServer.send(exchange, 200, JSON, gson.toJson(answer));
        } else {
            staticFile(exchange, path);
        }
    }

    private JsonObject answer(HttpExchange exchange, String path) throws IOException {
        switch (path) {
            case "/api/product/click/report":
                return clickReport(exchange);
            case "/api/product/retain":
                return retainProducts(StubServer.form(exchange));
            case "/api/advertising":
                return advertising(StubServer.form(exchange));
            case "/mem/user/collectLoginInfo":
                return collectLoginInfo(exchange);
            case "/mem/user/imageCode":
                return imageCode();
            case "/mem/user/sendSmsCode":
                return sendSmsCode(StubServer.form(exchange));
            case "/mem/user/loginByCode":
                return loginByCode(StubServer.form(exchange));
            case "/mem/user/loginByPassword":
                return loginByPassword(StubServer.form(exchange));
            case "/mem/user/checkPhone":
                return checkPhone(StubServer.form(exchange));
            case "/mem/user/setPassword":
                return setPassword(StubServer.form(exchange));
            default:
                return null;
        }
    }

    // ---- envelope ----

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("respCode", "1000");
        o.addProperty("respMsg", "success");
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("respCode", code);
        o.addProperty("respMsg", message);
        o.add("data", null);
        return o;
    }

    // ---- products, ads, reports ----

    private synchronized JsonObject clickReport(HttpExchange exchange) throws IOException {
        Map<String, String> report = new LinkedHashMap<>(StubServer.form(exchange));
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            report.putIfAbsent(h.getKey().toLowerCase(Locale.ROOT), String.join(",", h.getValue()));
        }
        clickReports.add(report);
        JsonObject data = new JsonObject();
        data.addProperty("reportId", clickReports.size());
        return ok(data);
    }

    private JsonObject retainProducts(Map<String, String> form) throws IOException {
        JsonObject file = dataFile("api/products.json");
        JsonObject positions = file.getAsJsonObject("positions");
        String position = form.getOrDefault("position", "");
        JsonArray ids = positions.has(position) ? positions.getAsJsonArray(position) : file.getAsJsonArray("default");
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement p : file.getAsJsonArray("products")) {
                if (p.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) list.add(p);
            }
        }
        return ok(list);
    }

    private JsonObject advertising(Map<String, String> form) throws IOException {
        String type = form.getOrDefault("type", "");
        int id = parseInt(form.get("id"));
        int sort = parseInt(form.get("sort"));
        JsonObject file = dataFile("api/ads.json");
        if (!file.has(type)) return fail("1002", "unknown advertising type " + type);
        JsonObject next = null;
        for (JsonElement e : file.getAsJsonArray(type)) {
            JsonObject ad = e.getAsJsonObject();
            int s = ad.get("sort").getAsInt();
            int i = ad.get("id").getAsInt();
            boolean after = s > sort || (s == sort && i > id);
            if (after && (next == null || s < next.get("sort").getAsInt()
                    || (s == next.get("sort").getAsInt() && i < next.get("id").getAsInt()))) {
                next = ad;
            }
        }
        return ok(next);
    }

    private JsonObject collectLoginInfo(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        Map<String, String> info;
        try {
            info = gson.fromJson(body, new TypeToken<LinkedHashMap<String, String>>() { }.getType());
        } catch (RuntimeException e) {
            info = null;
        }
        if (info == null) return fail("1002", "JSON body expected");
        String userId;
        synchronized (this) {
            userId = token == null ? null : tokens.get(token);
            if (userId == null) return fail("1004", "not logged in");
            info.put("from-cache", exchange.getRequestHeaders().getFirst("from-cache"));
            info.put("userId", userId);
            loginInfos.add(info);
        }
        JsonObject o = ok(null);
        o.addProperty("userId", userId);
        return o;
    }

    // ---- log-in ----

    private synchronized JsonObject imageCode() throws IOException {
        String key = UUID.randomUUID().toString().replace("-", "");
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(key, text);
        System.out.println("[image code] " + key + ": " + text);
        JsonObject data = new JsonObject();
        data.addProperty("codeKey", key);
        data.addProperty("image", Base64.getEncoder().encodeToString(drawCode(text)));
        return ok(data);
    }

    private synchronized JsonObject sendSmsCode(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        if (!validPhone(phone)) return fail("1002", "手机号格式错误");
        if (smsCodes.containsKey(phone)) { // a further code for the phone needs an image code
            String key = form.getOrDefault("codeKey", "");
            String expected = captchas.remove(key);
            if (expected == null || !expected.equals(form.getOrDefault("imageCode", "").trim())) {
                return fail("1006", "请输入图形验证码");
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code is only printed to standard output, and no text message goes to the phone,
        // unlike a real SMS code service, which delivers the code by SMS.
        System.out.println("[sms] to " + phone + ": " + code);
        return ok(null);
    }

    private synchronized JsonObject loginByCode(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        if (!validPhone(phone)) return fail("1002", "手机号格式错误");
        if (!useCode(phone, form.get("smsCode"))) return fail("1003", "验证码错误");
        User user = users.get(phone);
        if (user == null) {
            user = new User();
            user.phone = phone;
            user.userId = String.valueOf(nextUserId++);
            user.productHidden = "N";
            users.put(phone, user);
        }
        return loggedIn(user);
    }

    private synchronized JsonObject loginByPassword(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        String password = form.getOrDefault("password", "");
        if (!validPhone(phone) || password.isEmpty()) return fail("1002", "请输入手机号和密码");
        User user = users.get(phone);
        if (user == null || user.password == null || !user.password.equals(password)) {
            return fail("1005", "手机号或密码错误");
        }
        return loggedIn(user);
    }

    private JsonObject loggedIn(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.userId);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("userId", user.userId);
        data.addProperty("phone", user.phone);
        data.addProperty("productHidden", user.productHidden == null ? "N" : user.productHidden);
        return ok(data);
    }

    private synchronized JsonObject checkPhone(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        if (!validPhone(phone)) return fail("1002", "手机号格式错误");
        if (!users.containsKey(phone)) return fail("1005", "该手机号未注册");
        String code = form.get("smsCode");
        if (!useCode(phone, code)) return fail("1003", "验证码错误");
        String serial = UUID.randomUUID().toString().replace("-", "");
        serials.put(serial, phone + "/" + code);
        JsonObject data = new JsonObject();
        data.addProperty("serialNumber", serial);
        return ok(data);
    }

    private synchronized JsonObject setPassword(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        String password = form.getOrDefault("password", "");
        if (!validPhone(phone)) return fail("1002", "手机号格式错误");
        if (password.length() < 6 || password.length() > 20) return fail("1002", "密码须为6-20位");
        String serial = form.getOrDefault("serialNumber", "");
        if (!(phone + "/" + form.get("smsCode")).equals(serials.get(serial))) {
            return fail("1007", "流水号无效");
        }
        serials.remove(serial);
        users.get(phone).password = password;
        return ok(null);
    }

    /** True (and the code used up) when code is the last SMS code sent to phone and not used yet. */
    private boolean useCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || code == null || !sent.equals(code.trim()) || usedCodes.contains(phone + "/" + sent)) {
            return false;
        }
        usedCodes.add(phone + "/" + sent);
        return true;
    }

    private static boolean validPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    // ---- inspection (what the SMS device / the image shows) ----

    /** The last SMS code sent to phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The text of an image code not checked yet, or null. */
    public synchronized String captchaText(String key) {
        return captchas.get(key);
    }

    public synchronized List<Map<String, String>> clickReports() {
        return new ArrayList<>(clickReports);
    }

    public synchronized List<Map<String, String>> loginInfos() {
        return new ArrayList<>(loginInfos);
    }

    // ---- files ----

    private void staticFile(HttpExchange exchange, String path) throws IOException {
        String type = path.endsWith(".png") ? "image/png"
                : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".gif") ? "image/gif"
                : path.endsWith(".js") ? "application/x-javascript"
                : path.endsWith(".css") ? "text/css"
                : path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream";
        StubServer.sendFile(exchange, "api/static" + path, type);
    }

    private static JsonObject dataFile(String name) throws IOException {
        byte[] data = StubServer.resource(name);
        if (data == null) throw new IOException("missing data file " + name);
        return JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the image code: digits of a 5x7 font, scaled, drawn into a PNG ----

    private static final String[] FONT = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11111000100010000010000011000101110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    private byte[] drawCode(String text) throws IOException {
        int scale = 4;
        BufferedImage image = new BufferedImage((text.length() * 6 + 2) * scale, 11 * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x224488));
        for (int k = 0; k < text.length(); k++) {
            String glyph = FONT[text.charAt(k) - '0'];
            int x0 = (2 + k * 6) * scale;
            int y0 = 2 * scale + (k % 2) * scale / 2;
            for (int i = 0; i < 35; i++) {
                if (glyph.charAt(i) == '1') g.fillRect(x0 + i % 5 * scale, y0 + i / 5 * scale, scale, scale);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
