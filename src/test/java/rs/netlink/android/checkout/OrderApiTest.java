package rs.netlink.android.checkout;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.api.OrderApi;
import rs.netlink.android.entities.User;
import rs.netlink.android.testsupport.AppDriver;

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
}
