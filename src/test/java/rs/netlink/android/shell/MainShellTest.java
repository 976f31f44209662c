/*
 * Drives MainActivity as the app's shell: the drawer rows and their active indicators, the toolbar
 * menu and search field, the cart and notification counters, the location permission snackbar, the
 * rating and feedback prompt, and launch extras that open a screen directly. Tests set state
 * through PreferencesManager, which the activity's behaviour here depends on, then start the
 * activity or pause and resume it. Because that store outlives a test, logOut resets it to a guest
 * after each one. Whether a user is logged in decides which drawer rows are visible.
 */
package rs.netlink.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.SearchActivity;
import rs.netlink.android.allPromotions.ProductsAllPromotions;
import rs.netlink.android.api.FavoritesRequests;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The stored user outlives the test (a static store): leave none for the next one. */
    @After
    public void logOut() {
        ShellDriver.guest();
    }

    /**
     * Opens the drawer without animation and clicks the row. When a tag is given, it waits until
     * the main container's current fragment has that tag and is resumed; a null tag is for rows
     * that start another activity instead of a fragment.
     */
    private static void click(MainActivity main, int row, String tag) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout_activity_main)).openDrawer(GravityCompat.START, false);
        main.findViewById(row).performClick();
        if (tag != null) AppDriver.await(tag, () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_activity_main);
            return f != null && tag.equals(f.getTag()) && f.isResumed();
        });
    }

    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void guestDrawerToolbarAndCounters() {
        ShellDriver.guest();
        ActivityController<MainActivity> controller = ShellDriver.launchToMain();
        MainActivity main = controller.get();
        AppDriver.await("home with its data", () -> {
            Fragment home = main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
            return home != null && home.getView() != null && AppDriver.visibleTexts(home.getView()).size() > 3;
        });
        PreferencesManager.getInstance(app).setBasketCount(3);
        // Pausing and resuming lets the activity pick up the basket count of 3 that was stored
        // after it launched.
        controller.pause().resume();

        // A guest must see none of the account rows: orders, favourites, notifications and cards.
        for (int row : new int[]{R.id.layout_orders, R.id.layout_favorites, R.id.layout_notifications, R.id.navigationCreditCardContainer})
            assertFalse(shown(main, row));
        assertEquals("3", ((TextView) main.findViewById(R.id.navigation_cart_count)).getText().toString());
        assertTrue(shown(main, R.id.indicator_active_home));
        ShellDriver.awaitHome(main);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_menu_show_cart));
        AppDriver.await("cart from the menu", () -> main.getSupportFragmentManager().findFragmentByTag("CART_FRAGMENT") != null);
        main.onBackPressed();
        ShellDriver.awaitHome(main);

        click(main, R.id.navigation_categories, "CATEGORIES_FRAGMENT");
        assertTrue(shown(main, R.id.indicator_active_categories));
        assertFalse(shown(main, R.id.indicator_active_home));
        click(main, R.id.navigation_profile, "PROFILE");
        assertTrue(shown(main, R.id.indicator_active_profile));
        click(main, R.id.navigation_home, "HOME_FRAGMENT");
        // All promotions starts a separate activity rather than a fragment, so no tag is awaited
        // and the started intent is checked instead.
        click(main, R.id.navigation_all_promotions, null);
        Intent promotions = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductsAllPromotions.class.getName(), promotions.getComponent().getClassName());
        assertEquals("131", promotions.getStringExtra("categoryId"));

        EditText search = main.findViewById(R.id.toolbar_search);
        search.setText("frizider");
        // Submitting with the search IME action must start SearchActivity with the typed text as
        // its search-terms extra.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        assertEquals("frizider", searchIntent.getStringExtra("search-terms"));

        // The search item in the menu opens the search screen with no search-terms extra.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_menu_search));
        assertNull(shadowOf(main).getNextStartedActivity().getStringExtra("search-terms"));
    }

    @Test
    public void loggedInUserGetsAccountRowsAndMirroredFavouritesUntilLoggedOut() {
        ShellDriver.login();
        // The favourites the server holds for this account are fetched directly, so they can be
        // compared with what MainActivity copies into PreferencesManager.
        Set<String> server = new HashSet<>();
        // The one-element array lets the anonymous callback report completion, since a local it
        // captures must be effectively final.
        boolean[] done = {false};
        FavoritesRequests.getFavorites(app, new FavoritesRequests.FavoritesCallback() {
            @Override
            public void onFavorites(ArrayList<Product> products) {
                for (Product p : products) server.add(p.getId());
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        AppDriver.await("favourites", () -> done[0]);

        ActivityController<MainActivity> controller = ShellDriver.main(new Intent());
        MainActivity main = controller.get();
        for (int row : new int[]{R.id.layout_orders, R.id.layout_favorites, R.id.layout_notifications, R.id.navigationCreditCardContainer})
            assertTrue(shown(main, row));
        // The locally stored wishlist ids must equal the server's set exactly, not just overlap
        // with it.
        AppDriver.await("wishlist mirrored", () -> server.equals(PreferencesManager.getInstance(app).getWishlistProductIds()));
        PreferencesManager.getInstance(app).setNotificationCount(4);
        AppDriver.await("counter", () -> true);
        assertEquals("4", ((TextView) main.findViewById(R.id.navigation_notifications_count)).getText().toString());

        click(main, R.id.navigation_orders, "ORDERS_FRAGMENT");
        click(main, R.id.navigation_favorites, "FAVORITES_FRAGMENT");
        click(main, R.id.navigation_notifications, "NOTIFICATIONS_FRAGMENT");
        // Each account row opens its own fragment tag; CREDIT_CARDS and PROFILE lack the _FRAGMENT
        // suffix the other tags use.
        click(main, R.id.navigation_credit_card, "CREDIT_CARDS");
        click(main, R.id.navigation_cart, "CART_FRAGMENT");
        click(main, R.id.navigation_home, "HOME_FRAGMENT");
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_menu_show_cart));
        AppDriver.await("cart from the menu", () -> main.getSupportFragmentManager().findFragmentByTag("CART_FRAGMENT") != null);

        // Saving an empty User logs out; after a pause and resume the account rows must hide again
        // without the activity being restarted.
        PreferencesManager.getInstance(app).saveUser(new User());
        controller.pause().resume();
        for (int row : new int[]{R.id.layout_orders, R.id.layout_favorites, R.id.layout_notifications, R.id.navigationCreditCardContainer})
            assertFalse(shown(main, row));
    }

    @Test
    public void locationSnackbarAsksForFineLocationOnlyWithoutIt() {
        ShellDriver.guest();
        MainActivity main = ShellDriver.main(new Intent()).get();
        View decor = main.getWindow().getDecorView();
        AppDriver.await("snackbar", () -> AppDriver.visibleTexts(decor).contains(app.getString(R.string.permission_info_long)));
        // The snackbar's action button is looked up by the Material library's id from the decor
        // view, which contains the snackbar.
        decor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The activity must ask for fine location with request code 12345. In the granted case
        // below a new activity is started and no snackbar may appear.
        assertEquals(12345, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity granted = ShellDriver.main(new Intent()).get();
        assertFalse(AppDriver.visibleTexts(granted.getWindow().getDecorView()).contains(app.getString(R.string.permission_info_long)));
    }

    /** Sets the launch counter and the first-start time, then starts MainActivity. */
    private MainActivity mainAfter(int launches, long startedDaysAgo) {
        // Resets to a guest first so that only the launch counter and first-start time differ
        // between calls; commit writes them at once, before the activity is started.
        ShellDriver.guest();
        PreferencesManager.getInstance(app).getPreferences().edit().putInt("app_started_counter", launches)
                .putLong("app_started_dt", System.currentTimeMillis() - startedDaysAgo * DAY).commit();
        return ShellDriver.main(new Intent()).get();
    }

    @Test
    public void feedbackPromptComesOnEveryFifthLaunchAfterFiveDays() {
        // Clears any earlier rating proposal so that only the launch counter and the app's age
        // decide.
        PreferencesManager.getInstance(app).getPreferences().edit().remove("app_rating_proposed").commit();
        // Launch 10 after 6 days shows the prompt. Launch 9 is not a multiple of five, and launch
        // 5 after only 4 days is too early, so both keep it hidden.
        assertTrue(shown(mainAfter(10, 6), R.id.feedback_request_layout_1));
        assertFalse(shown(mainAfter(9, 6), R.id.feedback_request_layout_1));
        assertFalse(shown(mainAfter(5, 4), R.id.feedback_request_layout_1));
    }

    @Test
    public void feedbackAnswersAreRememberedAndTheTextReachesTheStandIn() {
        PreferencesManager.getInstance(app).getPreferences().edit().remove("app_rating_proposed").commit();
        // yes -> rate in the store
        MainActivity main = mainAfter(5, 6);
        // A yes to the first question opens a second layout; a yes there starts an intent whose
        // data contains the app's package name.
        main.findViewById(R.id.feedback_positive_1).performClick();
        assertTrue(shown(main, R.id.feedback_request_layout_2));
        main.findViewById(R.id.feedback_positive_2).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains(app.getPackageName()));
        // Once answered, the prompt stays hidden even at launch 10 after 6 days, which showed it
        // earlier.
        assertFalse(shown(mainAfter(10, 6), R.id.feedback_request_layout_1));

        // no -> feedback dialog -> feedback
        PreferencesManager.getInstance(app).setAppRatingProposedTime(System.currentTimeMillis() - 6 * DAY);
        // With the proposal time backdated 6 days, launch 15 after 20 days shows the prompt again,
        // so the negative path can be taken.
        main = mainAfter(15, 20);
        main.findViewById(R.id.feedback_negative_1).performClick();
        main.findViewById(R.id.feedback_positive_3).performClick();
        // The dialog's text field is found by walking its view tree with findEditText.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = findEditText(dialog.getWindow().getDecorView());
        text.setText("Aplikacija je spora");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is read from the log line written when the feedback request gets a 200 response.
        AppDriver.await("feedback answer", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Feedback response code: 200")));
        assertFalse(shown(mainAfter(20, 20), R.id.feedback_request_layout_1));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void launchExtrasOpenTheirScreenOnceAndANotificationLowersTheUnreadCount() {
        ShellDriver.login();
        // Each pair maps a show_fragment value to the fragment tag it should open.
        String[][] routes = {{"cart", "CART_FRAGMENT"}, {"profile", "PROFILE"}, {"favorites", "FAVORITES_FRAGMENT"},
                {"click_and_collect_fragment_cart", "CART_FRAGMENT_CLICK_AND_COLLECT"}};
        for (String[] route : routes) {
            MainActivity main = ShellDriver.main(new Intent().putExtra("show_fragment", route[0])).get();
            AppDriver.await(route[1], () -> main.getSupportFragmentManager().findFragmentByTag(route[1]) != null);
            // The extra must open its screen in place of home, and it is removed from the intent,
            // so the screen is opened only once.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT"));
            assertFalse(main.getIntent().hasExtra("show_fragment"));
        }

        PreferencesManager.getInstance(app).setNotificationCount(3);
        ActivityController<MainActivity> controller = ShellDriver.main(
                new Intent().putExtra("notification_alert", "Akcija"));
        // Starting with a notification_alert extra lowers the unread count once, from 3 to 2; the
        // pause and resume check that it is not lowered a second time.
        assertEquals(2, PreferencesManager.getInstance(app).getNotificationCount());
        controller.pause().resume();
        assertEquals(2, PreferencesManager.getInstance(app).getNotificationCount());
    }
}
