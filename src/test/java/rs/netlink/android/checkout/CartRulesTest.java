/*
 * Checks the cart's rules on MainActivity's CartFragment: stock limits, row labels on rebinding,
 * replies that arrive after a row was rebound, and promo codes. It also covers swipe with undo,
 * the guest's order path and the offline empty cart. Most tests build the cart through Checkout
 * helpers, start MainActivity and open the cart from the drawer. Some swap server replies through
 * ServerReplies and restore them in a finally block. The last test calls CartApi.getCart directly
 * and records which callback fired.
 */
package rs.netlink.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.cart2.CartAdapter;
import rs.netlink.android.cart2.CartFragment;
import rs.netlink.android.categories.CategoriesFragment;
import rs.netlink.android.holders.SwipeProductViewHolder;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CartRulesTest {

    private static MainActivity main() {
        return AppDriver.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
    }

    private static String text(CartFragment cart, int id) {
        return ((TextView) cart.getView().findViewById(id)).getText().toString();
    }

    /** A fresh customer's cart with a TV (1002) and a soundbar (1003), opened from the drawer. */
    private static CartFragment cartOfATvAndASoundbar() {
        Checkout.registerFresh();
        Checkout.addFromDetails("1002");
        Checkout.addFromDetails("1003");
        return Checkout.openCartFromDrawer(main(), 2);
    }

    @Test
    public void plusStopsAtTheStockAndMinusLowers() {
        CartFragment cart = cartOfATvAndASoundbar();
        MainActivity main = (MainActivity) cart.getActivity();
        RecyclerView list = cart.getView().findViewById(R.id.recycler_view);
        View tv = list.getChildAt(0);
        TextView count = tv.findViewById(R.id.text_product_count);
        // The TV starts at 1 and the first plus raises it to 2. The second plus hits the stock
        // limit: it shows im_sorry formatted with the count and name, and the count stays 2.
        tv.findViewById(R.id.product_item_increase).performClick();
        AppDriver.await("two TVs", () -> "2".equals(count.getText().toString()));
        tv.findViewById(R.id.product_item_increase).performClick();
        AppDriver.await("sorry", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.im_sorry, "2 Televizor 55\" 4K"), ShadowToast.getTextOfLatestToast());
        assertEquals("2", count.getText().toString());
        tv.findViewById(R.id.product_item_decrease).performClick();
        AppDriver.await("one TV", () -> "1".equals(count.getText().toString()));

        // the row shown again for a product with no stock anywhere keeps no stock label
        rs.netlink.android.components.ProductItem row = tv.findViewById(R.id.product_view);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.productStateContainer).getVisibility());
        rs.netlink.android.entities.Product none = row.getProduct();
        none.setOnStockLimited(null);
        none.setOnStockOnWebshop(new rs.netlink.android.entities.OnStockOnWebshop());
        // updateStockLabel is called directly on the same ProductItem, whose container was visible
        // just before. So the check proves that it hides the container.
        row.updateStockLabel(none, false);
        assertEquals(View.GONE, tv.findViewById(R.id.productStateContainer).getVisibility());

        // bound again to a product without a countdown, it shows no timer
        none.setCountdownStart("2026-12-01 00:00:00");
        // The visible timer first proves the view was showing before the rebind with a null
        // countdown.
        row.bindProduct(none, false);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.timerIcon).getVisibility());
        none.setCountdownStart(null);
        row.bindProduct(none, false);
        assertEquals(View.GONE, tv.findViewById(R.id.timerIcon).getVisibility());
    }

    /** Replies that come after the row went to another line (scrolled) leave its count alone; overlapping reloads leave no progress shown. */
    @Test
    public void aRowReboundBeforeItsReplyShowsItsNewLinesCount() {
        CartFragment cart = cartOfATvAndASoundbar();
        MainActivity main = (MainActivity) cart.getActivity();
        RecyclerView list = cart.getView().findViewById(R.id.recycler_view);
        CartAdapter adapter = (CartAdapter) list.getAdapter();
        SwipeProductViewHolder row = (SwipeProductViewHolder) list.findViewHolderForAdapterPosition(0);
        TextView count = row.itemView.findViewById(R.id.text_product_count);
        // With the basket answering 500, only the quantity replies move the total, so each await
        // keys on the pay amount changing.
        ServerReplies.answer("/basket", 500, ""); // no reload redraws the rows
        try {
            String before = text(cart, R.id.toPayAmount);
            row.itemView.findViewById(R.id.product_item_increase).performClick(); // TV: 2
            // The plus was for the TV at position 0, but the holder is rebound to position 1, the
            // soundbar, before the reply. The count must show the soundbar's 1, not the TV's 2.
            adapter.onBindViewHolder(row, 1);
            AppDriver.await("+1", () -> !before.equals(text(cart, R.id.toPayAmount)));
            assertEquals("1", count.getText().toString());
            String between = text(cart, R.id.toPayAmount);
            // The holder now stands for the soundbar, so this minus takes it to 0. After rebinding
            // to position 0, the TV's count of 2 must show.
            row.itemView.findViewById(R.id.product_item_decrease).performClick(); // soundbar: 0
            adapter.onBindViewHolder(row, 0);
            AppDriver.await("-1", () -> !between.equals(text(cart, R.id.toPayAmount)));
            assertEquals("2", count.getText().toString());
        } finally {
            ServerReplies.reset();
        }
        View verify = cart.getView().findViewById(R.id.button_verify_promo_code);
        verify.performClick();
        verify.performClick();
        // Checkout.overlays must reach zero once both reloads finish, not stay at one.
        AppDriver.await("reloads done", () -> Checkout.overlays(main) == 0);
    }

    @Test
    public void promoCodeOutcomesAndLoanPanel() {
        Checkout.registerFresh();
        Checkout.addFromDetails("1003");
        Checkout.addFromDetails("2001");
        MainActivity main = main();
        CartFragment cart = Checkout.openCartFromDrawer(main, 2);
        // With 1003 and 2001 in the cart, the loan panel is shown.
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.loanContainer).getVisibility());
        String toPay = text(cart, R.id.toPayAmount), discount = text(cart, R.id.discountAmount);
        EditText code = cart.getView().findViewById(R.id.input_field_promo_code);

        // A refused code shows the shop's message and leaves the field editable. An accepted one
        // locks the field, changes the total and shows the clear button.
        code.setText("NEMA");
        cart.getView().findViewById(R.id.button_verify_promo_code).performClick();
        AppDriver.await("refused code", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Promo kod nije ispravan", ShadowToast.getTextOfLatestToast());
        assertTrue(code.isEnabled());

        code.setText("POPUST10");
        cart.getView().findViewById(R.id.button_verify_promo_code).performClick();
        AppDriver.await("discount", () -> !code.isEnabled());
        assertNotEquals(toPay, text(cart, R.id.toPayAmount));
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.button_clear_promo_code).getVisibility());

        cart.getView().findViewById(R.id.button_clear_promo_code).performClick();
        // Clearing unlocks the field and must restore both the amount to pay and the discount read
        // before any code.
        AppDriver.await("cleared", code::isEnabled);
        assertEquals(toPay, text(cart, R.id.toPayAmount));
        assertEquals(discount, text(cart, R.id.discountAmount));
    }

    @Test
    public void swipeDeletesALineAndUndoBringsItBack() {
        Checkout.registerFresh();
        Checkout.addFromDetails("1003");
        Checkout.addFromDetails("2001");
        MainActivity main = main();
        CartFragment cart = Checkout.openCartFromDrawer(main, 2);
        RecyclerView list = cart.getView().findViewById(R.id.recycler_view);
        String toPay = text(cart, R.id.toPayAmount);

        // Swipes the first line, the soundbar, through the fragment's callback rather than a touch
        // gesture.
        cart.onItemSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        AppDriver.await("one line", () -> list.getChildCount() == 1 && !toPay.equals(text(cart, R.id.toPayAmount)));
        assertFalse(AppDriver.visibleTexts(list).contains("Soundbar 2.1"));
        // The undo is the Snackbar's action view found under MainActivity. It must restore both
        // lines and the original total.
        View undo = main.findViewById(com.google.android.material.R.id.snackbar_action);
        undo.performClick();
        AppDriver.await("two lines", () -> list.getChildCount() == 2 && toPay.equals(text(cart, R.id.toPayAmount)));
    }

    @Test
    public void guestOrderGoesToProfileAndContinueShoppingOpensCategories() {
        Checkout.guest();
        Checkout.addFromDetails("1003");
        Checkout.addFromDetails("2001");
        MainActivity main = main();
        CartFragment cart = Checkout.openCartFromDrawer(main, 2);

        cart.getView().findViewById(R.id.button_order).performClick();
        // A guest's order goes back to MainActivity with show_fragment set to profile instead of
        // to the order form.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("profile", next.getStringExtra("show_fragment"));

        cart.getView().findViewById(R.id.button_shop).performClick();
        // Continue shopping must put a CategoriesFragment in the main container.
        AppDriver.await("categories", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_activity_main) instanceof CategoriesFragment);
    }

    @Test
    public void anEmptyCartOpenedOfflineShowsItsPlaceholder() {
        Checkout.guest();
        MainActivity main = main();
        // Home is awaited first, so the network is cut only after startup.
        AppDriver.await("home", () -> main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT") != null);
        // A null active network makes the device read as offline. The cart must then show its
        // placeholder and the no-connection toast.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout_activity_main)).openDrawer(androidx.core.view.GravityCompat.START, false);
        main.findViewById(R.id.navigation_cart).performClick();
        AppDriver.await("cart", () -> Checkout.cart(main) != null && Checkout.cart(main).isResumed());
        assertEquals(View.VISIBLE, Checkout.cart(main).getView().findViewById(R.id.placeholderLayout).getVisibility());
        assertEquals(main.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
    }

    /** A basket request that the shop refuses ends in onCartError with the code of a failed request. */
    @Test
    public void refusedBasketRequestReachesTheErrorCallback() {
        Checkout.guest();
        // A one-element array lets the anonymous callback record which method ran, since a
        // captured local must be effectively final.
        String[] answer = new String[1];
        ServerReplies.answer("/basket", 500, "{}");
        try {
            rs.netlink.android.api.CartApi.getCart(null, RuntimeEnvironment.getApplication(), new rs.netlink.android.api.CartApi.CartLoadCallback() {
                @Override
                public void onCartLoaded(java.util.ArrayList<rs.netlink.android.entities.Product> products, boolean isCodeValid, rs.netlink.android.entities.CardType cardType,
                                         String totalGross, String totalDiscount, String totalShipping, String totalAmount,
                                         java.util.ArrayList<rs.netlink.android.entities.PaymentMethod> ps) {
                    answer[0] = "loaded";
                }

                @Override
                public void onCartError(int status, String msg) {
                    answer[0] = "error " + status;
                }
            });
            AppDriver.await("basket answer", () -> answer[0] != null);
        } finally {
            ServerReplies.reset();
        }
        // The server's 500 reaches onCartError as status 2, not as the HTTP code, and onCartLoaded
        // must not have run.
        assertEquals("error 2", answer[0]);
    }
}
