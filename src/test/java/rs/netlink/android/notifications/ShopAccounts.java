package rs.netlink.android.notifications;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ShopServerProcess;

/** Fresh customers of the shop stand-in (so read marks and push tokens of other tests don't matter), asked over HTTPS. */
public final class ShopAccounts {

    private static final String API = "https://www.shop.example/rest/public/";

    private ShopAccounts() {
    }

    /** Registers a new customer and stores it as the app's logged-in user; returns its login token. */
    public static String logInFreshCustomer(Context context) {
        ShopServerProcess.ensureRunning();
        String email = "n" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        call("customer/register_customer", "email=" + email + "&password=Lozinka123&first_name=Ana&last_name=Test&mobile=0641111111", null);
        return AppDriver.logIn(email, "Lozinka123").getToken();
    }

    /** Registers a push token for the customer, as the app does once Firebase hands it one. */
    public static void registerPushToken(String loginToken) {
        call("push_notification", "type=1&notification_token=" + UUID.randomUUID(), loginToken);
    }

    /** The customer's notification list as the stand-in holds it now. */
    public static JsonArray notifications(String loginToken) {
        return call("notification-list", null, loginToken).getAsJsonArray("messages");
    }

    public static JsonObject call(String path, String form, String loginToken) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
            if (loginToken != null) c.setRequestProperty("token", loginToken);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.replace("@", URLEncoder.encode("@", "UTF-8")).getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(body);
            }
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject().getAsJsonObject("responseData");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
