/*
 * Calls the order submit API directly for a newly registered customer whose basket was never
 * filled, and checks what the listener reports. One test expects the server's refusal text. The
 * other makes the submit endpoint answer 500 and expects exactly one error report.
 */
package rs.netlink.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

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

    /** Submits a fresh customer's (empty) order and returns every answer, once the request is done. */
    private static List<String> submitAnswers() {
        User user = Checkout.registerFresh();
        user.setPaymentId("1");
        user.setNotes("");
        List<String> results = new ArrayList<>();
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
        // Both conditions are needed: an answer can arrive while the shared OkHttp client still
        // has the call running, and a second answer could still follow it.
        AppDriver.await("answers", () -> !results.isEmpty() && HttpClientProvider.getClient().dispatcher().runningCallsCount() == 0);
        // Draining the main looper runs any callback still posted there, so a late duplicate
        // answer would show up in the returned list.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void submitWithAnEmptyBasketIsRefusedWithTheServersText() {
        assertEquals("1 Korpa je prazna", submitAnswers().get(0));
    }

    /** A server error is reported once, as type 3; its error page is not read as a second answer. */
    @Test
    public void aServerErrorIsReportedOnce() {
        ServerReplies.answer("order/submit", 500, "<html>Server Error</html>");
        try {
            // Exactly one entry is expected, type 3 with an empty message; a second entry from
            // reading the error page would fail the list comparison.
            assertEquals(List.of("3 "), submitAnswers());
        } finally {
            ServerReplies.reset();
        }
    }
}
