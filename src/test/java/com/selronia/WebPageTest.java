package com.selronia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.util.VersionUtils;
import com.selronia.common.config.StoragePaths;
import com.selronia.common.device.UserStore;
import com.selronia.common.ui.BackDetainDialog;
import com.selronia.common.ui.DownloadProductDialog;
import com.selronia.jsinteract.JsonUtils;
import com.welvalor.sdk.activity.FeedbackMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** GeneralWebActivity and BaseWebActivity: nav bar, loading, retry, cache, click report, bridge, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTestBase {
    /**
     * The URL ends in product id 101, which the first test expects back as the productId of its
     * click report.
     */
    private static final String PAGE = "https://static.app.example/web/dist/#/productDetail/101";

    @Test
    public void webPageShowsItsNavBarLoadsRetriesCachesAndReportsTheClick() throws Exception {
        // The nav JSON sets the bar colour, the title text and colour, and a right button whose
        // callback is home; the title colour #00FF00 is checked below as the opaque int
        // 0xFF00FF00.
        String nav = "{\"nav\":{\"bgColor\":\"#FF0000\",\"title\":{\"text\":\"详情\",\"textColor\":\"#00FF00\"},"
                + "\"right\":{\"text\":\"首页\",\"callback\":\"home\"}}}";
        // The third argument comes back as the report's category, and the fourth is the key the
        // click report is later looked up by.
        GeneralWebActivity web = openWeb(PAGE, nav, "home", "E6", false, false);
        TextView title = web.findViewById(R.id.tv_title_text);
        TextView right = web.findViewById(R.id.tv_title_right);
        assertEquals("详情", title.getText().toString());
        assertEquals(0xFF00FF00, title.getCurrentTextColor());
        assertEquals("首页", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        // With nav JSON given, the page still loads its URL unchanged.
        assertEquals(PAGE, loadedUrl(web));

        // loading and retry, as the page's client reports them
        WebView webView = webView(web);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View progress = web.findViewById(R.id.pb_web_progress);
        View retry = web.findViewById(R.id.tv_web_retry);
        // onPageStarted shows the progress bar; an error reported before onPageFinished must leave
        // the retry view up after finishing hides the progress.
        client.onPageStarted(webView, PAGE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", PAGE);
        client.onPageFinished(webView, PAGE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The error does not change the title set from the nav JSON.
        assertEquals("详情", title.getText().toString());
        // Loading another URL first proves that retry reloads the page URL, not whatever the
        // WebView loaded last.
        webView.loadUrl("about:blank");
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(PAGE, loadedUrl(web));

        // static files: fetched into the cache on first sight, then answered from it
        String js = "https://static.example/js/app.js";
        // The cache file is named after the last path segment of the request URL; deleting it
        // forces the first-sight path.
        File cached = new File(StoragePaths.webCacheDir, "app.js");
        cached.delete();
        // On first sight the request is not answered (null), so the WebView fetches it itself
        // while the file lands in the cache in the background, hence the await.
        assertNull(client.shouldInterceptRequest(webView, js));
        await("app.js cached", cached::exists);
        WebResourceResponse response = client.shouldInterceptRequest(webView, js);
        // The second request for the same URL is answered from the cache, with the JavaScript MIME
        // type and exactly the bytes the server holds.
        assertEquals("application/x-javascript", response.getMimeType());
        assertArrayEquals(StubServer.resource("api/static/js/app.js"), response.getData().readAllBytes());

        // The report is sent asynchronously, so the test polls until it appears under E6 before
        // reading its fields.
        await("click report", () -> clickReport("E6") != null);
        Map<String, String> report = clickReport("E6");
        assertEquals("home", report.get("category"));
        assertEquals("101", report.get("productId"));
        assertEquals("android", report.get("os"));
        assertEquals("selronia", report.get("channel"));
    }

    @Test
    public void navBarJsonRules() {
        // Without nav JSON the bar follows the activity's own title.
        GeneralWebActivity web = openWeb(PAGE, null, "home", null, false, false);
        View bar = web.findViewById(R.id.vg_title_bar);
        TextView title = web.findViewById(R.id.tv_title_text);
        web.setTitle("页面标题");
        assertEquals("页面标题", title.getText().toString());

        // hide removes the whole bar, whatever the other fields say.
        web.applyNavigationBar("{\"nav\":{\"hide\":true,\"title\":{\"text\":\"X\"}}}");
        assertEquals(View.GONE, bar.getVisibility());
        // A later call shows the bar again: backKeyHide hides the back arrow, the unparsable
        // bgColor raises nothing, and a right entry without text keeps the right button hidden.
        web.applyNavigationBar("{\"nav\":{\"backKeyHide\":true,\"bgColor\":\"no colour\",\"title\":{\"text\":\"T\"},"
                + "\"right\":{\"callback\":\"loan\"}}}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.iv_title_back).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.tv_title_right).getVisibility());
        assertEquals("T", title.getText().toString());
        // Once the nav JSON has set a title, setTitle no longer overrides it.
        web.setTitle("另一个标题");
        assertEquals("T", title.getText().toString());
        // Invalid JSON and an empty object both change nothing: the bar stays visible and the
        // title stays T.
        web.applyNavigationBar("not json");
        web.applyNavigationBar("{}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("T", title.getText().toString());
    }

    @Test
    public void pageCallsEachBridgeHandler() throws Exception {
        // Phone and token are stored first; the answers below show getAppInfo returns the phone
        // and getDeviceInfo the token.
        UserStore.setAccountPhone("13800000001");
        UserStore.setUserToken("token-1");
        GeneralWebActivity web = openWeb(PAGE, null, "home", null, false, false);
        WebView webView = webView(web);

        // Each answer is compared with JsonUtils' own success envelope, so the test follows any
        // change to that format.
        assertEquals(JsonUtils.buildSuccessResponse("13800000001"), call(webView, "getAppInfo", ""));
        assertEquals(JsonUtils.buildSuccessResponse("token-1"), call(webView, "getDeviceInfo", ""));
        assertEquals(JsonUtils.buildSuccessResponse(VersionUtils.getVersionName()),
                call(webView, "getVersionName", ""));
        // getNativeHeader's result object carries the channel, the stored token and a fixed
        // terminalId.
        JSONObject header = new JSONObject(call(webView, "getNativeHeader", "")).getJSONObject("result");
        assertEquals("selronia", header.getString("channel"));
        assertEquals("token-1", header.getString("token"));
        assertEquals("hqwyandroid", header.getString("terminalId"));

        // A bridge call to setNavigationBar applies the same nav JSON rules as applyNavigationBar.
        call(webView, "setNavigationBar", "{\"nav\":{\"title\":{\"text\":\"桥\"}}}");
        assertEquals("桥", ((TextView) web.findViewById(R.id.tv_title_text)).getText().toString());
        // openPage answers success with no data and logs the page name under the AnalyticsUtil
        // tag.
        assertEquals(JsonUtils.buildSuccessResponse(null), call(webView, "openPage", "{\"page\":\"page_1\"}"));
        assertTrue(ShadowLog.getLogsForTag("AnalyticsUtil").stream().anyMatch(l -> l.msg.contains("page_1")));
        // openFeedback starts FeedbackMainActivity from the page.
        call(webView, "openFeedback", "");
        assertEquals(FeedbackMainActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertEquals(JsonUtils.buildSuccessResponse(null), call(webView, "checkUpgrade", ""));
    }

    /**
     * Incremented per bridge call, so the prefix check below only matches this call's answer.
     */
    private int callId;

    /** The page's part: a bridge call as the page sends it; returns the answer given to the page. */
    private String call(WebView webView, String handler, String data) throws Exception {
        String id = "cb" + (++callId);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "jsbridge://call/" + handler + "?data=" + Uri.encode(data) + "&callbackId=" + id);
        // The handler answers on the main looper, which must drain before the evaluated script is
        // read.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "window.JSBridge._callback(\"" + id + "\", ";
        assertTrue(js, js.startsWith(prefix));
        // The script ends in a JSON string literal and a closing parenthesis; wrapping that
        // literal in brackets lets JSONArray unescape it. Example:
        // window.JSBridge._callback("cb1", "abc") leaves "abc", parsed as ["abc"], giving abc.
        return new JSONArray("[" + js.substring(prefix.length(), js.length() - 1) + "]").getString(0);
    }

    @Test
    public void backPressDetainDialogCountsDownToAProductOrCloses() {
        // The trailing comment names 103 as the detail category's first product, the one the
        // countdown opens.
        GeneralWebActivity web = openWeb(PAGE, null, "detail", "E1", false, true); // detail's first product: 103
        BackDetainDialog dialog = pressBack(web);
        // Four seconds of main-looper time let the countdown, shown from 3, run out.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // When the countdown ends, the page loads product 103's detail, the dialog is dismissed
        // and the page stays open.
        assertEquals("https://static.app.example/web/dist/#/productDetail/103", loadedUrl(web));
        assertFalse(dialog.isShowing());
        assertFalse(web.isFinishing());

        GeneralWebActivity closed = openWeb(PAGE, null, "home", "E1", false, true);
        // The close icon finishes the page.
        pressBack(closed).findViewById(R.id.iv_close).performClick();
        assertTrue(closed.isFinishing());

        GeneralWebActivity notToday = openWeb(PAGE, null, "home", "E1", false, true);
        // The not-prompt choice finishes the page too; a new page afterwards finishes on its first
        // back press with no dialog, so the choice carries across pages.
        pressBack(notToday).findViewById(R.id.tv_not_prompt).performClick();
        assertTrue(notToday.isFinishing());
        GeneralWebActivity later = openWeb(PAGE, null, "home", "E1", false, true);
        later.onBackPressed();
        assertTrue(later.isFinishing());
    }

    /** Back press on a page with the detain dialog; returns the dialog once its countdown shows. */
    private static BackDetainDialog pressBack(GeneralWebActivity web) {
        // The dialog shown before the press is kept, so the wait ends only on a new dialog and not
        // on one left from an earlier page.
        BackDetainDialog before = shownDialog(BackDetainDialog.class);
        web.onBackPressed();
        // A countdown reading 3 shows the dialog is both shown and started.
        await("detain dialog", () -> shownDialog(BackDetainDialog.class) != before
                && "3".equals(((TextView) shownDialog(BackDetainDialog.class).findViewById(R.id.tv_time))
                .getText().toString()));
        return shownDialog(BackDetainDialog.class);
    }

    @Test
    public void downloadShowsRecommendedProductsAndOpensTheClickedOne() {
        // The nav right text is reused as the app name in the download tip checked below.
        GeneralWebActivity web = openWeb(PAGE, "{\"nav\":{\"right\":{\"text\":\"闪借\"}}}", "detail", "E1",
                false, true);
        // Fires the WebView's download callback as a page link would; the DownloadManager must
        // then hold exactly one request.
        shadowOf(webView(web)).getDownloadListener().onDownloadStart("https://static.app.example/app.apk",
                "agent", "", "application/vnd.android.package-archive", 100);
        DownloadManager manager = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadProductDialog dialog = shownDialog(DownloadProductDialog.class);
        assertEquals("闪借正在下载，请稍后...", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
        ListView products = dialog.findViewById(R.id.lv_products);
        // The product list loads asynchronously, and the adapter stays null until it arrives.
        await("products", () -> products.getAdapter() != null);
        assertEquals(2, products.getAdapter().getCount());
        // Row 0 is built straight from the adapter to check its name and the rate and term line.
        View row = products.getAdapter().getView(0, null, products);
        assertEquals("易贷", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("利率0.06% · 期限14天",
                ((TextView) row.findViewById(R.id.tv_rate_and_loan_time)).getText().toString());
        // Tapping the row loads product 103's detail, closes the dialog and reports the click
        // under the key 1103L103.
        row.findViewById(R.id.vg_container_download).performClick();
        assertEquals("https://static.app.example/web/dist/#/productDetail/103", loadedUrl(web));
        assertFalse(dialog.isShowing());
        await("product click report", () -> clickReport("1103L103") != null);
        assertEquals("103", clickReport("1103L103").get("productId"));

        // once a download started, back press closes the page without the detain dialog
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // shownDialog returns null here, so no detain dialog was created.
        assertNull(shownDialog(BackDetainDialog.class));
    }
}
