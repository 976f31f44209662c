package rs.netlink.android.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.SplashActivity;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.testsupport.AppDriver;

/** Start-up and shell helpers shared by the tests of this package. */
final class ShellDriver {

    private ShellDriver() {
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
    }

    /** Starts the splash from the launcher without showing it, so its promo never ends by itself. */
    static ActivityController<SplashActivity> splash() {
        return AppDriver.start(SplashActivity.class, launcherIntent());
    }

    /** Launcher -> splash promo -> version check -> start-up chain -> MainActivity. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launchToMain() {
        Activity splash = splash().get();
        AppDriver.makeVisible(splash);
        AppDriver.await("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = (ActivityController<MainActivity>) AppDriver.follow(splash);
        AppDriver.makeVisible(main.get());
        return main;
    }

    /** Waits until home shows the stand-in's banners, its promo strip and its promo lists. */
    static void awaitHome(MainActivity main) {
        AppDriver.await("home with banners, promo strip and promo lists", () -> {
            if (!AppDriver.homePromosPlaced(main)) return false;
            View home = main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT").getView();
            ViewPager banners = home.findViewById(R.id.view_pager_banners);
            ViewGroup strip = home.findViewById(R.id.promo_header_container);
            return banners.getAdapter() != null && banners.getAdapter().getCount() > 1 && strip.getChildCount() > 1;
        });
    }

    /** MainActivity started by another screen after a launch (which made the device id). */
    static ActivityController<MainActivity> main(Intent intent) {
        AppUtils.getOrCreateDeviceId(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = AppDriver.start(MainActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppDriver.makeVisible(main.get());
        return main;
    }

    /** No stored user (the preferences store outlives a test). */
    static void guest() {
        AppDriver.installProviders();
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(new User());
    }

    /** The stand-in's data file. */
    static JsonObject shopData() {
        try {
            File file = new File(System.getProperty("shop.dir"), "data/shop.json");
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the first customer of the stand-in's data in through the app's Login (which stores the user). */
    static User login() {
        JsonObject customer = shopData().getAsJsonArray("customers").get(0).getAsJsonObject();
        return AppDriver.logIn(customer.get("email").getAsString(), customer.get("password").getAsString());
    }
}
