/*
 * Opens the notifications screen from MainActivity's drawer for a freshly logged-in customer and
 * checks three behaviours. Tapping a row marks it read at the shop, hides its unread marker,
 * lowers the stored unread count once and starts the notification's target. With no notifications,
 * the empty view's button returns to the home fragment. NotificationInfo.createIntent sends each
 * target type to its screen with the matching extras. The shop's state is read back over HTTP
 * through ShopAccounts, and AppDriver.await polls until asynchronous loads and answers arrive.
 */
package rs.netlink.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.products.ProductsByCategoryActivity;
import rs.netlink.android.testsupport.AppDriver;

/** J19: the drawer's notifications row lists the customer's notifications; a tap marks one read and opens its target. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    /**
     * Runs before every test, so AppDriver leaves out whatever earlier tests in the same run left
     * behind.
     */
    @Before
    public void dropFramesOfEarlierTests() {
        AppDriver.forgetEarlierTestsFrames();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Kept so the empty-state test can hand a new intent to the same running activity.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openNotifications() {
        controller = AppDriver.start(MainActivity.class, new Intent());
        MainActivity main = controller.get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout_activity_main)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.navigation_notifications).performClick();
        // The adapter is set only once the list has loaded, so waiting for it means the rows are
        // ready.
        AppDriver.await("notifications loaded", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("NOTIFICATIONS_FRAGMENT");
            return f instanceof NotificationsFragment && ((NotificationsFragment) f).adapter != null;
        });
        return main;
    }

    @Test
    public void tapMarksReadAtTheShopLowersTheUnreadCountOnceAndOpensTheTarget() {
        String token = ShopAccounts.logInFreshCustomer(app);
        // Registering a push token is what leads the shop to send this customer notifications. The
        // empty-state test skips it.
        ShopAccounts.registerPushToken(token);
        MainActivity main = openNotifications();

        RecyclerView list = main.findViewById(R.id.recycler_notifications);
        int shown = list.getAdapter().getItemCount();
        // At least two rows are needed, so a count of shown-1 after one tap shows that only that
        // row was counted down.
        assertTrue(shown >= 2);
        // Every notification starts unread, so the stored count equals the number of rows.
        assertEquals(shown, PreferencesManager.getInstance(app).getNotificationCount());
        // Forces a measure and layout pass, so the rows exist as children before getChildAt is
        // called.
        layOut(list);
        int product = -1;
        for (int i = 0; i < shown; i++) {
            View row = list.getChildAt(i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.image_new_notification).getVisibility());
            // Remembers which row shows the TV, whose target is product 1001.
            if (AppDriver.visibleTexts(row).contains("Televizor 43\" LED")) product = i;
        }

        list.getChildAt(product).findViewById(R.id.linear_notification_main).performClick();
        // Polls the shop's list until some entry has messages.data.read equal to 1. The mark is
        // sent asynchronously.
        AppDriver.await("read at the shop", () -> {
            for (JsonElement n : ShopAccounts.notifications(token)) {
                if (n.getAsJsonObject().getAsJsonObject("messages").getAsJsonObject("data").get("read").getAsInt() == 1) return true;
            }
            return false;
        });
        // Lays the list out again, so the tapped row is rebound with its read state.
        layOut(list);
        assertEquals(View.GONE, list.getChildAt(product).findViewById(R.id.image_new_notification).getVisibility());
        assertEquals(shown - 1, PreferencesManager.getInstance(app).getNotificationCount());

        Activity details = AppDriver.follow(main).get();
        assertTrue(details instanceof ProductDetailsActivity);
        assertEquals("1001", details.getIntent().getStringExtra("productId"));
        // Opening the target leaves the count at shown-1, so a tap lowers it only once.
        assertEquals(shown - 1, PreferencesManager.getInstance(app).getNotificationCount());
    }

    private static void layOut(RecyclerView list) {
        // Fixed exact sizes of 1080 by 4000 pixels give room for every row at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    @Test
    public void noNotificationsShowTheEmptyViewWhoseButtonStartsShopping() throws Exception {
        // No push token is registered, so this customer has no notifications.
        ShopAccounts.logInFreshCustomer(app);
        MainActivity main = openNotifications();

        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_notifications).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recycler_notifications).getVisibility());
        assertEquals(0, PreferencesManager.getInstance(app).getNotificationCount());
        main.findViewById(R.id.button_start_shopping).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // As Android does: the manifest's singleTop hands the intent to the running MainActivity.
        MainActivity shown = main;
        // Reads the launch mode from the manifest. A singleTop activity receives the intent
        // through newIntent on the existing controller; otherwise a new MainActivity is started.
        if (app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) controller.newIntent(next);
        else shown = AppDriver.start(MainActivity.class, next).get();
        // An effectively final copy, so the lambda below can capture it.
        MainActivity started = shown;
        AppDriver.await("home", () -> AppDriver.homePromosPlaced(started));
        assertEquals("HOME_FRAGMENT", started.getSupportFragmentManager().findFragmentById(R.id.fragment_container_activity_main).getTag());
    }

    @Test
    public void eachTargetTypeOpensItsScreen() {
        assertTarget("promo", "31", ProductsByCategoryActivity.class, "promoId", "31");
        assertTarget("category", "12", ProductsByCategoryActivity.class, "categoryId", "12");
        // A category target whose id has the promo_ prefix opens the promotion, with the prefix
        // removed: promo_17 becomes promoId 17.
        assertTarget("category", "promo_17", ProductsByCategoryActivity.class, "promoId", "17");
        assertTarget("product", "1001", ProductDetailsActivity.class, "productId", "1001");
        assertTarget("wishlist", null, MainActivity.class, "show_fragment", "favorites");
        // A type with no screen of its own, such as news, falls back to MainActivity and still
        // carries the alert text.
        Intent other = assertTarget("news", "5", MainActivity.class, "notification_alert", "Tekst");
        assertFalse(other.hasExtra("show_fragment"));
    }

    /**
     * Builds a NotificationInfo with the given type and id and checks the intent's component and
     * one extra. It also checks that the alert text is always passed on, and returns the intent
     * for further checks.
     */
    private Intent assertTarget(String type, String id, Class<?> screen, String extra, String value) {
        NotificationInfo info = new NotificationInfo();
        info.setTargetType(type);
        info.setTargetId(id);
        info.setAlertText("Tekst");
        Intent intent = info.createIntent(app);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(extra));
        assertEquals("Tekst", intent.getStringExtra("notification_alert"));
        return intent;
    }
}
