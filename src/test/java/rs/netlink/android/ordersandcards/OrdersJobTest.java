/*
 * Follows a new order from placement to its details screen. The test places an order through the
 * order form, opens the drawer's orders row, waits for a single row with the received status, and
 * opens that order's details. There it checks the items, the history dialog (with the Up arrow
 * hidden while it shows) and the cart icon's intent. The screen is set 2000dp tall so that every
 * row stays laid out and findViewHolderForAdapterPosition returns a holder. The static helpers
 * rowTexts, itemTexts, text, resId and upShown read bound views and are also used by
 * OrderRulesTest.
 */
package rs.netlink.android.ordersandcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.checkout.Checkout;
import rs.netlink.android.checkout.OrderJobTest;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.orders.OrderDetailsActivity;
import rs.netlink.android.orders.OrderSuccessFragment;
import rs.netlink.android.testsupport.AppDriver;

/** J15: the drawer's orders row, the order list, the details with track-and-trace, the cart icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class OrdersJobTest {

    @Test
    public void ordersRowListsANewOrderAndOpensDetailsWithItsReceivedStatus() throws Exception {
        // A new customer orders two products (cash on delivery) through the app's order form.
        androidx.fragment.app.Fragment form = Checkout.openOrderForm();
        // The manager is kept so the wait below can see the success fragment replace the form.
        androidx.fragment.app.FragmentManager forms = form.requireActivity().getSupportFragmentManager();
        // The confirmation is ticked before buy is pressed.
        form.getView().findViewById(R.id.checkbox_order_confirmation_label).performClick();
        form.getView().findViewById(R.id.layout_button_buy).performClick();
        // The success screen is looked up under the same tag as the form it replaces.
        AppDriver.await("success page", () -> forms.findFragmentByTag("ORDER_FORM_FRAGMENT") instanceof OrderSuccessFragment);
        Activity main = StandInAccount.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout_activity_main)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.navigation_orders).performClick();

        // The orders screen is built after the drawer click, so the test waits for its list to
        // exist.
        AppDriver.await("orders screen", () -> main.findViewById(R.id.recycler_orders) != null);
        RecyclerView list = main.findViewById(R.id.recycler_orders);
        // Rows read as "title|status"; the wait ends on exactly one row whose status is the
        // received one.
        AppDriver.await("order row", () -> rowTexts(list).size() == 1 && rowTexts(list).get(0).endsWith("|PRIMLJENA"));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // A received order uses the processing icon.
        assertEquals(R.drawable.ic_order_status_processing, resId(((ImageView) row.findViewById(R.id.image_view_order_status)).getDrawable()));

        row.findViewById(R.id.frame_order_item).performClick();
        // peek reads the intent without taking it, so AppDriver.follow can still start that
        // activity.
        String orderId = shadowOf(main).peekNextStartedActivity().getStringExtra("orderId");
        // The order's stored submission date gives the expected date and time in the history row.
        String date = OrderJobTest.storedOrder(PreferencesManager.getInstance(main).getUser(), orderId).getString("submited_date");
        OrderDetailsActivity details = (OrderDetailsActivity) AppDriver.follow(main).get();
        RecyclerView items = details.findViewById(R.id.recycler_product_items);
        // Both the adapter and the second item row must exist before the rows are read.
        AppDriver.await("order details", () -> items.getAdapter() != null && items.findViewHolderForAdapterPosition(1) != null);
        assertEquals("PRIMLJENA", text(details, R.id.orderStatus));
        View first = items.findViewHolderForAdapterPosition(0).itemView;
        // Index 3 of itemTexts is the status text.
        assertEquals("PRIMLJENA", itemTexts(first).get(3));
        assertEquals("PRIMLJENA", itemTexts(items.findViewHolderForAdapterPosition(1).itemView).get(3));

        // The item's history: the received row, at the order's own date and time; the Up arrow is off while the dialog shows.
        first.findViewById(R.id.mainFrameDetails).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The Up arrow is hidden while the history dialog is open.
        assertFalse(upShown(details));
        RecyclerView history = dialog.findViewById(R.id.recyclerViewStatuses);
        AppDriver.await("status history", () -> history.getChildCount() == 1);
        // The substrings assume a stored date shaped "yyyy-MM-dd HH:mm…": characters 8–10 are the
        // day, 5–7 the month, 0–4 the year and 11–16 the time, rebuilt as day.month.year. and
        // HH:mm.
        assertEquals(List.of("Primljena", date.substring(8, 10) + "." + date.substring(5, 7) + "." + date.substring(0, 4) + ".",
                date.substring(11, 16)), AppDriver.visibleTexts(history.getChildAt(0)));
        dialog.findViewById(R.id.closeDialog).performClick();
        // Dismissal may not be immediate, so the test waits before checking that the Up arrow is
        // back.
        AppDriver.await("dialog closed", () -> !dialog.isShowing());
        assertTrue(upShown(details));

        // The cart icon opens the cart in MainActivity.
        Toolbar toolbar = details.findViewById(R.id.toolbar_activity_order_details);
        // The cart item uses an action view, so the click goes to that view rather than to the
        // menu item.
        toolbar.getMenu().findItem(R.id.action_main_menu_show_cart).getActionView().performClick();
        // Unlike peek, getNext takes the intent off the queue.
        Intent cart = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("cart", cart.getStringExtra("show_fragment"));
    }

    static List<String> rowTexts(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Returns an empty list while the list has no adapter, so waits can poll it before the
        // screen has finished setting up.
        if (list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // Positions with no bound holder give "" rather than being skipped, so the list size
            // always equals the item count.
            rows.add(h == null ? "" : ((TextView) h.itemView.findViewById(R.id.text_view_order_title)).getText()
                    + "|" + ((TextView) h.itemView.findViewById(R.id.orderStatus)).getText());
        }
        return rows;
    }

    static List<String> itemTexts(View item) {
        List<String> t = new ArrayList<>();
        // The order is fixed: quantity, title, price, status. A view that is GONE or INVISIBLE is
        // reported as "(hidden)".
        for (int id : new int[]{R.id.productNumber, R.id.productTitle, R.id.productPrice, R.id.orderStatus}) {
            TextView v = item.findViewById(id);
            t.add(v.getVisibility() == View.VISIBLE ? v.getText().toString() : "(hidden)");
        }
        return t;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int resId(android.graphics.drawable.Drawable d) {
        // Checked first so that a missing drawable fails as an assertion rather than inside
        // shadowOf.
        assertNotNull(d);
        return shadowOf(d).getCreatedFromResId();
    }

    static boolean upShown(AppCompatActivity a) {
        ActionBar bar = a.getSupportActionBar();
        // True only while the DISPLAY_HOME_AS_UP bit is set in the display options.
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
