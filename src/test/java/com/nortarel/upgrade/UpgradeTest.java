/*
 * Runs the upgrade SDK under Robolectric against a stub server that the whole class shares,
 * started once before all tests and stopped after them. Before each test, setUp clears static
 * caches held by Prefs, FileProvider and OriginDownloadClient, resets UpdateManager's static
 * listener and pending update, and initializes the SDK again, so no state tied to an earlier
 * test's Application reaches the next test. Each test starts a check, a download or an install. It
 * then pumps the main looper through waitFor until the background result arrives. Finally it
 * inspects started activity intents, toasts, files on disk and the requests queued with
 * ShadowDownloadManager.
 */
package com.nortarel.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.nortarel.upgrade.util.AppUtils;
import com.nortarel.upgrade.util.Digest;
import com.nortarel.upgrade.util.FirstOpenTracker;
import com.nortarel.upgrade.util.Prefs;
import com.nortarel.upgrade.util.UpdateCallback;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The upgrade SDK's jobs against the stand-in update server (stubs/server UpdateService). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeTest {

    /**
     * Set in startServer and stopped in stopServer, so every test in the class talks to the same
     * server instance.
     */
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Robolectric hands each test a fresh Application, which is why the static caches below
        // are cleared before initWithAppKey binds the SDK to it.
        app = RuntimeEnvironment.getApplication();
        // Prefs keeps the SharedPreferences of the first Application it saw; each test has a new one
        java.lang.reflect.Field prefs = Prefs.class.getDeclaredField("preferences");
        prefs.setAccessible(true);
        // Both arguments are null because the field is static: the first names no instance and the
        // second is the value written. This must happen before initWithAppKey at the end of setUp.
        prefs.set(null, null);
        // FileProvider keeps each authority's roots, and each test has a new external files dir
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // the download receiver is registered once on the Application, and each test has a new one
        java.lang.reflect.Field receiver = OriginDownloadClient.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        // Cleared so that a listener or pending update left by an earlier test cannot satisfy this
        // test's checks.
        UpdateManager.dialogListener = null;
        UpdateManager.pendingUpdate = null;
        // Every test starts on the "official" key; a test that needs another channel calls
        // initWithAppKey again, as the forced-update test does with "beta".
        UpdateManager.initWithAppKey(app, "official");
    }

    @Test
    public void initTracksFirstOpenOfAppAndOfEachVersion() {
        // Right after setUp's init, neither first-open flag is set for this Application.
        assertFalse(FirstOpenTracker.isFirstOpenDefaultBrowser());
        assertFalse(FirstOpenTracker.isFirstOpenForCurrentVersion());
        // Raising the version code above the default of 20201 makes the tracker report a first
        // open for the new version, but only until init runs again. Init then records 20201 as the
        // previous code, which the last assertion reads back.
        setVersionCode(20202);
        assertTrue(FirstOpenTracker.isFirstOpenForCurrentVersion());
        UpdateManager.initWithAppKey(app, "official");
        assertFalse(FirstOpenTracker.isFirstOpenForCurrentVersion());
        assertEquals(20201, Prefs.getInt("update2345_app_previous_version_code", -1));
    }

    @Test
    public void checkOnceWhenLatestShowsLoadingThenToast() {
        setVersionCode(20300); // = the newest release for every channel
        UpdateManager.checkUpdateOnce(app);
        // The first activity started is the loading dialog, whose "type" extra carries its
        // implementation as a Serializable.
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertTrue(loading.getSerializableExtra("type") instanceof LoadingDialogImpl);
        // The dialog is built and run through setup so that isFinishing can be checked once the
        // check ends.
        DialogAppInstallForUpdateActivity dialog = show(loading);

        waitForCheck();
        // No newer release means a toast, a finished loading dialog and no update dialog.
        assertEquals(app.getString(R.string.update2345_already_latest_version), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void checkOnceWithUpdateShowsDialogWhoseButtonsWork() throws Exception {
        // The version stays at the default, below the 2.3.0 release, so the check offers that
        // release.
        UpdateManager.checkUpdateOnce(app);
        // Discards the loading dialog's intent, so the next intent read is the update dialog.
        shadowOf(app).getNextStartedActivity(); // loading
        waitForCheck();
        Intent update = shadowOf(app).getNextStartedActivity();
        UpdateInfo info = (UpdateInfo) update.getSerializableExtra("UpdateInfo");
        assertEquals("https://update.example/download/selronia-2.3.0.apk", info.downurl);
        // The default of true makes this pass only when the extra is present and false, meaning a
        // normal update lets back close the dialog.
        assertFalse(update.getBooleanExtra("disableBackKey", true));

        DialogAppInstallForUpdateActivity dialog = show(update);
        assertEquals(app.getString(R.string.update2345_update_title_text, "2.3.0"), text(dialog, R.id.update2345_title));
        assertEquals("1. 登录更快捷\n2. 修复已知问题", text(dialog, R.id.update2345_content));
        // Cancel closes the dialog and starts nothing else, so no download is queued.
        dialog.findViewById(R.id.update2345_btn_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // confirm on mobile data: the not-wifi dialog, whose confirm downloads anyway
        dialog = show(update);
        // Wi-fi was never set, so confirming leads to the not-wifi dialog instead of a download.
        dialog.findViewById(R.id.update2345_btn_confirm).performClick();
        assertTrue(dialog.isFinishing());
        DialogAppInstallForUpdateActivity notWifi = show(shadowOf(app).getNextStartedActivity());
        notWifi.findViewById(R.id.update2345_btn_confirm).performClick();
        assertTrue(notWifi.isFinishing());
        // Only the not-wifi dialog's confirm queues a request with DownloadManager.
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void forcedUpdateOfChannelKeepsDialog() {
        UpdateManager.initWithAppKey(app, "beta"); // the channel with a newer, forced release
        UpdateManager.checkUpdateOnce(app);
        shadowOf(app).getNextStartedActivity();
        waitForCheck();
        Intent update = shadowOf(app).getNextStartedActivity();
        // The default of false makes this pass only when the extra is explicitly true.
        assertTrue(update.getBooleanExtra("disableBackKey", false));

        DialogAppInstallForUpdateActivity dialog = show(update);
        assertEquals(app.getString(R.string.update2345_update_title_text, "2.4.0"), text(dialog, R.id.update2345_title));
        // A forced release hides cancel, and the next two lines show that neither back nor confirm
        // finishes the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.update2345_btn_cancel).getVisibility());
        dialog.onBackPressed();
        dialog.findViewById(R.id.update2345_btn_confirm).performClick();
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void silentCheckPredownloadsOnWifiAfterDelay() throws Exception {
        // With wi-fi connected, the silent check predownloads the offered APK.
        setWifi(true);
        // The 3 matches the three seconds idled below; before that idle no file exists, even after
        // the check has finished.
        UpdateManager.checkUpdate(app, 3);
        waitForCheck();
        File apk = new File(app.getExternalFilesDir("Download"), "selronia-2.3.0.apk");
        assertFalse(apk.isFile()); // not before the delay

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Besides the file existing, this waits for the stored startDownloadTime to read 0 before
        // the bytes are compared.
        waitFor(() -> apk.isFile() && Prefs.getLong("startDownloadTime", 0) == 0);
        // The saved file must equal, byte for byte, what a direct fetch of the same URL returns.
        assertArrayEquals(fetch("https://update.example/download/selronia-2.3.0.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void startUpdateInstallsADownloadedFileWhoseMd5Matches() throws Exception {
        UpdateInfo info = info();
        // The file goes where the SDK looks for it, and its digest is stored as info.md5, so
        // startUpdate finds a match.
        File apk = AppUtils.getExternalFile(app, info.filename);
        apk.delete();
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        info.md5 = Digest.digestFile(apk);

        // A matching file goes straight to the installer, and no download request is made.
        UpdateManager.startUpdate(app, info);
        assertInstall(shadowOf(app).getNextStartedActivity(), info.filename);
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void startUpdateOnWifiDownloadsAndInstallsOnCompletion() throws Exception {
        setWifi(true);
        UpdateInfo info = info();
        // The md5 does not match any file on disk, so startUpdate must download.
        info.md5 = "an older file";
        // ShadowDownloadManager numbers downloads from 0, the download provider from 1 (0 means none to the SDK)
        app.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse(info.downurl)));
        UpdateManager.startUpdate(app, info);
        assertEquals(2, downloads().getRequestCount());
        // The SDK keeps its download id under "download_id"; the 0 default would only show if none
        // were stored.
        long id = Prefs.getLong("download_id", 0);
        DownloadManager.Request request = downloads().getRequest(id);
        assertEquals(info.downurl, shadowOf(request).getUri().toString());
        // Nothing installs before the download completes.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the DownloadManager's part: fetch the file to the destination, mark it done, broadcast
        File target = new File(shadowOf(request).getDestination().getPath());
        Files.write(target.toPath(), fetch(info.downurl));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling runs the completion receiver that the SDK registered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertInstall(shadowOf(app).getNextStartedActivity(), info.filename);
        assertNull(shadowOf(app).getNextStartedActivity()); // the installer opens once
    }

    @Test
    public void cancelledDownloadIsNoSuccess() {
        // Each callback appends its name in call order, so the printed list shows both which
        // callbacks ran and their order.
        final List<String> calls = new ArrayList<>();
        // no start time set: the download counts as cancelled at its first read
        UpdateApi.downloadApk(new File(app.getCacheDir(), "cancelled.apk").getPath(),
                "https://update.example/download/selronia-2.3.0.apk", new UpdateCallback<File>() {
                    @Override public void onStart() { }
                    @Override public void onSuccess(File file) { calls.add("success"); }
                    @Override public void onProgress(long progress, long total) { }
                    @Override public void onError() { calls.add("error"); }
                    @Override public void onFinish2() { calls.add("finish"); }
                });
        waitFor(() -> calls.contains("finish"));
        // Only onFinish2 runs: a cancelled download reports neither success nor error.
        assertEquals("[finish]", calls.toString());
    }

    @Test
    public void parseUpdateInfoRejectsAnEmptyOrNonJsonAnswer() {
        // An empty body and an HTML error page both yield null rather than an exception.
        assertNull(AppUtils.parseUpdateInfo(""));
        assertNull(AppUtils.parseUpdateInfo("<html>502</html>"));
    }

    // ---- helpers ----

    private UpdateInfo info() {
        // A normal-level update whose file name is the last segment of its download URL, so the
        // SDK's file path and the server's file agree.
        UpdateInfo info = new UpdateInfo();
        info.updatetype = "update";
        info.downurl = "https://update.example/download/selronia-2.3.0.apk";
        info.filename = "selronia-2.3.0.apk";
        info.update_level = UpdateInfo.UPDATE_LEVEL_NORMAL;
        return info;
    }

    /**
     * Accepts only an ACTION_VIEW of the APK mime type through a FileProvider content URI whose
     * path ends with the expected file name.
     */
    private void assertInstall(Intent intent, String filename) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.selronia.fileprovider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/" + filename));
    }

    private DialogAppInstallForUpdateActivity show(Intent intent) {
        // setup runs create, start, resume and visible, so the views exist and their click
        // handlers are bound.
        return Robolectric.buildActivity(DialogAppInstallForUpdateActivity.class, intent).setup().get();
    }

    private static String text(DialogAppInstallForUpdateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
    }

    private void setVersionCode(int code) {
        // Writes the version code into Robolectric's package info, where the SDK reads the app's
        // current version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(code);
    }

    private void setWifi(boolean connected) {
        // Builds a wi-fi NetworkInfo that is connected or disconnected as asked, and installs it
        // as ConnectivityManager's TYPE_WIFI network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole body the server returns for the URL, which serves as the expected bytes
        // of a download.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void waitForCheck() {
        // Polls until UpdateManager.checkState reads 1. Check-driven tests wait on this before
        // reading the next started activity.
        waitFor(() -> UpdateManager.checkState == 1);
    }

    /**
     * Background threads post their results to the main looper, which Robolectric runs only when
     * it is idled. So each round idles it, sleeps 20 ms and retries, failing with "timed out"
     * after 10 000 ms.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs any tasks posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
