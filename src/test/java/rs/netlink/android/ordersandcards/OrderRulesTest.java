package rs.netlink.android.ordersandcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.parceler.Parcels;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rs.netlink.android.R;
import rs.netlink.android.entities.PaymentMethod;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.account.ApiClient;
import rs.netlink.android.old.account.OrderLoader;
import rs.netlink.android.old.account.OrdersApi;
import rs.netlink.android.old.adapters.items.BasketItem;
import rs.netlink.android.old.adapters.items.CheckoutInfo;
import rs.netlink.android.old.adapters.items.OrderSummary;
import rs.netlink.android.orders.OrderDetailsActivity;
import rs.netlink.android.orders.OrderFormActivity;
import rs.netlink.android.orders.OrderSuccessFragment;
import rs.netlink.android.orders.OrderItemsAdapter;
import rs.netlink.android.orders.OrderListAdapter;
import rs.netlink.android.testsupport.AppDriver;

/** The rules under J15: status text and icon, single-item description, history newest first, refused order requests. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    @Test
    public void statusTextFallsBackToTheStatusAndPicksItsIcon() {
        ArrayList<OrderSummary> orders = new ArrayList<>();
        // The text is the upper-cased short name. When there is no short name, as in the second
        // order, the status itself is used, so "Otkazana" shows as "OTKAZANA".
        orders.add(summary("Poslata", "3"));
        orders.add(summary(null, "Otkazana"));
        orders.add(summary("U obradi", "2"));
        // The click listener does nothing; only the bound views are checked.
        OrderListAdapter adapter = new OrderListAdapter(RuntimeEnvironment.getApplication(), orders, (v, p) -> { });
        // The parent is given the app theme so that inflating rows can resolve theme attributes.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // One {icon, colour background} pair per order: status "3" gets shipped, "Otkazana" gets
        // cancelled and "2" gets processing.
        int[][] expected = {
                {R.drawable.ic_order_status_shipped, R.drawable.background_order_status_shipped},
                {R.drawable.ic_order_status_cancelled, R.drawable.background_order_status_cancelled},
                {R.drawable.ic_order_status_processing, R.drawable.background_order_status_processing}};
        String[] texts = {"POSLATA", "OTKAZANA", "U OBRADI"};
        for (int i = 0; i < 3; i++) {
            // Each position gets a fresh holder, so one row's icon cannot carry over to the next.
            OrderListAdapter.OrderViewHolder h = (OrderListAdapter.OrderViewHolder) adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(h, i);
            assertEquals(texts[i], h.statusText.getText().toString());
            assertEquals(expected[i][0], shadowOf(h.statusImage.getDrawable()).getCreatedFromResId());
            assertEquals(expected[i][1], shadowOf(h.statusColorView.getBackground()).getCreatedFromResId());
        }
    }

    /** A row reused for an item whose last status the order does not list shows no status. */
    @Test
    public void aReusedItemRowDropsTheStatusOfTheItemBefore() {
        CheckoutInfo order = new CheckoutInfo();
        ArrayList<rs.netlink.android.entities.OrderItem> options = new ArrayList<>();
        // Two items with last statuses "3" and "9"; only "3" has a name in the order's status
        // list.
        for (String status : new String[]{"3", "9"}) {
            rs.netlink.android.entities.OrderItem item = new rs.netlink.android.entities.OrderItem();
            item.setLastStatus(status);
            options.add(item);
        }
        order.setTrackAndTrace(options);
        rs.netlink.android.entities.StatusInfo shipped = new rs.netlink.android.entities.StatusInfo();
        shipped.setStatusId("3");
        shipped.setShortName("Poslata");
        // List.of gives an immutable list, so its contents are copied into a mutable ArrayList.
        order.setStatusNames(new ArrayList<>(List.of(shipped)));
        // Empty basket items are enough, because only the status comes from the order.
        ArrayList<BasketItem> items = new ArrayList<>(List.of(new BasketItem(), new BasketItem()));
        OrderItemsAdapter adapter = new OrderItemsAdapter(RuntimeEnvironment.getApplication(), items, order, lines -> { });
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // One holder is bound twice, first to position 0 and then to position 1, which is how
        // RecyclerView reuses a row.
        OrderItemsAdapter.ItemViewHolder h = (OrderItemsAdapter.ItemViewHolder) adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(h, 0);
        assertEquals("POSLATA", h.statusText.getText().toString());
        adapter.onBindViewHolder(h, 1);
        // Status "9" has no name, so the text must be hidden rather than left showing "POSLATA"
        // from the previous bind.
        assertEquals(android.view.View.GONE, h.statusText.getVisibility());
    }

    /** From the success screen's button, which hands over the total as text; one item, no track-and-trace data. */
    @Test
    public void singleItemOrderWithoutTrackAndTraceFromTheSuccessScreen() throws Exception {
        StandInAccount.login("petar@example.com", "Lozinka123");
        // The form is started with an empty payment-method list, wrapped with Parceler.
        Intent form = new Intent(RuntimeEnvironment.getApplication(), OrderFormActivity.class)
                .putExtra("payment_methods", Parcels.wrap(new ArrayList<PaymentMethod>()));
        OrderFormActivity formActivity = AppDriver.start(OrderFormActivity.class, form).get();
        // What the order form does once the stand-in accepted the order.
        Bundle args = new Bundle();
        // These are the arguments the success screen gets: the order id, and the total as already
        // formatted text.
        args.putString("orderId", "7002");
        args.putString("totalPriceString", "10.489,00 RSD");
        OrderSuccessFragment success = new OrderSuccessFragment();
        success.setArguments(args);
        // commitNow makes the fragment's view exist before the button is clicked on the next line.
        formActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_activity_order_form, success).commitNow();
        formActivity.findViewById(R.id.button_show_order).performClick();
        OrderDetailsActivity details = (OrderDetailsActivity) AppDriver.follow(formActivity).get();
        RecyclerView items = details.findViewById(R.id.recycler_product_items);
        // The details load asynchronously, so the test waits until the first item row is bound.
        AppDriver.await("order details", () -> items.findViewHolderForAdapterPosition(0) != null);
        // One item gives the singular wording, and the total text is shown as it was passed.
        // Compare the two-item order in the next test, whose total is formatted from a number.
        assertEquals("1 proizvod, ukupno 10.489,00 RSD", OrdersJobTest.text(details, R.id.text_view_order_description));
        assertEquals("U OBRADI", OrdersJobTest.text(details, R.id.orderStatus));
        // With no track-and-trace data, the item row's status is hidden.
        assertEquals(List.of("1", "Aparat za kafu", "9.999,00 RSD", "(hidden)"),
                OrdersJobTest.itemTexts(items.findViewHolderForAdapterPosition(0).itemView));
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainFrameDetails).performClick();
        // An item with no history opens no dialog when tapped.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A seeded order's item history, which the stand-in sends oldest first, is shown newest first. */
    @Test
    public void trackAndTraceShowsTheNewestStatusFirst() throws Exception {
        StandInAccount.login("petar@example.com", "Lozinka123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("orderId", "7001").putExtra("totalPrice", 37999 + 2 * 12999);
        OrderDetailsActivity details = AppDriver.start(OrderDetailsActivity.class, open).get();
        RecyclerView items = details.findViewById(R.id.recycler_product_items);
        AppDriver.await("order details", () -> items.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Broj proizvoda: 2, ukupno 63.997 RSD", OrdersJobTest.text(details, R.id.text_view_order_description));
        // Row 1 shows quantity 2, the title, the unit price and its latest status.
        assertEquals(List.of("2", "Soundbar 2.1", "12.999,00 RSD", "POSLATA"),
                OrdersJobTest.itemTexts(items.findViewHolderForAdapterPosition(1).itemView));
        items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainFrameDetails).performClick();
        RecyclerView history = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewStatuses);
        // Three history entries are expected for the first item.
        AppDriver.await("status history", () -> history.getChildCount() == 3);
        // Dates are shown as day.month.year. with a trailing dot and times as hours:minutes; the
        // delivered entry comes first and the received entry last.
        assertEquals(List.of("Isporučena", "04.11.2026.", "13:30"), AppDriver.visibleTexts(history.getChildAt(0)));
        assertEquals(List.of("Primljena", "02.11.2026.", "10:20"), AppDriver.visibleTexts(history.getChildAt(2)));
    }

    @Test
    public void orderRequestsReportRefusals() throws Exception {
        // Sets up a logged-in customer for both requests.
        StandInAccount.withSavedCards(0);
        // The success callbacks store 0, so the wait ends on either outcome and the assertion can
        // still tell the two apart.
        AtomicReference<Integer> listError = new AtomicReference<>(), orderError = new AtomicReference<>();
        // An unknown order of this customer.
        new OrderLoader(RuntimeEnvironment.getApplication(), new OrderLoader.OrderListener() {
            public void onOrderLoaded(CheckoutInfo info) { orderError.set(0); }
            public void onOrderError(int code) { orderError.set(code); }
        }).loadOrder("999999");
        AppDriver.await("order refused", () -> orderError.get() != null);
        // An order id the customer does not have comes back as error code 3.
        assertEquals(Integer.valueOf(3), orderError.get());

        // A token the stand-in does not know.
        User user = PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getUser();
        user.setToken("expired-token");
        // The changed token has to be saved, because OrdersApi reads the user from
        // PreferencesManager.
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        OrdersApi api = new OrdersApi(RuntimeEnvironment.getApplication(), new OrdersApi.OrdersCallback() {
            public void onOrdersLoaded(ArrayList<OrderSummary> orders) { listError.set(0); }
            public void onError(int code) { listError.set(code); }
        });
        api.load();
        AppDriver.await("orders refused", () -> listError.get() != null);
        // An unknown token also gives code 3, and the server's text is kept in the api's messages.
        assertEquals(Integer.valueOf(3), listError.get());
        assertEquals("Niste prijavljeni", ((ApiClient.Message) api.getMessages().get(0)).getText());
    }

    /**
     * Builds an order summary with a fixed timestamp, so a bound row always has a date to format.
     */
    static OrderSummary summary(String shortName, String status) {
        OrderSummary s = new OrderSummary();
        s.setStatusShortName(shortName);
        s.setStatus(status);
        s.setTimestamp(1_790_000_000_000L);
        return s;
    }
}
