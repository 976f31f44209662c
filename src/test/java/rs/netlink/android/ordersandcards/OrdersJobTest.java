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
import org.robolectric.shadows.ShadowDialog;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.orders.OrderDetailsActivity;
import rs.netlink.android.testsupport.AppDriver;

/** J15: the drawer's orders row, the order list, the details with track-and-trace, the cart icon. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest {

    @Test
    public void ordersRowListsOrdersAndOpensDetailsWithTrackAndTrace() throws Exception {
        StandInAccount.login("petar@example.com", "Lozinka123");
        Activity main = StandInAccount.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout_activity_main)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.navigation_orders).performClick();

        // Both seeded orders (newer orders other tests placed may stand above them).
        AppDriver.await("orders screen", () -> main.findViewById(R.id.recycler_orders) != null);
        RecyclerView list = main.findViewById(R.id.recycler_orders);
        AppDriver.await("order rows", () -> rowTexts(list).contains("02. November 2026.|ISPORUČENA")
                && rowTexts(list).contains("10. December 2026.|U OBRADI"));
        int delivered = rowTexts(list).indexOf("02. November 2026.|ISPORUČENA");
        View row = list.findViewHolderForAdapterPosition(delivered).itemView;
        assertEquals(R.drawable.ic_order_status_completed, resId(((ImageView) row.findViewById(R.id.image_view_order_status)).getDrawable()));
        assertEquals(R.drawable.background_order_status_completed, resId(row.findViewById(R.id.view_order_status_color).getBackground()));
        View inProgress = list.findViewHolderForAdapterPosition(rowTexts(list).indexOf("10. December 2026.|U OBRADI")).itemView;
        assertEquals(R.drawable.ic_order_status_processing, resId(((ImageView) inProgress.findViewById(R.id.image_view_order_status)).getDrawable()));

        row.findViewById(R.id.frame_order_item).performClick();
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals("7001", next.getStringExtra("orderId"));
        assertEquals(37999 + 2 * 12999, next.getIntExtra("totalPrice", -1));
        OrderDetailsActivity details = (OrderDetailsActivity) AppDriver.follow(main).get();
        RecyclerView items = details.findViewById(R.id.recycler_product_items);
        AppDriver.await("order details", () -> items.getAdapter() != null && items.findViewHolderForAdapterPosition(1) != null);
        assertEquals("02. November 2026.", text(details, R.id.text_view_order_title));
        assertEquals("ISPORUČENA", text(details, R.id.orderStatus));
        assertEquals("Broj proizvoda: 2, ukupno 63.997 RSD", text(details, R.id.text_view_order_description));
        View first = items.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(List.of("1", "Televizor 43\" LED", "37.999,00 RSD", "ISPORUČENA"), itemTexts(first));
        assertEquals(List.of("2", "Soundbar 2.1", "12.999,00 RSD", "POSLATA"), itemTexts(items.findViewHolderForAdapterPosition(1).itemView));
        AppDriver.await("product image", () -> ((ImageView) first.findViewById(R.id.productImage)).getDrawable() != null);

        // The first item's history, newest first; the Up arrow is off while the dialog shows.
        first.findViewById(R.id.mainFrameDetails).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(upShown(details));
        RecyclerView history = dialog.findViewById(R.id.recyclerViewStatuses);
        AppDriver.await("status history", () -> history.getChildCount() == 3);
        assertEquals(List.of("Isporučena", "04.11.2026.", "13:30"), AppDriver.visibleTexts(history.getChildAt(0)));
        assertEquals("Poslata", ((TextView) history.getChildAt(1).findViewById(R.id.statusValue)).getText().toString());
        assertEquals("Primljena", ((TextView) history.getChildAt(2).findViewById(R.id.statusValue)).getText().toString());
        dialog.findViewById(R.id.closeDialog).performClick();
        AppDriver.await("dialog closed", () -> !dialog.isShowing());
        assertTrue(upShown(details));

        // The cart icon opens the cart in MainActivity.
        Toolbar toolbar = details.findViewById(R.id.toolbar_activity_order_details);
        toolbar.getMenu().findItem(R.id.action_main_menu_show_cart).getActionView().performClick();
        Intent cart = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("cart", cart.getStringExtra("show_fragment"));
    }

    static List<String> rowTexts(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() == null) return rows;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            rows.add(h == null ? "" : ((TextView) h.itemView.findViewById(R.id.text_view_order_title)).getText()
                    + "|" + ((TextView) h.itemView.findViewById(R.id.orderStatus)).getText());
        }
        return rows;
    }

    static List<String> itemTexts(View item) {
        List<String> t = new ArrayList<>();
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
        assertNotNull(d);
        return shadowOf(d).getCreatedFromResId();
    }

    static boolean upShown(AppCompatActivity a) {
        ActionBar bar = a.getSupportActionBar();
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
