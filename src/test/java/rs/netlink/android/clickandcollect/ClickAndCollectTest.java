/*
 * Runs the whole click-and-collect path once: reserve product 1002, check the cart's shop picker
 * and that a shop must be picked, hit the Novi Sad stock limit, then order and reach the success
 * screen. The server basket is checked at each stage and goes from 1 to 0 once the order is
 * placed, and the success screen must receive the same total the cart showed.
 */
package rs.netlink.android.clickandcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.R;
import rs.netlink.android.cart.CartFragment;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.orders.OrderSuccessFragment;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ClickAndCollectTest {

    @Test
    public void reserveInStorePickShopAndOrder() {
        CacFlow.freshUser();
        // Each pick-up shop holds one of product 1002; no other test orders it.
        CartFragment cart = CacFlow.reserve("1002");
        Activity main = cart.getActivity();
        assertEquals(1, CacFlow.serverQty("1002"));
        // The app's stored basket count matches the single reserved line.
        assertEquals(1, PreferencesManager.getInstance(main).getBasketCount());

        Spinner shops = cart.getView().findViewById(R.id.dropdownShop);
        // Three items: the hint at position 0 and two shops each holding one unit, matching the
        // available-shops label of 2.
        assertEquals(3, shops.getCount());
        assertEquals(main.getString(R.string.pick_store_hint), shops.getItemAtPosition(0).toString());
        assertTrue(AppDriver.visibleTexts(cart.getView()).contains(main.getString(R.string.available_shops) + " 2"));

        // Before a shop is picked, both '+' and the order button are blocked with the pick-store
        // toast.
        CacFlow.tap(cart, R.id.product_item_increase);
        assertEquals(main.getString(R.string.pick_store), ShadowToast.getTextOfLatestToast());
        cart.getView().findViewById(R.id.button_order).performClick();
        assertEquals(main.getString(R.string.pick_store), ShadowToast.getTextOfLatestToast());

        CacFlow.pickShop(cart, "Prodavnica Novi Sad");
        // Novi Sad holds one unit, so a second is refused with a toast naming the shop and the
        // server basket stays at 1.
        CacFlow.tap(cart, R.id.product_item_increase);
        AppDriver.await("sorry", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Prodavnica Novi Sad"));
        assertEquals(1, CacFlow.serverQty("1002"));
        // The cart's to-pay text is kept to compare with the totalPriceString argument the success
        // screen receives.
        String toPay = ((TextView) cart.getView().findViewById(R.id.toPayAmount)).getText().toString();

        Fragment form = CacFlow.orderForm(cart);
        androidx.fragment.app.FragmentActivity order = form.getActivity();
        // No payment method is chosen here; ticking confirmation and buying must put
        // OrderSuccessFragment into the form's container.
        form.getView().findViewById(R.id.checkbox_order_confirmation).performClick();
        form.getView().findViewById(R.id.layout_button_buy).performClick();
        AppDriver.await("success", () -> order.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_activity_order_form) instanceof OrderSuccessFragment);
        Fragment success = order.getSupportFragmentManager().findFragmentById(R.id.fragment_container_activity_order_form);
        assertEquals(toPay, success.getArguments().getString("totalPriceString"));
        assertEquals(0, CacFlow.serverQty("1002"));
    }
}
