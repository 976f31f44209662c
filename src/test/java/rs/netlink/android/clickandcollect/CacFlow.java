/*
 * Provides static test steps for the click-and-collect tests, driving the app under Robolectric
 * and talking to the local shop server over HTTP. freshUser comes first in every test that uses
 * these steps: it readies providers and the server, registers a new customer and saves it through
 * PreferencesManager. reserve opens a product page and follows into MainActivity, and loaded waits
 * there until the cart shows rows. tap, pickShop, orderForm and pay act on the screens that chain
 * returns. Waits go through AppDriver.await, and failures in the HTTP steps are rethrown as
 * AssertionError so the test fails with the cause attached.
 */
package rs.netlink.android.clickandcollect;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.api.RegisterApi;
import rs.netlink.android.cart.CartApi;
import rs.netlink.android.cart.CartFragment;
import rs.netlink.android.entities.CardType;
import rs.netlink.android.entities.PaymentMethod;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.testsupport.AppDriver;

/** Test steps shared by the click-and-collect tests: a fresh customer, a reservation, the cart. */
final class CacFlow {

    /**
     * The private constructor keeps the class a holder of static steps only.
     */
    private CacFlow() {
    }

    /** Registers a new customer at the stand-in (own empty basket) and stores it as the app's user. */
    static User freshUser() {
        // Providers and the local server are readied before any request, so freshUser can be the
        // very first step of a test.
        AppDriver.installProviders();
        rs.netlink.android.testsupport.ShopServerProcess.ensureRunning();
        try {
            // The System.nanoTime suffix makes each registered email distinct, so repeated calls
            // within one run never collide on an existing account.
            FormBody form = new FormBody.Builder().add("email", "cac" + System.nanoTime() + "@example.com")
                    .add("password", "Lozinka123").add("first_name", "Ana").add("last_name", "Anić")
                    .add("mobile", "0641112223").build();
            // The URL is built from the path segments through the app's own AppHelper, the same
            // way the app addresses its API.
            Request request = new Request.Builder().post(form)
                    .url(AppHelper.buildApiUrlSegments(new String[]{"customer", "register_customer"})).build();
            // execute runs the call synchronously on the test thread, and try-with-resources
            // closes the response body afterwards.
            try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
                // The reply must carry responseData.user; a missing key throws JSONException,
                // which the catch below turns into an AssertionError.
                JSONObject userJson = new JSONObject(response.body().string()).getJSONObject("responseData").getJSONObject("user");
                // The app's RegisterApi.parseUser is reused so the User is built the same way the
                // app builds it.
                User user = new RegisterApi().parseUser(RuntimeEnvironment.getApplication(), userJson);
                // The token is copied from the same JSON object onto the user; serverOrder later
                // sends it in the token header.
                user.setToken(userJson.getString("token"));
                // Saving through PreferencesManager makes this account the user stored for the
                // app.
                PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
                return user;
            }
        } catch (Exception e) {
            // Network, JSON and parsing failures all end here as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** Opens the product, taps "take over in store" and follows into the click-and-collect cart. */
    static CartFragment reserve(String productId) {
        // The productId extra selects which product the details screen shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("productId", productId);
        Activity details = AppDriver.start(ProductDetailsActivity.class, intent).get();
        View takeOver = details.findViewById(R.id.takeOverInStoreInlineTxt);
        // The wait treats the visible take-over container as the sign that the product has shop
        // stock; the click only happens after it shows.
        AppDriver.await("product with shop stock", () -> details.findViewById(R.id.takeOverInStoreInlineContainer).getVisibility() == View.VISIBLE);
        takeOver.performClick();
        // The click starts another activity; a non-null peekNextStartedActivity shows that intent
        // was issued before follow launches it.
        AppDriver.await("cart opened", () -> org.robolectric.Shadows.shadowOf(details).peekNextStartedActivity() != null);
        // follow hands back the controller of the activity that details started, cast to
        // MainActivity because that is where the cart lives.
        MainActivity main = (MainActivity) AppDriver.follow(details).get();
        return loaded(main);
    }

    /**
     * Waits until MainActivity shows the click-and-collect cart with at least one row, then looks
     * the fragment up again by tag and returns it.
     */
    static CartFragment loaded(MainActivity main) {
        AppDriver.await("click-and-collect cart", () -> {
            CartFragment f = (CartFragment) main.getSupportFragmentManager().findFragmentByTag("CART_FRAGMENT_CLICK_AND_COLLECT");
            // All four checks are needed: the fragment may not be added yet, its view may not
            // exist yet, the cart layout may still be hidden, and the list may be empty until the
            // basket loads; the && order also keeps later checks from dereferencing null.
            return f != null && f.getView() != null && f.getView().findViewById(R.id.cart_layout).getVisibility() == View.VISIBLE
                    && rows(f).getChildCount() > 0;
        });
        return (CartFragment) main.getSupportFragmentManager().findFragmentByTag("CART_FRAGMENT_CLICK_AND_COLLECT");
    }

    /**
     * Requires the fragment's view to exist; before onCreateView or after it is destroyed,
     * getView() is null and this throws.
     */
    static RecyclerView rows(CartFragment f) {
        return f.getView().findViewById(R.id.recycler_view);
    }

    /** Clicks +/- on the first row. */
    static void tap(CartFragment f, int buttonId) {
        // getChildAt(0) is the first laid-out child, which is the first row while the list is at
        // the top; an empty list gives null and the assert fails.
        View row = rows(f).getChildAt(0);
        assertNotNull(row);
        row.findViewById(buttonId).performClick();
    }

    /** The quantity the stand-in holds for the user's click-and-collect basket line (0 when absent). */
    static int serverQty(String productId) {
        // Stays 0 when the product is absent; if the id appears more than once, the last match
        // wins.
        int qty = 0;
        for (Product p : serverProducts()) if (productId.equals(p.getId())) qty = p.getQty();
        return qty;
    }

    /** The user's click-and-collect basket as the app's CartApi reads it. */
    static ArrayList<Product> serverProducts() {
        ArrayList<Product> result = new ArrayList<>();
        // A one-element array lets the anonymous listener set a flag the method can read, since
        // captured locals must be effectively final.
        boolean[] done = {false};
        CartApi.getCart("", RuntimeEnvironment.getApplication(), new CartApi.CartLoadListener() {
            @Override
            public void onCartLoaded(ArrayList<Product> products, boolean v, CardType t, String g, String d, String s, String a) {
                result.addAll(products);
                done[0] = true;
            }

            @Override
            public void onFailure(int status, String message) {
                // The flag is set on failure too, so the wait ends; the result stays empty and
                // serverQty then reports 0.
                done[0] = true;
            }
        });
        // Blocks until either callback runs; the listener's extra arguments are ignored.
        AppDriver.await("basket", () -> done[0]);
        return result;
    }

    /** Picks the shop with the given name in the cart's shop spinner. */
    static void pickShop(CartFragment cart, String name) {
        // Items are matched by their String.valueOf text, so the spinner's items must render the
        // shop name through toString.
        Spinner shops = cart.getView().findViewById(R.id.dropdownShop);
        for (int i = 0; i < shops.getCount(); i++) {
            if (name.equals(String.valueOf(shops.getItemAtPosition(i)))) {
                final int at = i;
                // The selection is applied, then the wait confirms the spinner reports the new
                // position before the caller goes on.
                shops.setSelection(at);
                AppDriver.await("shop " + name, () -> shops.getSelectedItemPosition() == at);
                return;
            }
        }
        // Reached only when no item text matches, such as a shop not offered for this product.
        throw new AssertionError("no shop " + name);
    }

    /** Taps "order" in the cart and follows into the click-and-collect order form, prefilled from the account. */
    static Fragment orderForm(CartFragment cart) {
        // The activity is captured before the click because follow needs the activity that issued
        // the intent.
        Activity main = cart.getActivity();
        cart.getView().findViewById(R.id.button_order).performClick();
        AppCompatActivity order = (AppCompatActivity) AppDriver.follow(main).get();
        // The fragment is looked up by tag; the wait then confirms its fields were prefilled with
        // the first name freshUser registers.
        Fragment form = order.getSupportFragmentManager().findFragmentByTag("ORDER_FORM_FRAGMENT_CLICK_AND_COLLECT");
        AppDriver.await("prefilled form", () -> AppDriver.visibleTexts(form.getView()).contains("Ana"));
        return form;
    }

    /** Chooses the payment method with the given code in the form's spinner. */
    static void pay(Fragment form, String code) {
        // Each item is cast to PaymentMethod, so the spinner's adapter must hold PaymentMethod
        // objects or the cast throws.
        Spinner methods = form.getView().findViewById(R.id.dropdown_payment_type);
        for (int i = 0; i < methods.getCount(); i++) {
            if (code.equals(((PaymentMethod) methods.getItemAtPosition(i)).getPaymentCode())) {
                final int at = i;
                methods.setSelection(at);
                AppDriver.await("payment " + code, () -> methods.getSelectedItemPosition() == at);
                return;
            }
        }
        throw new AssertionError("no payment " + code);
    }

    /** The order as the stand-in's order history returns it to its customer. */
    static JSONObject serverOrder(User user, String orderId) {
        // The order is read from order_history/customerId/orderId with the user's token in a
        // header, so the user must carry the token freshUser sets.
        Request request = new Request.Builder().header("token", user.getToken())
                .url(AppHelper.buildApiUrlSegments(new String[]{"order_history", user.getCustomerId(), orderId})).build();
        try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
            // Only responseData.order is returned; a missing key throws and becomes an
            // AssertionError below.
            return new JSONObject(response.body().string()).getJSONObject("responseData").getJSONObject("order");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
