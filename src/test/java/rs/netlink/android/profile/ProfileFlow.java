package rs.netlink.android.profile;

import android.app.Activity;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.api.RegisterApi;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.testsupport.AppDriver;

/** Steps the account tests share: the profile tab from the drawer, form filling, a fresh account. */
public final class ProfileFlow {

    public static final String PASSWORD = "Lozinka123";

    private ProfileFlow() {
    }

    /** PreferencesManager outlives a test's application: each test states who is logged in. */
    public static void guest() {
        AppDriver.installProviders();
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(new User());
    }

    public static User stored() {
        return PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    public static void type(Activity a, int id, String text) {
        ((InputFieldLayout) a.findViewById(id)).setText(text);
    }

    /** The message an input keeps for its error icon, or null. */
    public static String errorOf(Activity a, int id) {
        try {
            Field f = InputFieldLayout.class.getDeclaredField("errorMessage");
            f.setAccessible(true);
            return (String) f.get(a.findViewById(id));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The controller of the main screen openProfileTab built last. */
    public static org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    /** Main screen once home has placed its promos, then the drawer's profile row. */
    public static MainActivity openProfileTab() {
        mainController = AppDriver.start(MainActivity.class, new Intent());
        MainActivity main = mainController.get();
        AppDriver.await("home", () -> AppDriver.homePromosPlaced(main));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout_activity_main)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.navigation_profile).performClick();
        AppDriver.await("profile tab", () -> profileScreen(main) != null && profileScreen(main).getView() != null);
        return main;
    }

    /** Logged in: the profile tab's options, then the row with the given id; returns what it opened. */
    public static Activity openOption(int rowId) {
        MainActivity main = openProfileTab();
        if (!(profileScreen(main) instanceof ProfileOptionsFragment)) throw new AssertionError("not logged in");
        main.findViewById(rowId).performClick();
        return AppDriver.follow(main).get();
    }

    public static Fragment profileScreen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("PROFILE_LOGIN_REGISTER_FRAGMENT");
    }

    /** Registers a new account through the app's RegisterApi, which stores it as the logged-in user. */
    public static String registerFresh() {
        return registerFresh(null);
    }

    /** With a PIB the account is a company's ("pravno"). */
    public static String registerFresh(String pib) {
        rs.netlink.android.testsupport.ShopServerProcess.ensureRunning();
        guest();
        String email = "acct." + System.nanoTime() + "@example.rs";
        User u = new User();
        u.setTitle("Gospodin");
        u.setFirstName("Marko");
        u.setLastName("Marković");
        u.setDateOfBirth("1990-03-05");
        u.setEmail(email);
        u.setMobile("0641234567");
        u.setPassword(PASSWORD);
        u.setCustomerType(pib == null ? "fizicko" : "pravno");
        u.setTaxNumber(pib);
        u.setCompanyName(pib == null ? null : "Mika d.o.o.");
        u.setTermsAccepted(true);
        final boolean[] done = new boolean[1];
        RegisterApi.registerUser(u, RuntimeEnvironment.getApplication(), new RegisterApi.RegisterCallback() {
            @Override
            public void onSuccess(User user) {
                done[0] = true;
            }

            @Override
            public void onError(int errorCode, String errorMesage) {
                throw new AssertionError("registration refused: " + errorCode + " " + errorMesage);
            }
        });
        AppDriver.await("registration", () -> done[0]);
        return email;
    }
}
