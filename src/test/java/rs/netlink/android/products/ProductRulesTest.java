/*
 * Robolectric tests of the figures product details derives from a product's prices and dates, and
 * of how its favourite button treats a guest. Screens are opened through ProductDetailsTest.open.
 * Price rules are checked by changing the loaded product and calling onProductLoaded again. The
 * countdown checks run a CountdownController against a TextView and wait on AppDriver.await. They
 * cover the days-and-clock format, a paused countdown that stays put, and a countdown that stops
 * at its end date.
 */
package rs.netlink.android.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.misc.CountdownController;
import rs.netlink.android.testsupport.AppDriver;

/** The figures product details computes from a product's prices and dates. */
@RunWith(RobolectricTestRunner.class)
public class ProductRulesTest {

    @Test
    public void discountSavingAndLoanInstalmentBounds() {
        ProductDetailsActivity a = ProductDetailsTest.open("2002");
        // 9499 of 9999: 94.99% rounds down to 94, so 6% off and 500 saved.
        assertEquals("-6%", a.discountText.getText().toString());
        assertEquals("500,00 RSD", a.savingText.getText().toString());
        assertEquals("9.499,00 RSD", a.priceText.getText().toString());
        assertEquals("264,00 RSD", a.loanRateText.getText().toString());

        // Each pair is a cash price and the loan row's expected visibility. The row shows for
        // prices from 8000 to 400000 inclusive, and one unit outside either bound hides it.
        int[][] cases = {{7999, View.GONE}, {8000, View.VISIBLE}, {400000, View.VISIBLE}, {400001, View.GONE}};
        for (int[] c : cases) {
            // The old price is kept 1000 above the cash price, so the product still counts as
            // discounted while only the price band changes.
            a.product.setOldPrice(c[0] + 1000);
            a.product.setCashPrice(c[0]);
            // The setters alone change nothing on screen. The figures are recomputed only when the
            // product is handed back through onProductLoaded.
            a.onProductLoaded(a.product);
            assertEquals("loan row at " + c[0], c[1], a.loanContainer.getVisibility());
        }

        // No discount: only the price, no old price, saving or percentage.
        a.product.setOldPrice(9499);
        a.product.setCashPrice(9499);
        a.onProductLoaded(a.product);
        assertEquals(View.GONE, a.oldPriceContainer.getVisibility());
        assertEquals(View.GONE, a.savingContainer.getVisibility());
        assertEquals(View.GONE, a.discountText.getVisibility());
        assertEquals("9.499,00 RSD", a.priceText.getText().toString());
    }

    @Test
    public void countdownShowsDaysAndClockTime() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        // 90,061,000 ms is 1 day, 1 h, 1 min and 1 s. The format drops milliseconds, and the extra
        // 500 ms keeps the truncated end time within half a second either side of that span, so
        // the first tick reads 01 or 00 seconds.
        String end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 90_061_000L + 500));
        new CountdownController().startCountdown(end, text);
        AppDriver.await("tick", () -> text.getText().length() > 0);
        // The regex accepts either second value left by the truncation above.
        assertTrue(text.getText().toString(), text.getText().toString().matches("1 dana 01:01:0[01]"));

        // paused, the shown time stays put
        TextView held = new TextView(RuntimeEnvironment.getApplication());
        CountdownController paused = new CountdownController();
        paused.startCountdown(end, held);
        AppDriver.await("tick", () -> held.getText().length() > 0);
        paused.setPaused(true);
        AppDriver.await("tick", () -> true);
        String shown = held.getText().toString();
        long resumeAt = System.currentTimeMillis() + 2500;
        // Long enough that a running countdown showing seconds would have changed its text.
        AppDriver.await("2.5 s", () -> System.currentTimeMillis() > resumeAt);
        assertEquals(shown, held.getText().toString());

        // the countdown stops at its end date
        TextView ending = new TextView(RuntimeEnvironment.getApplication());
        long endAt = System.currentTimeMillis() + 1500;
        new CountdownController().startCountdown(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(endAt)), ending);
        AppDriver.await("past the end", () -> System.currentTimeMillis() > endAt + 2500);
        // Once past the end, the text must not go negative, so no minus sign may appear.
        assertTrue(ending.getText().toString(), !ending.getText().toString().contains("-"));
    }

    @Test
    public void guestAddingAFavouriteIsAskedToLogInForFavourites() {
        rs.netlink.android.misc.PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setPhotoZoomInfoShown(false);
        ProductDetailsTest.logOut();
        ProductDetailsActivity a = ProductDetailsTest.open("1002");
        // As a guest, tapping the first "off" favourite button leaves it visible, so the product
        // is not marked as a favourite.
        a.favoriteOffButtons[0].performClick();
        AppDriver.await("favourites snackbar", () -> ProductDetailsTest.texts(a)
                .contains(a.getString(rs.netlink.android.R.string.product_details_login_required_for_favorites)));
        assertEquals(View.VISIBLE, a.favoriteOffButtons[0].getVisibility());
    }
}
