/*
 * Checks the launch path from the launcher through SplashActivity to MainActivity under
 * Robolectric: the application's set-up, the rotating splash promo, the version comparison with
 * its update dialogs, and the routing to the server-down and no-internet screens. To choose a
 * branch without a server reply, tests call SplashActivity's onVersionsLoaded and onError
 * directly. They start the splash through ShellDriver.splash, which leaves its window invisible so
 * the promo does not advance on its own. Preferences outlive a test, so the first test reads the
 * launch counter beforehand and asserts on the difference.
 */
package rs.netlink.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.FacebookSdk;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import rs.netlink.android.MainActivity;
import rs.netlink.android.NoInternetConnectionActivity;
import rs.netlink.android.R;
import rs.netlink.android.ServerIsDownActivity;
import rs.netlink.android.SplashActivity;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.adapters.items.BrandEntry;
import rs.netlink.android.old.config.AppPreferences;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsThePromoChecksTheVersionAndOpensMainWithBrandsAndUnreadCount() throws Exception {
        ShellDriver.guest();
        // Counter 2 selects the free_delivery promo and advances the stored counter to 3, as the
        // next test's rotation table shows.
        AppPreferences.getInstance(app).setSplashAnimation(2);
        int launches = PreferencesManager.getInstance(app).getAppStartedCounter();

        assertTrue(app instanceof MultiDexApplication);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(app.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId());
        // getTracker is looked up by reflection on the application's runtime class, and it must
        // hand back an object.
        assertNotNull(app.getClass().getMethod("getTracker").invoke(app));

        Activity splash = ShellDriver.splash().get();
        assertEquals(app.getString(R.string.free_delivery), ((TextView) splash.findViewById(R.id.splashTextButton)).getText().toString());
        assertEquals(3, AppPreferences.getInstance(app).getSplashAnimation());

        // Only a visible window lets the promo end, so this is the step that lets the version
        // check and the start of MainActivity go ahead.
        AppDriver.makeVisible(splash);
        AppDriver.await("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(AppDriver.follow(splash).get() instanceof MainActivity);
        assertTrue(splash.isFinishing());
        // one launch: MainActivity started once and the launch counted once
        AppDriver.await("late callbacks", () -> true);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(launches + 1, PreferencesManager.getInstance(app).getAppStartedCounter());

        JsonObject shop = ShellDriver.shopData();
        Set<String> brands = new HashSet<>();
        for (JsonElement b : shop.getAsJsonArray("brands"))
            brands.add(b.getAsJsonObject().get("brand_name").getAsString());
        Set<String> stored = new HashSet<>();
        // Both sides are sets, so the order and any repeated names in the stored brands do not
        // matter.
        for (BrandEntry e : AppPreferences.getInstance(app).getBrands()) stored.add(e.getBrand());
        assertEquals(brands, stored);
        // nobody is logged in, so every notification of the stand-in is unread
        assertEquals(shop.getAsJsonArray("notifications").size(), PreferencesManager.getInstance(app).getNotificationCount());
    }

    @Test
    public void promoRotatesThroughTheThreeStoredCounters() {
        // Rows are indexed by counter - 1. Counter 1 shows call_us and stores 2, counter 2 shows
        // free_delivery and stores 3, and counter 3 shows always_cash_price and stores 1, which
        // closes the cycle.
        int[] next = {2, 3, 1};
        int[] title = {R.string.call_us, R.string.free_delivery, R.string.always_cash_price};
        for (int counter = 1; counter <= 3; counter++) {
            AppPreferences.getInstance(app).setSplashAnimation(counter);
            Activity splash = ShellDriver.splash().get();
            assertEquals(app.getString(title[counter - 1]), ((TextView) splash.findViewById(R.id.splashTextButton)).getText().toString());
            assertEquals(next[counter - 1], AppPreferences.getInstance(app).getSplashAnimation());
            // Only the third promo's animation repeats, three times; the other two play once, with
            // a repeat count of 0.
            assertEquals(counter == 3 ? 3 : 0, ((LottieAnimationView) splash.findViewById(R.id.mContentAnimationView)).getRepeatCount());
        }
    }

    @Test
    public void versionsBelowTheServedOnesAskForAnUpdateThatOpensTheStore() {
        // the installed version is 2.4.47 = 2004047: a higher first value forces the update
        SplashActivity forced = ShellDriver.splash().get();
        forced.onVersionsLoaded(2004048, 2004048);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.radioPs).performClick();
        dialog.findViewById(R.id.updateButton).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(forced).getNextStartedActivity().getDataString());

        // only the second value higher: the optional dialog, its update opens the Play Store (odd version)
        SplashActivity optional = ShellDriver.splash().get();
        optional.onVersionsLoaded(2004047, 2004048);
        Dialog second = ShadowDialog.getLatestDialog();
        // Comparing with the first dialog shows that this splash built a new dialog and did not
        // reuse the forced one.
        assertTrue(second != dialog && second.isShowing());
        // The optional dialog has no store radio group, so its update button goes straight to the
        // market link.
        assertNull(second.findViewById(R.id.radioVersionsGroup));
        second.findViewById(R.id.updateButton).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(optional).getNextStartedActivity().getDataString());

        // later closes the optional dialog and the start goes on to MainActivity
        second.findViewById(R.id.laterButton).performClick();
        assertTrue(!second.isShowing());
        AppDriver.await("MainActivity", () -> shadowOf(optional).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(optional).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedCheckOpensTheScreenForTheConnectivityAndTheSplashChecksAgainOnReturn() {
        ActivityController<SplashActivity> controller = ShellDriver.splash();
        SplashActivity splash = controller.get();

        // The network is still up here, so a failed check routes to ServerIsDownActivity.
        splash.onError("");
        assertEquals(ServerIsDownActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi NetworkInfo sends the same failure to NoInternetConnectionActivity
        // instead, so the screen depends on the connectivity state and not on the error.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        splash.onError("");
        Activity offline = AppDriver.follow(splash).get();
        assertTrue(offline instanceof NoInternetConnectionActivity);

        // the network comes back: the no-internet screen closes and the splash checks again
        shadowOf(connectivity).setActiveNetworkInfo(up);
        // Robolectric does not fire network callbacks itself, so the test calls onAvailable on
        // each registered one to act out the network returning.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onAvailable(connectivity.getActiveNetwork());
        assertTrue(offline.isFinishing());
        // Pausing and resuming the splash makes it run the check again; with the network back, the
        // check reaches MainActivity.
        controller.pause().resume();
        AppDriver.await("MainActivity", () -> {
            Intent next = shadowOf(splash).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });

        // left with back before a network comes: the closed screen no longer listens for one
        int listening = shadowOf(connectivity).getNetworkCallbacks().size();
        ActivityController<NoInternetConnectionActivity> left = AppDriver.start(NoInternetConnectionActivity.class,
                new Intent(app, NoInternetConnectionActivity.class));
        left.get().onBackPressed();
        left.pause().stop().destroy();
        assertEquals(listening, shadowOf(connectivity).getNetworkCallbacks().size());
    }
}
