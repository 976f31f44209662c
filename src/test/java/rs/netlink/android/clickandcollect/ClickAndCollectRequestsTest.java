/*
 * Calls CartApi and OrderSubmitter directly from a bare Activity and records what their callbacks
 * report in the two-slot answer array, then compares that with the server's basket. Slot 0 holds a
 * status, a boolean, an order id or an error code, and slot 1 holds a message or a card type.
 * Because await returns as soon as either slot is set, each step clears the slots it reads before
 * the next request. ServerReplies.answer overrides the server's reply for a named endpoint, and
 * each test that overrides one resets it in finally so later tests get normal replies.
 */
package rs.netlink.android.clickandcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.netlink.android.cart.CartApi;
import rs.netlink.android.cart.OrderSubmitter;
import rs.netlink.android.entities.CardType;
import rs.netlink.android.entities.Product;
import rs.netlink.android.entities.User;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

/** What cart/CartApi and cart/OrderSubmitter hand their callbacks where the screens don't take that path. */
@RunWith(RobolectricTestRunner.class)
public class ClickAndCollectRequestsTest {

    /**
     * Starts as two nulls in each test, since JUnit makes a new instance for every test method.
     */
    private final Object[] answer = new Object[2];

    private Product product(String id) {
        Product p = new Product();
        p.setId(id);
        return p;
    }

    /**
     * A bare Activity is enough as the context for the API calls; no app screen is involved.
     */
    private Activity activity() {
        return AppDriver.start(Activity.class, new Intent()).get();
    }

    /** Takes each cart request's status or message into answer. */
    private class Answer implements CartApi.QuantityListener, CartApi.CartResultListener, CartApi.DeleteCartListener {
        @Override
        public void onSuccess(int status) {
            // Success and result both land in slot 0, so one Answer instance serves all three
            // listener types.
            answer[0] = status;
        }

        @Override
        public void onResult(int status) {
            answer[0] = status;
        }

        @Override
        public void onError(String message) {
            answer[1] = message;
        }
    }

    /**
     * Returns when either slot is non-null, so a value left over from an earlier step would end
     * the wait at once; this is why callers null the slots first.
     */
    private void await() {
        AppDriver.await("answer", () -> answer[0] != null || answer[1] != null);
    }

    @Test
    public void basketRequestsReportTheStandInsStatus() {
        CacFlow.freshUser();
        Activity activity = activity();
        CartApi.addToCart(product("1002"), activity, new Answer()); // qty 0 goes as 1
        await();
        // Status 1 goes with the server now holding one unit of 1002.
        assertEquals(1, answer[0]);
        assertEquals(1, CacFlow.serverQty("1002"));

        answer[0] = null;
        // Asking for 9 of 1002 exceeds what the shops hold, so the reply is status 0 and the
        // basket stays at 1.
        CartApi.addToCartWithQuantity(product("1002"), 9, activity, new Answer());
        await();
        assertEquals("refused beyond the shops' stock", 0, answer[0]);
        assertEquals(1, CacFlow.serverQty("1002"));

        answer[0] = null;
        // The loaded callback puts the code's validity in slot 0 and the card type in slot 1; a
        // failure writes only slot 1, so the boolean assertion would then fail.
        CartApi.getCart("SUPER2026", activity, new CartApi.CartLoadListener() {
            @Override
            public void onCartLoaded(ArrayList<Product> products, boolean valid, CardType type, String g, String d, String s, String a) {
                answer[0] = valid;
                answer[1] = type;
            }

            @Override
            public void onFailure(int status, String message) {
                answer[1] = status;
            }
        });
        await();
        assertEquals(true, answer[0]);
        assertEquals(CardType.SUPERCARD, answer[1]);

        answer[0] = null;
        answer[1] = null;
        // 2001 was never added for this user, so the delete reports status 0 rather than calling
        // onError.
        CartApi.deleteFromCart(product("2001"), activity, new Answer());
        await();
        assertEquals("not in the basket", 0, answer[0]);
    }

    @Test
    public void basketRequestsAnsweredWithAnErrorStatusReportAFailure() {
        Activity activity = activity();
        // Every basket request gets HTTP 500 with an empty body until the reset in finally.
        ServerReplies.answer("cac_basket", 500, "");
        try {
            Runnable[] requests = {() -> CartApi.addToCart(product("1002"), activity, new Answer()),
                    () -> CartApi.addToCartWithQuantity(product("1002"), 2, activity, new Answer()),
                    () -> CartApi.deleteFromCart(product("1002"), activity, new Answer())};
            for (Runnable request : requests) {
                // Only slot 1 is cleared per loop; slot 0 must stay null throughout, because an
                // error status must reach onError and never onSuccess or onResult.
                answer[1] = null;
                request.run();
                await();
                assertEquals(null, answer[0]);
                assertEquals("What a terrible failure has just happened?", answer[1]);
            }
            answer[1] = null;
            // Under the same 500 reply getCart must call onFailure, which writes slot 0;
            // onCartLoaded would write slot 1 instead, so the wait still ends and the assertion
            // catches it.
            CartApi.getCart(null, activity, new CartApi.CartLoadListener() {
                @Override
                public void onCartLoaded(ArrayList<Product> products, boolean valid, CardType type, String g, String d, String s, String a) {
                    answer[1] = "loaded";
                }

                @Override
                public void onFailure(int status, String message) {
                    answer[0] = status;
                }
            });
            await();
            assertEquals(2, answer[0]);
        } finally {
            ServerReplies.reset();
        }
    }

    /**
     * On success the order id goes to slot 0; on failure the code goes to slot 0 and the message
     * to slot 1.
     */
    private OrderSubmitter.OrderCallback order() {
        return new OrderSubmitter.OrderCallback() {
            @Override
            public void onSuccess(String orderNumber, String orderId, String html) {
                answer[0] = orderId;
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                answer[0] = errorCode;
                answer[1] = errorMessage;
            }
        };
    }

    /**
     * Sets the payment, office, address and notes on the newly registered user, all values that
     * submitOrder receives through the user object.
     */
    private User orderingUser() {
        User user = CacFlow.freshUser();
        user.setPaymentId("1");
        user.setOfficeId("101");
        user.setStreet("Knez Mihailova 10, 11000 Beograd");
        user.setNotes("");
        return user;
    }

    @Test
    public void submitCacIsRefusedForAnEmptyBasket() {
        User user = orderingUser();
        Activity activity = activity();
        // Nothing was added to this user's basket, so the submit must fail with code 1 and the
        // server's empty-basket message.
        OrderSubmitter.submitOrder(user, null, activity, order());
        await();
        assertEquals(1, answer[0]);
        assertEquals("Korpa je prazna", answer[1]);
    }

    /** An error status, then a refusal without messages: each fails once. */
    @Test
    public void submitCacAnsweredWithAnErrorStatusOrABareRefusalFailsOnce() {
        User user = orderingUser();
        Activity activity = activity();
        List<String> answers = new ArrayList<>();
        // Each callback is recorded as an "order id" or "code:message" entry, so a callback that
        // fires twice shows up as an extra entry.
        OrderSubmitter.OrderCallback callback = new OrderSubmitter.OrderCallback() {
            @Override
            public void onSuccess(String orderNumber, String orderId, String html) {
                answers.add("order " + orderId);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                answers.add(errorCode + ":" + errorMessage);
            }
        };
        try {
            // HTTP 503 with an alert in the body must still end as a single failure with code 3
            // and an empty message.
            ServerReplies.answer("submit_cac", 503, "{\"responseData\":{\"status\":0,\"messages\":{\"alert\":\"Servis nije dostupan\"}}}");
            OrderSubmitter.submitOrder(user, null, activity, callback);
            AppDriver.await("first answer", () -> answers.size() > 0);
            // HTTP 200 with status 0 and no messages must fail with code 1 and an empty message.
            ServerReplies.answer("submit_cac", 200, "{\"responseData\":{\"status\":0}}");
            OrderSubmitter.submitOrder(user, null, activity, callback);
            AppDriver.await("second answer", () -> answers.size() > 1);
            // Both waits only need one more entry each; this exact comparison also catches a
            // second callback for either request.
            assertEquals(Arrays.asList("3:", "1:"), answers);
        } finally {
            ServerReplies.reset();
        }
    }
}
