/*
 * Tests click-and-collect rules through the screens and the local shop server. They cover quantity
 * limits per chosen shop, the shop list after a reload, promo codes, swipe delete with undo,
 * order-form validation, the page each payment method opens, and that progress overlays go away.
 * Each test starts with freshUser and reserve, so the basket holds one unit of the reserved
 * product before any step. Results are checked on both sides: views and toasts through Robolectric
 * shadows, and the server through CacFlow.serverQty or serverOrder.
 */
package rs.netlink.android.clickandcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.R;
import rs.netlink.android.cart.CartAdapter;
import rs.netlink.android.cart.CartApi;
import rs.netlink.android.cart.CartFragment;
import rs.netlink.android.checkout.Checkout;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.AvailableShop;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.holders.SwipeProductViewHolder;
import rs.netlink.android.old.payment_card.PaymentCardActivity;
import rs.netlink.android.old.webcredit.WebCreditActivity;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ClickAndCollectRulesTest {

    /**
     * The Beograd shop's name as the spinner and the stock-limit toast show it.
     */
    private static final String BEOGRAD = "Prodavnica Beograd Centar";

    /** Soundbar 1003: Beograd has 3, Novi Sad 2; no test orders it, so the stocks hold for the whole run. */
    @Test
    public void quantityStopsAtTheChosenShopsStockAndTheShopListFollows() {
        CacFlow.freshUser();
        CartFragment cart = CacFlow.reserve("1003");
        Activity main = cart.getActivity();
        ArrayList<Product> products = CacFlow.serverProducts();
        int[] answers = {0};
        // A separate CartAdapter is built over the server's basket so the test can bind one row
        // itself and count the successful quantity replies.
        CartAdapter adapter = new CartAdapter(main, products, false, new CartApi.QuantityListener() {
            @Override
            public void onSuccess(int status) {
                // Counts successful replies so that each wait can target the nth one.
                answers[0]++;
            }

            @Override
            public void onError(String message) {
            }
        }, null);
        // Gives the adapter the Beograd entry of the product's shop list, which makes its stock of
        // 3 the limit for '+'.
        for (AvailableShop shop : products.get(0).getAvailableShopList()) if (BEOGRAD.equals(shop.getName())) adapter.setShop(shop);
        // The row is created and bound by hand rather than taken from the RecyclerView, so
        // rebinding it later is under the test's control.
        SwipeProductViewHolder row = adapter.onCreateViewHolder(CacFlow.rows(cart), 0);
        adapter.onBindViewHolder(row, 0);

        row.itemView.findViewById(R.id.product_item_increase).performClick();
        AppDriver.await("+1", () -> answers[0] == 1);
        // One '+' takes the count from 1 to 2, both locally and on the server.
        assertEquals(2, products.get(0).getQty());
        assertEquals(2, CacFlow.serverQty("1003"));
        row.itemView.findViewById(R.id.product_item_increase).performClick();
        AppDriver.await("+1", () -> answers[0] == 2);
        assertEquals(3, products.get(0).getQty());
        // A third '+' at 3 units would exceed Beograd's 3, so no reply is counted; a toast names
        // the shop and the figure 3 instead, and both counts stay at 3.
        row.itemView.findViewById(R.id.product_item_increase).performClick();
        AppDriver.await("sorry", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(BEOGRAD));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("3"));
        assertEquals(3, products.get(0).getQty());
        assertEquals(3, CacFlow.serverQty("1003"));

        // With 3 in the basket only Beograd is left in the cart's picker.
        cart.getView().findViewById(R.id.button_verify_promo_code).performClick();
        // Tapping verify reloads the cart, and the spinner then keeps the hint plus only the shops
        // holding at least 3; Novi Sad has 2, so two items remain with Beograd at position 1 and
        // the label reads 1.
        Spinner shops = cart.getView().findViewById(R.id.dropdownShop);
        AppDriver.await("reloaded shop list", () -> shops.getCount() == 2);
        assertEquals(BEOGRAD, shops.getItemAtPosition(1).toString());
        assertTrue(AppDriver.visibleTexts(cart.getView()).contains(main.getString(R.string.available_shops) + " 1"));

        // The row is bound to another line before the reply comes, and keeps showing that line's count.
        products.add(CacFlow.serverProducts().get(0));
        // The decrease is tapped for the first line, then the row is bound to position 1 before
        // the reply arrives; the reply must not overwrite the new binding, so the text stays at 3
        // while the server drops to 2.
        row.itemView.findViewById(R.id.product_item_decrease).performClick();
        adapter.onBindViewHolder(row, 1);
        AppDriver.await("-1", () -> answers[0] == 3);
        assertEquals("3", ((TextView) row.itemView.findViewById(R.id.text_product_count)).getText().toString());
        assertEquals(2, CacFlow.serverQty("1003"));
    }

    @Test
    public void promoCodeAndSwipeDeleteWithUndo() {
        CacFlow.freshUser();
        CartFragment cart = CacFlow.reserve("1003");
        View view = cart.getView();
        TextView discount = view.findViewById(R.id.discountAmount);
        EditText code = view.findViewById(R.id.input_field_promo_code);
        String noDiscount = discount.getText().toString();

        // An accepted code disables the input and changes the discount text; clearing it
        // re-enables the input and brings back the text read before.
        code.setText("POPUST10");
        view.findViewById(R.id.button_verify_promo_code).performClick();
        AppDriver.await("code accepted", () -> !code.isEnabled());
        assertNotEquals(noDiscount, discount.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_clear_promo_code).getVisibility());
        view.findViewById(R.id.button_clear_promo_code).performClick();
        AppDriver.await("code cleared", () -> code.isEnabled() && discount.getText().toString().equals(noDiscount));

        // An unknown code gives the refusal toast and empties the field.
        code.setText("NEMA");
        view.findViewById(R.id.button_verify_promo_code).performClick();
        AppDriver.await("code refused", () -> "Promo kod nije ispravan".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", code.getText().toString());

        // A left swipe is fed straight into onItemSwiped; it removes the line on the server
        // (quantity 0) and offers an undo snackbar.
        cart.onItemSwiped(CacFlow.rows(cart).findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        AppDriver.await("removed at the stand-in", () -> CacFlow.serverQty("1003") == 0);
        // The snackbar is searched from the window's decor view, since it need not sit inside the
        // fragment's view.
        View root = cart.getActivity().getWindow().getDecorView();
        AppDriver.await("undo snackbar", () -> undoAction(root, cart.getString(R.string.undo)) != null);
        View undo = undoAction(root, cart.getString(R.string.undo));
        // Undo puts the line back: the server returns to 1 and the adapter to one row.
        undo.performClick();
        AppDriver.await("restored at the stand-in", () -> CacFlow.serverQty("1003") == 1);
        AppDriver.await("row back", () -> CacFlow.rows(cart).getAdapter().getItemCount() == 1);
    }

    @Test
    public void orderFormValidatesThenSendsTheShopAndOpensTheCardPage() {
        User user = CacFlow.freshUser();
        CartFragment cart = CacFlow.reserve("2001"); // only Novi Sad holds it (4)
        // Novi Sad is picked because it is the only shop holding 2001.
        CacFlow.pickShop(cart, "Prodavnica Novi Sad");
        Fragment form = CacFlow.orderForm(cart);
        View v = form.getView();
        InputFieldLayout first = v.findViewById(R.id.input_field_first_name);
        InputFieldLayout email = v.findViewById(R.id.input_field_email);
        InputFieldLayout phone = v.findViewById(R.id.input_field_phone);
        // The email prefilled from the account is kept so it can be restored after the invalid
        // entry.
        String typedEmail = email.getText().toString();

        // An empty first name, a malformed email and a two-digit phone give one check-fields toast
        // and an error icon on all three fields.
        first.setText("");
        email.setText("nije-adresa");
        phone.setText("12");
        v.findViewById(R.id.layout_button_buy).performClick();
        assertEquals(form.getString(R.string.profile_check_fields), ShadowToast.getTextOfLatestToast());
        for (InputFieldLayout f : new InputFieldLayout[]{first, email, phone})
            assertEquals(View.VISIBLE, f.findViewById(R.id.error_icon).getVisibility());

        // With valid fields the remaining blocker is the unticked terms box, shown by its toast;
        // nothing is ordered yet, so the server still holds 1.
        first.setText("Ana");
        email.setText(typedEmail);
        phone.setText("0641112223");
        v.findViewById(R.id.layout_button_buy).performClick();
        assertEquals(form.getString(R.string.order_dialog_terms_title), ShadowToast.getTextOfLatestToast());
        assertFalse(first.findViewById(R.id.error_icon).getVisibility() == View.VISIBLE);
        assertEquals(1, CacFlow.serverQty("2001"));

        ((EditText) v.findViewById(R.id.input_field_additional_notes)).setText("Posle 17h");
        // credit_card leads to PaymentCardActivity once confirmation is ticked and buy is pressed.
        CacFlow.pay(form, "credit_card");
        v.findViewById(R.id.checkbox_order_confirmation).performClick();
        v.findViewById(R.id.layout_button_buy).performClick();
        AppDriver.await("card page", () -> shadowOf(form.getActivity()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent; its orderId extra is used to read the order
        // back from the server.
        Intent card = shadowOf(form.getActivity()).getNextStartedActivity();
        assertEquals(PaymentCardActivity.class.getName(), card.getComponent().getClassName());
        JSONObject order = CacFlow.serverOrder(user, card.getStringExtra("orderId"));
        assertEquals("Prodavnica Novi Sad", order.optString("city")); // the stand-in names the order's city after office_id
        // The street expected is the address tied to the chosen shop, not one from the user's
        // account.
        assertEquals("Bulevar oslobođenja 50, 21000 Novi Sad", order.optString("street"));
        assertEquals(typedEmail, order.optString("email"));
        assertEquals("0641112223", order.optString("mobile"));
    }

    @Test
    public void webCreditOrderOpensTheWebCreditPage() {
        CacFlow.freshUser();
        CartFragment cart = CacFlow.reserve("1001"); // only Beograd holds it (2)
        CacFlow.pickShop(cart, BEOGRAD);
        // The order button starts the form activity; the test then saves its state, destroys it
        // and builds a new instance from the same intent and bundle, as a rotation would.
        cart.getView().findViewById(R.id.button_order).performClick();
        // Turned: the system makes the form anew from its saved state, and it still orders from Beograd.
        ActivityController<? extends Activity> first = AppDriver.follow(cart.getActivity());
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();
        // setup(state) restores from the saved bundle, so the new form must recover the chosen
        // shop from it.
        AppCompatActivity order = (AppCompatActivity) Robolectric.buildActivity(first.get().getClass(), first.getIntent()).setup(state).get();
        Fragment form = order.getSupportFragmentManager().findFragmentByTag("ORDER_FORM_FRAGMENT_CLICK_AND_COLLECT");
        AppDriver.await("prefilled form", () -> AppDriver.visibleTexts(form.getView()).contains("Ana"));
        // The ecash method shows the loan-rate container; buying then opens WebCreditActivity with
        // a non-empty orderId and empties the server basket to 0.
        CacFlow.pay(form, "raiffeisen_ecash");
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.loanRateContainer).getVisibility());
        form.getView().findViewById(R.id.checkbox_order_confirmation).performClick();
        form.getView().findViewById(R.id.layout_button_buy).performClick();
        AppDriver.await("web credit page", () -> shadowOf(form.getActivity()).peekNextStartedActivity() != null);
        Intent page = shadowOf(form.getActivity()).getNextStartedActivity();
        assertEquals(WebCreditActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("orderId").length() > 0);
        assertEquals(0, CacFlow.serverQty("1001"));
    }

    @Test
    public void overlappingReloadsAndGoingBackLeaveNoProgressShown() {
        CacFlow.freshUser();
        CartFragment cart = CacFlow.reserve("1003");
        Activity main = cart.getActivity();
        View verify = cart.getView().findViewById(R.id.button_verify_promo_code);
        // Two quick reloads overlap; the wait requires Checkout.overlays to fall back to 0, so
        // every reload's progress overlay must be removed.
        verify.performClick();
        verify.performClick();
        AppDriver.await("reloads done", () -> Checkout.overlays(main) == 0);

        // Goes back while a '+' and a reload are still on their way.
        CacFlow.pickShop(cart, BEOGRAD);
        CacFlow.tap(cart, R.id.product_item_increase);
        verify.performClick();
        // Back is pressed while a '+' and a reload are still in flight; the fragment must detach
        // (getContext null) with no overlay left, and the '+' still reaches the server as 2.
        main.onBackPressed();
        AppDriver.await("cart closed", () -> cart.getContext() == null && Checkout.overlays(main) == 0);
        assertEquals(2, CacFlow.serverQty("1003"));
    }

    /**
     * Depth-first search of the view tree for the Material snackbar action whose text matches,
     * ignoring case; it returns null when none is found, which keeps the caller's wait polling.
     */
    private static View undoAction(View root, String text) {
        if (root.getId() == com.google.android.material.R.id.snackbar_action
                && text.equalsIgnoreCase(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = undoAction(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
