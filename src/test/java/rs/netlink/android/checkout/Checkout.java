package rs.netlink.android.checkout;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.api.RegisterApi;
import rs.netlink.android.cart2.CartFragment;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.testsupport.AppDriver;

/** Brings a fresh account with a basket to the cart, the way a user gets there. */
public final class Checkout {

    private Checkout() {
    }

    /** Registers a new customer with an address through the app; the app stores it as logged in. */
    static User registerFresh() {
        rs.netlink.android.testsupport.ShopServerProcess.ensureRunning();
        AppDriver.installProviders();
        User u = new User();
        u.setTitle("m");
        u.setFirstName("Ana");
        u.setLastName("Anić");
        u.setEmail("ana" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        u.setDateOfBirth("1990-01-01");
        u.setMobile("0641112223");
        u.setPassword("Lozinka123");
        u.setCustomerType("fizicko");
        u.setStreet("Kneza Miloša");
        u.setStreetNumber("7");
        u.setFloor("1");
        u.setFlat("3");
        u.setCity("Beograd");
        u.setPostCode("11000");
        u.setPhone("0113334444");
        AtomicReference<Object> done = new AtomicReference<>();
        RegisterApi.registerUser(u, RuntimeEnvironment.getApplication(), new RegisterApi.RegisterCallback() {
            @Override
            public void onSuccess(User user) {
                done.set(user);
            }

            @Override
            public void onError(int errorCode, String errorMesage) {
                done.set(errorCode + " " + errorMesage);
            }
        });
        AppDriver.await("registration", () -> done.get() != null);
        if (!(done.get() instanceof User)) throw new AssertionError("registration failed: " + done.get());
        return (User) done.get();
    }

    /** A guest on a device whose stored account and counters (kept by the app's singleton across tests) are gone. */
    static void guest() {
        AppDriver.installProviders();
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().clear().commit();
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setBasketCount(0);
    }

    /** Opens the product's details and taps its add-to-cart button. */
    static void addFromDetails(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("productId", productId);
        org.robolectric.android.controller.ActivityController<ProductDetailsActivity> c = AppDriver.start(ProductDetailsActivity.class, intent);
        Activity details = c.get();
        AppDriver.await("product " + productId, () -> {
            View b = details.findViewById(R.id.layout_add_to_cart_button);
            return b != null && b.isShown() && b.hasOnClickListeners();
        });
        PreferencesManager prefs = PreferencesManager.getInstance(details);
        prefs.setBasketCount(-1);
        details.findViewById(R.id.layout_add_to_cart_button).performClick();
        AppDriver.await("added " + productId, () -> prefs.getBasketCount() > 0);
        c.pause().stop().destroy();
    }

    /** Starts MainActivity and opens the cart from the drawer row; waits for its lines. */
    static CartFragment openCartFromDrawer(MainActivity main, int lines) {
        clickCartRow(main);
        AppDriver.await("cart lines", () -> {
            CartFragment cart = cart(main);
            if (cart == null || cart.getView() == null) return false;
            RecyclerView list = cart.getView().findViewById(R.id.recycler_view);
            return list.isShown() && list.getChildCount() == lines;
        });
        return cart(main);
    }

    /** Waits for home, then taps the drawer's cart row. */
    static void clickCartRow(MainActivity main) {
        // A user opens the drawer once home has shown its promo list.
        AppDriver.await("home", () -> AppDriver.homePromosPlaced(main));
        ((DrawerLayout) main.findViewById(R.id.drawer_layout_activity_main)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.navigation_cart).performClick();
        AppDriver.await("cart", () -> cart(main) != null && cart(main).getView() != null);
    }

    /** How many progress overlays the screen shows over its content. */
    public static int overlays(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof android.widget.ProgressBar && content.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        return shown;
    }

    static CartFragment cart(MainActivity main) {
        return (CartFragment) main.getSupportFragmentManager().findFragmentByTag("CART_FRAGMENT");
    }

    /** A fresh account's two-product basket, ordered from the cart: the order form's fragment. */
    public static androidx.fragment.app.Fragment openOrderForm() {
        registerFresh();
        addFromDetails("1003");
        addFromDetails("2001");
        MainActivity main = AppDriver.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        openCartFromDrawer(main, 2).getView().findViewById(R.id.button_order).performClick();
        rs.netlink.android.orders.OrderFormActivity form = (rs.netlink.android.orders.OrderFormActivity) AppDriver.follow(main).get();
        androidx.fragment.app.Fragment f = form.getSupportFragmentManager().findFragmentByTag("ORDER_FORM_FRAGMENT");
        AppDriver.await("prefilled form", () -> f.getView() != null && OrderJobTest.text(f, R.id.input_field_email).length() > 0);
        return f;
    }
}
