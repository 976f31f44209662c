/*
 * Walks one full cash order the way a user would: register, add two products from their detail
 * pages, open the cart from the drawer, order, then buy on the prefilled form. It then checks the
 * success page, the emptied basket and the order details launch. Reading the order back from the
 * server shows that each form field was sent under its own key. The storedOrder and text helpers
 * are shared with the other checkout tests.
 */
package rs.netlink.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.cart2.CartFragment;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.orders.OrderDetailsActivity;
import rs.netlink.android.orders.OrderFormActivity;
import rs.netlink.android.orders.OrderSuccessFragment;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class OrderJobTest {

    @Test
    public void prefilledCashOrderShowsTheSuccessPageEmptiesTheBasketAndOpensItsDetails() throws Exception {
        User user = Checkout.registerFresh();
        Checkout.addFromDetails("1003");
        Checkout.addFromDetails("2001");
        MainActivity main = AppDriver.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        CartFragment cart = Checkout.openCartFromDrawer(main, 2);
        cart.getView().findViewById(R.id.button_order).performClick();
        Activity form = AppDriver.follow(main).get();
        assertTrue(form instanceof OrderFormActivity);
        Fragment formFragment = ((OrderFormActivity) form).getSupportFragmentManager().findFragmentByTag("ORDER_FORM_FRAGMENT");
        // The fields are filled after the form appears, so the test waits for the email before
        // reading any of them.
        AppDriver.await("prefilled form", () -> text(formFragment, R.id.input_field_email).length() > 0);

        assertEquals(user.getFirstName(), text(formFragment, R.id.input_field_first_name));
        assertEquals(user.getEmail(), text(formFragment, R.id.input_field_email));
        assertEquals("Kneza Miloša", text(formFragment, R.id.input_field_street));
        assertEquals("Beograd", text(formFragment, R.id.input_field_city));
        Spinner payment = formFragment.getView().findViewById(R.id.dropdown_payment_type);
        // Position 0 must be cash on delivery, because the test never touches the spinner and
        // still expects a cash order to go through.
        assertEquals("cash_on_delivery", ((rs.netlink.android.entities.PaymentMethod) payment.getItemAtPosition(0)).getPaymentCode());

        // Ticks the order confirmation; without it, the buy tap stops with a toast instead of
        // ordering.
        formFragment.getView().findViewById(R.id.checkbox_order_confirmation_label).performClick();
        formFragment.getView().findViewById(R.id.layout_button_buy).performClick();
        // The success page replaces the form under the same tag, so once the order is placed, the
        // tag lookup returns an OrderSuccessFragment.
        AppDriver.await("success page", () -> ((OrderFormActivity) form).getSupportFragmentManager().findFragmentByTag("ORDER_FORM_FRAGMENT") instanceof OrderSuccessFragment);
        Fragment success = ((OrderFormActivity) form).getSupportFragmentManager().findFragmentByTag("ORDER_FORM_FRAGMENT");
        AppDriver.await("success view", () -> success.getView() != null);
        String html = shadowOf((WebView) success.getView().findViewById(R.id.webViewOrderSuccess)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Hvala na porudžbini"));
        assertEquals(0, PreferencesManager.getInstance(form).getBasketCount());

        success.getView().findViewById(R.id.button_show_order).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so it is read once
        // here and kept.
        Intent details = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The page shows the order id prefixed with WEB-, which ties the success page to the order
        // that the details screen opens.
        assertTrue(html, html.contains("WEB-" + details.getStringExtra("orderId")));

        // What the order carried, as the stand-in stored it: each form field under its own key.
        org.json.JSONObject order = storedOrder(user, details.getStringExtra("orderId"));
        // Joins eight stored values with | so that one comparison shows every field at once; the
        // expected values are the ones registerFresh set, such as floor 1, flat 3 and post code
        // 11000.
        assertEquals(user.getFirstName() + "|" + user.getEmail() + "|0641112223|Kneza Miloša|1|3|Beograd|11000",
                order.getString("first_name") + "|" + order.getString("email") + "|" + order.getString("mobile") + "|"
                        + order.getString("street") + "|" + order.getString("floor") + "|"
                        + order.getString("flat") + "|" + order.getString("city") + "|" + order.getString("post_code"));
    }

    /**
     * Fetches order_history/customerId/orderId synchronously on the app's shared client, with the
     * user's token as a header, and returns responseData.order. Any failure (network, missing body
     * or missing key) becomes an AssertionError, so callers need no checked exception.
     * Try-with-resources closes the response.
     */
    public static org.json.JSONObject storedOrder(User user, String orderId) {
        try (okhttp3.Response r = rs.netlink.android.misc.HttpClientProvider.getClient().newCall(new okhttp3.Request.Builder()
                .url(rs.netlink.android.misc.AppHelper.buildApiUrlSegments(new String[]{"order_history", user.getCustomerId(), orderId}))
                .header("token", user.getToken()).build()).execute()) {
            return new org.json.JSONObject(r.body().string()).getJSONObject("responseData").getJSONObject("order");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(Fragment f, int id) {
        // The id must name an InputFieldLayout, and the fragment's view must already exist;
        // otherwise this throws instead of returning text.
        return ((InputFieldLayout) f.getView().findViewById(id)).getInputEditText().getText().toString();
    }
}
