/*
 * Walks one cart session end to end. A freshly registered customer adds two products from their
 * details screens and opens the cart from the drawer. The customer raises a quantity and goes on
 * to the order form, then lowers it and leaves before the reply. The tall screen qualifier gives
 * every cart row room to be laid out, so rows are reached with getChildAt.
 */
package rs.netlink.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.cart2.CartFragment;
import rs.netlink.android.entities.Product;
import rs.netlink.android.holders.SwipeProductViewHolder;
import rs.netlink.android.orders.OrderFormActivity;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class CartJobTest {

    @Test
    public void productsAddedFromDetailsShowInTheCartAndGoToTheOrderForm() {
        Checkout.registerFresh();
        Checkout.addFromDetails("1003");
        Checkout.addFromDetails("2001");
        MainActivity main = AppDriver.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        CartFragment cart = Checkout.openCartFromDrawer(main, 2);

        List<String> texts = AppDriver.visibleTexts(cart.getView());
        assertTrue(texts.toString(), texts.contains("Soundbar 2.1"));
        assertTrue(texts.toString(), texts.contains("Usisivač bez kese"));
        TextView toPay = cart.getView().findViewById(R.id.toPayAmount);
        String before = toPay.getText().toString();

        RecyclerView list = cart.getView().findViewById(R.id.recycler_view);
        list.getChildAt(0).findViewById(R.id.product_item_increase).performClick();
        TextView count = list.getChildAt(0).findViewById(R.id.text_product_count);
        // Both the quantity text and the amount to pay must change from the values read earlier.
        AppDriver.await("two soundbars", () -> "2".equals(count.getText().toString()) && !before.equals(toPay.getText().toString()));

        cart.getView().findViewById(R.id.button_order).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderFormActivity.class.getName(), next.getComponent().getClassName());
        // The order form intent must carry a non-empty code extra.
        assertNotEquals("", next.getStringExtra("code"));

        // Lowers it again and goes back before the answer comes.
        View row = list.getChildAt(0);
        // The Product behind the first row is held directly because the cart's views are gone once
        // it closes. Its qty reaching 1 shows that the decrease reply still landed after the
        // fragment lost its context.
        Product soundbars = ((SwipeProductViewHolder) list.getChildViewHolder(row)).getProductItem().getProduct();
        row.findViewById(R.id.product_item_decrease).performClick();
        main.onBackPressed();
        AppDriver.await("cart closed, '-' answered", () -> cart.getContext() == null && soundbars.getQty() == 1);
    }
}
