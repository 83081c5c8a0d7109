/*
 * Tests HttpHelper's URL shortening, the respCode rules of OkGo's response interceptor, and the
 * error reports they log. Reports are read back from Robolectric's ShadowLog under the tag
 * "Statistics", where each line is "netInfo " followed by a JSON object. The interceptor is taken
 * from OkGo's private field by reflection and called directly with a body, a URL and a start time
 * in nanoseconds. The last test instead sends a request to the stub server and awaits the
 * callback. Result records what each StringCallback received.
 */
package com.selronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.ResponseInterceptor;
import com.lzy.okgo.callback.StringCallback;
import com.selronia.common.device.net.HttpHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** HttpHelper's respCode handling and request-error reports. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest extends AppTestBase {

    /** Records what a request's callback got. */
    private static class Result extends StringCallback {
        /**
         * Set only by onSuccess; code and message are set only by onError, and done is set by
         * either so await can stop.
         */
        String body;
        String code;
        String message;
        boolean done;

        @Override
        public void onSuccess(String s) {
            body = s;
            done = true;
        }

        @Override
        public void onError(Exception e, String code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }
    }

    /** The net-error reports Statistics got (as JSON), oldest first. */
    private static List<JSONObject> reports() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Statistics")) {
            // substring(8) drops the eight-character "netInfo " prefix: seven letters plus the
            // space.
            if (item.msg.startsWith("netInfo ")) list.add(new JSONObject(item.msg.substring(8)));
        }
        return list;
    }

    @Test
    public void simplifyUrlKeepsTheLastSegment() {
        // The result keeps the text from the last slash on. A trailing slash gives "/", null or
        // empty input gives "empty", and text without a slash comes back unchanged.
        assertEquals("/login", HttpHelper.simplifyUrl("api/user/login"));
        assertEquals("/", HttpHelper.simplifyUrl("api/"));
        assertEquals("empty", HttpHelper.simplifyUrl(null));
        assertEquals("empty", HttpHelper.simplifyUrl(""));
        assertEquals("login", HttpHelper.simplifyUrl("login"));
    }

    @Test
    public void respCodeInterceptorPassesOnly1000AsSuccess() throws Exception {
        Field field = OkGo.class.getDeclaredField("interceptor");
        field.setAccessible(true);
        ResponseInterceptor interceptor = (ResponseInterceptor) field.get(OkGo.getInstance());
        String url = "https://static.app.example/api/product/retain";

        Result ok = new Result();
        // respCode "1000" hands the body unchanged to onSuccess.
        interceptor.intercept(ok, "{\"respCode\":\"1000\",\"data\":[]}", url, System.nanoTime());
        assertEquals("{\"respCode\":\"1000\",\"data\":[]}", ok.body);

        Result refused = new Result();
        interceptor.intercept(refused, "{\"respCode\":\"1003\",\"respMsg\":\"验证码错误\"}", url, System.nanoTime());
        assertNull(refused.body);
        assertEquals("1003", refused.code);
        assertEquals("验证码错误", refused.message);
        // Code 1003 reaches onError with its code and message, yet logs no report.
        assertTrue(reports().isEmpty());

        Result busy = new Result();
        // The start time lies 2 500 000 000 ns (2.5 s) in the past, so the report's responseTime
        // must be at least 2500 ms. Code 1001, unlike 1003, is reported, with errorType 30.
        interceptor.intercept(busy, "{\"respCode\":\"1001\",\"respMsg\":\"busy\"}", url, System.nanoTime() - 2_500_000_000L);
        assertEquals("1001", busy.code);
        JSONObject report = reports().get(0);
        assertEquals("30", report.getString("errorType"));
        assertEquals("1001", report.getString("errorContent"));
        assertEquals("/retain", report.getString("requestUrlFunction"));
        assertTrue(Long.parseLong(report.getString("responseTime")) >= 2500);

        // A JSON body without respCode and a body that is not JSON both get the library's
        // format-error code and message.
        for (String body : new String[] {"{\"data\":1}", "<html>"}) {
            Result bad = new Result();
            interceptor.intercept(bad, body, url, System.nanoTime());
            assertEquals("networkLibrary_1000", bad.code);
            assertEquals("数据格式错误", bad.message);
        }
    }

    @Test
    public void requestErrorsAreReported() throws Exception {
        Result missing = new Result();
        // The server knows no such path and answers 404, which reaches onError as code "404".
        HttpHelper.getRequest("https://static.app.example/api/product/none").execute(missing);
        await("404 answer", () -> missing.done);
        assertEquals("404", missing.code);
        JSONObject report = null;
        // Keeps the last report for "/none", since other requests may have logged reports too.
        for (JSONObject r : reports()) {
            if ("/none".equals(r.getString("requestUrlFunction"))) report = r;
        }
        assertEquals("20", report.getString("errorType"));
        assertEquals("no such path /api/product/none", report.getString("errorContent"));
    }
}
