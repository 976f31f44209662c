/*
 * Taps the terms screen's two buttons and checks that each opens its own page, with the right
 * title and a web view pointing at the right path. Both pages are followed from the same terms
 * activity, one after the other.
 */
package rs.netlink.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.R;
import rs.netlink.android.old.terms.TermsActivity;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesJobTest {

    @Test
    public void termsScreenButtonsOpenDeliveryAndPaymentPages() {
        Activity terms = AppDriver.start(TermsActivity.class, new Intent(RuntimeEnvironment.getApplication(), TermsActivity.class)).get();

        terms.findViewById(R.id.buttonDelivery).performClick();
        Activity delivery = AppDriver.follow(terms).get();
        assertEquals(delivery.getString(R.string.title_activity_delivery), delivery.getTitle().toString());
        // Robolectric's WebView shadow records the last URL loaded; only the path ending is
        // compared, so the server's host can vary.
        String url = shadowOf((WebView) delivery.findViewById(R.id.webViewTerms)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/rest/public/delivery"));

        terms.findViewById(R.id.buttonPayment).performClick();
        Activity payment = AppDriver.follow(terms).get();
        assertEquals(payment.getString(R.string.title_activity_payment), payment.getTitle().toString());
        url = shadowOf((WebView) payment.findViewById(R.id.webViewTerms)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/rest/public/payment"));
    }
}
