package rs.netlink.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.api.OrderApi;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

@RunWith(RobolectricTestRunner.class)
public class OrderApiTest {

    @Test
    public void submitWithAnEmptyBasketIsRefusedWithTheServersText() {
        User user = Checkout.registerFresh();
        user.setLanguage("1");
        user.setDisplayName("");
        AtomicReference<String> result = new AtomicReference<>();
        OrderApi.submitOrder(user, null, RuntimeEnvironment.getApplication(), new OrderApi.OrderListener() {
            @Override
            public void onOrderPlaced(String number, String orderId, String html) {
                result.set("placed " + orderId);
            }

            @Override
            public void onSubmitError(int type, String msg) {
                result.set(type + " " + msg);
            }
        });
        AppDriver.await("refusal", () -> result.get() != null);
        assertEquals("1 Korpa je prazna", result.get());
    }

    /** A server error is reported once, as type 3; its error page is not read as a second answer. */
    @Test
    public void aServerErrorIsReportedOnce() {
        User user = Checkout.registerFresh();
        user.setLanguage("1");
        user.setDisplayName("");
        List<String> results = new ArrayList<>();
        ServerReplies.answer("order/submit", 500, "<html>Server Error</html>");
        try {
            OrderApi.submitOrder(user, null, RuntimeEnvironment.getApplication(), new OrderApi.OrderListener() {
                @Override
                public void onOrderPlaced(String number, String orderId, String html) {
                    results.add("placed " + orderId);
                }

                @Override
                public void onSubmitError(int type, String msg) {
                    results.add(type + " " + msg);
                }
            });
            AppDriver.await("answers", () -> !results.isEmpty() && HttpClientProvider.getClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ServerReplies.reset();
        }
        assertEquals(List.of("3 "), results);
    }
}
