package rs.netlink.android.ordersandcards;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.MainActivity;
import rs.netlink.android.SplashActivity;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.account.Login;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ShopServerProcess;

/** Accounts at the shop stand-in for these tests, stored in the app as the logged-in user. */
final class StandInAccount {

    final String customerId;
    final String token;

    private StandInAccount(JSONObject user) throws Exception {
        customerId = user.getString("customer_id");
        token = user.getString("token");
        // As the app's log-in screen does: the device gets its id, the reply's user is stored.
        AppUtils.getOrCreateDeviceId(RuntimeEnvironment.getApplication());
        User u = new Login(RuntimeEnvironment.getApplication(), null).parseUser(RuntimeEnvironment.getApplication(), user);
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(u);
    }

    /** A seeded customer (orders with and without track-and-trace data). */
    static StandInAccount login(String email, String password) throws Exception {
        ShopServerProcess.ensureRunning();
        JSONObject rd = call("POST", null, new FormBody.Builder().add("email", email).add("password", password).build(), "customer", "login");
        return new StandInAccount(rd.getJSONObject("user"));
    }

    /**
     * A new customer who paid one order by card and let the card page save the card {@code cards}
     * times (the stand-in saves such cards without making one primary).
     */
    static StandInAccount withSavedCards(int cards) throws Exception {
        ShopServerProcess.ensureRunning();
        JSONObject rd = call("POST", null, new FormBody.Builder().add("email", "cards-" + UUID.randomUUID() + "@example.com")
                .add("password", "Lozinka123").add("first_name", "Ana").add("last_name", "Kartić").add("mobile", "0641112223").build(),
                "customer", "register_customer");
        StandInAccount a = new StandInAccount(rd.getJSONObject("user"));
        if (cards == 0) return a;
        a.call("PUT", new FormBody.Builder().add("productId", "2001").add("qty", "1").build(), "additem_basket");
        JSONObject order = a.call("POST", new FormBody.Builder().add("customer_id", a.customerId).add("first_name", "Ana")
                .add("last_name", "Kartić").add("email", "ana@example.com").add("mobile", "0641112223").add("street", "Bulevar")
                .add("street_number", "1").add("city", "Beograd").add("post_code", "11000").add("payment_id", "2").build(), "order", "submit");
        String orderId = order.getJSONObject("messages").getString("orderId");
        for (int i = 0; i < cards; i++) {
            AppDriver.installProviders();
            HttpUrl page = HttpUrl.get("https://www.shop.example/index.php?mod=cc_wspay&op=pay_mobile&orderId=" + orderId
                    + "&tokenize_credit_card=1&type=MobilePayStandard");
            try (Response r = HttpClientProvider.getClient().newCall(new Request.Builder().url(page).build()).execute()) {
                if (!r.isSuccessful()) throw new AssertionError("card page " + r.code());
            }
        }
        return a;
    }

    /** Starts the app from its launcher (as the logged-in user) and returns MainActivity. */
    static MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity splash = AppDriver.start(SplashActivity.class, launch).get();
        AppDriver.makeVisible(splash);
        AppDriver.await("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) AppDriver.follow(splash).get();
        // As a user would, leave home only once it has shown its promo rows.
        AppDriver.await("home with its promo rows", () -> AppDriver.homePromosPlaced(main));
        return main;
    }

    /** The customer's saved cards as the stand-in holds them now. */
    JSONArray cards() throws Exception {
        return call("GET", null, "credit-cards").getJSONArray("credit_cards");
    }

    JSONObject call(String method, RequestBody body, String... path) throws IOException, org.json.JSONException {
        return call(method, this, body, path);
    }

    private static JSONObject call(String method, StandInAccount a, RequestBody body, String... path) throws IOException, org.json.JSONException {
        AppDriver.installProviders();
        HttpUrl.Builder url = AppHelper.apiUrlBuilder();
        for (String p : path) url.addPathSegment(p);
        Request.Builder b = new Request.Builder().url(url.build()).method(method, body);
        if (a != null) b.header("token", a.token).header("customer_id", a.customerId).header("devId", "tests");
        try (Response r = HttpClientProvider.getClient().newCall(b.build()).execute()) {
            return new JSONObject(r.body().string()).getJSONObject("responseData");
        }
    }
}
