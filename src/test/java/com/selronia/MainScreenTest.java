/*
 * Launches MainActivity in the app's own WYApp and checks what it starts: the home web page, the
 * location permission request, the pop-up and floating ads, the silent update check,
 * GeneralWebActivity's right nav button, and the city header taken from a location fix. Ad state
 * is kept per day in the PreferencesHelper stores "popup_sp" and "suspend_sp". seenToday writes
 * today's date there, so a test can switch off the ad it does not exercise. Waits go through
 * AppTestBase.await, which idles the main looper while background requests to the stub server
 * answer. Dialogs are found through shownDialog and click reports through the server's record.
 */
package com.selronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.hj.util.PreferencesHelper;
import com.nortarel.upgrade.UpdateManager;
import com.selronia.common.device.GsonUtil;
import com.selronia.common.device.net.HttpHelper;
import com.selronia.common.entity.AdvertisingEntity;
import com.selronia.common.ui.BackDetainDialog;
import com.selronia.common.ui.PopupAdDialog;
import com.selronia.common.ui.SuspendView;
import com.selronia.login.LoginActivity;
import com.selronia.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The launcher screen and what it starts: ads, location, update check, tabs and the refresh event. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    private static MainActivity launch(Intent intent) {
        // setup brings the activity to resumed, which is where it starts its requests.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Marks today's pop-up (no ad after the last one) or floating ad (closed) as seen, so a test that is not
     * about them leaves no image load running into the next test.
     */
    private static void seenToday(boolean popup, boolean floating) {
        // Stores the ad with id 1 and sort 1 as today's last shown ad, so the day's next request
        // looks past it; the floating ad needs only the date.
        if (popup) {
            PreferencesHelper.getInstance("popup_sp").putString("popup_date", today());
            PreferencesHelper.getInstance("popup_sp").putString("popup_model", "{\"id\":1,\"sort\":1}");
        }
        if (floating) PreferencesHelper.getInstance("suspend_sp").putString("suspend_date", today());
    }

    @Test
    public void appStartsAtTheLauncherWithAdsLocationAndUpdateCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class that the manifest names.
        assertTrue(app instanceof WYApp);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity main = launch(launcher);
        assertEquals("https://static.app.example/web/dist/#/", loadedUrl(main));
        // The home page loads with the title bar hidden.
        assertEquals(View.GONE, main.findViewById(R.id.vg_title_bar).getVisibility());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        await("pop-up ad", () -> shownDialog(PopupAdDialog.class) != null);
        SuspendView floating = floating(main);
        await("floating ad", () -> floating.getVisibility() == View.VISIBLE);
        // A non-null dialogListener is the sign that the silent update check found a release.
        await("silent update check finds 2.3.0", () -> UpdateManager.dialogListener != null);
    }

    @Test
    public void popupAdShowsOncePerDay() {
        seenToday(false, true);
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        await("pop-up ad", () -> shownDialog(PopupAdDialog.class) != null);
        // Kept so the later checks can compare dialogs by identity.
        PopupAdDialog first = shownDialog(PopupAdDialog.class);
        PreferencesHelper prefs = PreferencesHelper.getInstance("popup_sp");
        assertEquals(today(), prefs.getString("popup_date"));
        // The stored model is the ad just shown, with id 1, alongside today's date.
        assertEquals(1, GsonUtil.getGson().fromJson(prefs.getString("popup_model"), AdvertisingEntity.class).id);

        // the same day asks for the ad after the one shown: there is none, so nothing shows
        new PopupAdDialog(main).loadPopup();
        // The wait holds only on time: it gives the second request 1.5 s to answer, after which
        // the last shown dialog must still be the first.
        long end = System.currentTimeMillis() + 1500;
        await("no second ad", () -> System.currentTimeMillis() > end);
        assertEquals(first, shownDialog(PopupAdDialog.class));

        // another day starts again from the first ad
        prefs.putString("popup_date", "2000-01-01");
        new PopupAdDialog(main).loadPopup();
        await("next day's ad", () -> shownDialog(PopupAdDialog.class) != first);
    }

    @Test
    public void popupAdOpensItsProductPageAfterLogInAndDetainsOnBack() {
        seenToday(false, true);
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        await("pop-up ad", () -> shownDialog(PopupAdDialog.class) != null);
        PopupAdDialog popup = shownDialog(PopupAdDialog.class);
        // Tapping the image dismisses the pop-up and starts GeneralWebActivity with the product
        // URL that UrlConfig builds from these arguments, plus the ad's JSON.
        popup.findViewById(R.id.iv_image).performClick();
        assertFalse(popup.isShowing());
        Intent page = shadowOf(main).getNextStartedActivity();
        String url = UrlConfig.getProductDetailUrl("20", "1", 0L, "25");
        assertEquals(url, page.getStringExtra("url"));
        assertTrue(page.getStringExtra("json").contains("新人专享"));

        // logged out: log-in opens first; leaving it closes the page
        GeneralWebActivity left = Robolectric.buildActivity(GeneralWebActivity.class, page).setup().get();
        // needLogin makes the page ask for LoginActivity for a result before loading anything,
        // with the title bar still hidden.
        ShadowActivity.IntentForResult request = shadowOf(left).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertNull(loadedUrl(left));
        assertEquals(View.GONE, left.findViewById(R.id.vg_title_bar).getVisibility());
        // A cancelled result while still logged out finishes the page.
        shadowOf(left).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(left.isFinishing());

        GeneralWebActivity web = Robolectric.buildActivity(GeneralWebActivity.class, page).setup().get();
        request = shadowOf(web).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        logIn(login, "13800000001", "abc12345");
        await("log-in", login::isFinishing);
        // Once logged in, the page stays and loads its URL even though the result code is
        // RESULT_CANCELED.
        shadowOf(web).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(web.isFinishing());
        assertEquals(url, loadedUrl(web));
        assertEquals(View.VISIBLE, web.findViewById(R.id.vg_title_bar).getVisibility());

        // back on the product page keeps the user with the detain dialog
        web.onBackPressed();
        await("detain dialog", () -> shownDialog(BackDetainDialog.class) != null);
        assertFalse(web.isFinishing());
    }

    @Test
    public void floatingAdOpensItsPageAndShowsUntilClosedForTheDay() {
        seenToday(true, false);
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        SuspendView floating = floating(main);
        await("floating ad", () -> floating.getVisibility() == View.VISIBLE);
        // A drawable on the image shows that the ad image has loaded.
        assertNotNull(((ImageView) floating.findViewById(R.id.iv_suspend)).getDrawable());

        // a tap opens the ad's page, reported with the app's version
        floating.findViewById(R.id.iv_suspend).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://static.app.example/web/dist/#/activity", page.getStringExtra("url"));
        assertEquals("21", page.getStringExtra("category"));
        assertTrue(page.getStringExtra("json").contains("限时活动"));
        Robolectric.buildActivity(GeneralWebActivity.class, page).setup();
        // Opening the page sends the click report for event 11F11, which carries the app's
        // version, 2.2.1.
        await("click report", () -> clickReport("11F11") != null);
        assertEquals("2.2.1", clickReport("11F11").get("version"));

        floating.findViewById(R.id.iv_close).performClick();
        // Closing hides the view and stores today's date, so a SuspendView created the same day
        // inflates no children.
        assertEquals(View.GONE, floating.getVisibility());
        assertEquals(today(), PreferencesHelper.getInstance("suspend_sp").getString("suspend_date"));
        assertEquals(0, new SuspendView(main).getChildCount());
    }

    @Test
    public void rightNavButtonGoesToTheMainTabOrRefreshesIt() {
        seenToday(true, true);
        // The nav JSON for the right button; String.format fills in the callback that the two
        // cases below differ by.
        String nav = "{\"nav\":{\"right\":{\"text\":\"去看看\",\"callback\":\"%s\"}}}";
        GeneralWebActivity web = openWeb("https://static.app.example/web/dist/#/a", String.format(nav, "loan"),
                "home", null, false, false);
        web.findViewById(R.id.tv_title_right).performClick();
        assertTrue(web.isFinishing());
        Intent toMain = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // "loan" finishes the page and brings MainActivity to the top with CLEAR_TOP; the
        // relaunched main loads the home URL with the callback's path appended.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity main = launch(toMain);
        assertEquals("https://static.app.example/web/dist/#/loan", loadedUrl(main));

        GeneralWebActivity other = openWeb("https://static.app.example/web/dist/#/b",
                String.format(nav, "topPreRecommend"), "home", null, false, false);
        other.findViewById(R.id.tv_title_right).performClick();
        assertTrue(other.isFinishing());
        // "topPreRecommend" also finishes the page, but this loop drains every started intent and
        // allows none that targets MainActivity; implicit intents have a null component.
        for (Intent next; (next = shadowOf(other).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null
                    || !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        // Instead, the main screen already running has its web view reloaded exactly once.
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
    }

    /** Android's Geocoder on a device that knows the place (Robolectric's answers are per Geocoder instance). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * A shadow that reports a geocoder as present and answers one fixed city address for any
         * coordinates.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("中国");
            address.setAdminArea("浙江省");
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locationFixSetsTheCityHeader() throws Exception {
        seenToday(true, true);
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission, enabling the network provider and setting a last known location
        // give the app a fix without waiting for location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        launch(new Intent(app, MainActivity.class));

        // The header holds the city name URL-encoded as UTF-8, and the click report's city field
        // carries the same encoded value.
        String city = URLEncoder.encode("杭州市", "UTF-8");
        await("city header", () -> city.equals(HttpHelper.getCity()));
        // The click event id "E9" makes opening this page send a report that should now include
        // the city.
        openWeb("https://static.app.example/web/dist/#/c", null, "home", "E9", false, false);
        await("click report", () -> clickReport("E9") != null);
        assertEquals(city, clickReport("E9").get("city"));
    }

    private static String today() {
        // The yyyy-MM-dd form matches the dates stored under popup_date and suspend_date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** The floating ad the main screen added (the parent of its inflated layout). */
    private static SuspendView floating(MainActivity main) {
        // iv_suspend's parent is the root of the inflated layout, and that root's parent is the
        // SuspendView.
        return (SuspendView) main.findViewById(R.id.iv_suspend).getParent().getParent();
    }
}
