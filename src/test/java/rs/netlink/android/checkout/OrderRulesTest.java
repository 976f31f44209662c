/*
 * Checks the order form's rules once Checkout.openOrderForm has brought a fresh account's
 * two-product basket to it. The tests cover each validation stop and the terms link, the card and
 * web credit payment routes, the street and city search dialogs, and keeping the shown page across
 * a screen turn. The private helpers type into fields, tap buy and wait for a toast, and pick a
 * payment method. They also drive the search dialogs and rebuild the activity from saved state.
 */
package rs.netlink.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.CreditCardSuccessfulResponse;
import rs.netlink.android.entities.PaymentMethod;
import rs.netlink.android.old.payment_card.PaymentCardActivity;
import rs.netlink.android.old.web_view.WebViewActivity;
import rs.netlink.android.old.webcredit.WebCreditActivity;
import rs.netlink.android.orders.OrderFormActivity;
import rs.netlink.android.orders.OrderFormFragment;
import rs.netlink.android.orders.OrderSuccessFragment;
import rs.netlink.android.testsupport.AppDriver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class OrderRulesTest {

    /**
     * Writes straight into the layout's inner edit text, leaving the field as typing would.
     */
    private static void set(Fragment f, int id, String text) {
        ((InputFieldLayout) f.getView().findViewById(id)).getInputEditText().setText(text);
    }

    private static void buy(Fragment f) {
        // Clearing earlier toasts first means the wait below ends only on a toast raised by this
        // tap.
        ShadowToast.reset();
        f.getView().findViewById(R.id.layout_button_buy).performClick();
        AppDriver.await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static void choose(Fragment f, String paymentCode) {
        Spinner s = f.getView().findViewById(R.id.dropdown_payment_type);
        // Every position carrying the code is selected in turn, so with duplicates the last one
        // wins; an unknown code leaves the selection as it was.
        for (int i = 0; i < s.getCount(); i++)
            if (paymentCode.equals(((PaymentMethod) s.getItemAtPosition(i)).getPaymentCode())) s.setSelection(i);
        // The condition is already true, so this wait does not check that the selection took
        // effect.
        AppDriver.await("payment " + paymentCode, () -> true);
    }

    @Test
    public void eachValidationBranchStopsTheOrderAndTheEulaLinkOpensTheTerms() {
        Fragment f = Checkout.openOrderForm();
        Activity form = f.getActivity();
        String checkFields = form.getString(R.string.profile_check_fields);

        set(f, R.id.input_field_first_name, "");
        // Each field is broken alone and then mended before the next, so every check-fields toast
        // comes from a single rule: an empty first name, an email with no domain, a two-digit
        // mobile.
        buy(f);
        assertEquals(checkFields, ShadowToast.getTextOfLatestToast());
        set(f, R.id.input_field_first_name, "Ana");

        set(f, R.id.input_field_email, "ana@");
        buy(f);
        assertEquals(checkFields, ShadowToast.getTextOfLatestToast());
        set(f, R.id.input_field_email, "ana@example.com");

        set(f, R.id.input_field_mobile, "12");
        buy(f);
        assertEquals(checkFields, ShadowToast.getTextOfLatestToast());
        set(f, R.id.input_field_mobile, "0641112223");

        // Every field is valid now but the confirmation box is still unticked, so buy answers with
        // the terms title toast and starts no activity.
        buy(f);
        assertEquals(form.getString(R.string.order_dialog_terms_title), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(form).peekNextStartedActivity());

        // Tapping the EULA checkbox opens the terms in a WebViewActivity that loads the public
        // terms path.
        f.getView().findViewById(R.id.checkbox_order_confirmation_eula).performClick();
        Activity terms = AppDriver.follow(form).get();
        assertTrue(terms instanceof WebViewActivity);
        assertEquals(terms.getString(R.string.title_activity_terms), terms.getTitle().toString());
        String url = shadowOf((WebView) terms.findViewById(R.id.webViewTerms)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/rest/public/terms"));
    }

    @Test
    public void newCardPaymentOpensThePaymentPageWithOrderIdAndToken() {
        Fragment f = Checkout.openOrderForm();
        Activity form = f.getActivity();
        // With card payment and saving switched on, the intent must carry saveCreditCard "1" and
        // creditCardSelected false. The default of true given to getBooleanExtra makes a missing
        // extra fail the check.
        choose(f, "credit_card");
        ((android.widget.CompoundButton) f.getView().findViewById(R.id.switchSave)).setChecked(true);
        f.getView().findViewById(R.id.checkbox_order_confirmation_label).performClick();
        f.getView().findViewById(R.id.layout_button_buy).performClick();
        // peek leaves the intent queued, so it can still be followed to the payment page below.
        AppDriver.await("payment page", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).peekNextStartedActivity();
        assertEquals(PaymentCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("saveCreditCard"));
        assertFalse(next.getBooleanExtra("creditCardSelected", true));

        // The basket is already zero before the payment page is shown.
        assertEquals(0, rs.netlink.android.misc.PreferencesManager.getInstance(form).getBasketCount());
        Activity page = AppDriver.follow(form).get();
        WebView web = page.findViewById(R.id.webViewPaymentCard);
        String url = shadowOf(web).getLastLoadedUrl();
        // The payment URL must carry the order id from the intent, tokenizing switched on, and the
        // MobilePayStandard type; the token travels separately as a header.
        assertTrue(url, url.contains("orderId=" + next.getStringExtra("orderId")) && url.contains("tokenize_credit_card=1")
                && url.contains("type=MobilePayStandard"));
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertTrue(String.valueOf(headers), headers.get("token") != null && !headers.get("token").isEmpty());

        // Back from the payment page starts MainActivity rather than returning to the form.
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webCreditAsksTheThreeQuestionsThenOpensItsPage() {
        Fragment f = Checkout.openOrderForm();
        Activity form = f.getActivity();
        // The confirmation is ticked before web credit is chosen; in the second round no buy tap
        // follows, so the answers alone start the credit page.
        f.getView().findViewById(R.id.checkbox_order_confirmation_label).performClick();
        choose(f, "raiffeisen_ecash");
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.radioYearYes).performClick();
        // A no on salary makes moveOn show the conditions and hide the buy button instead of
        // starting the credit page.
        popup.findViewById(R.id.radioSallaryNo).performClick();
        popup.findViewById(R.id.radioEmploymentYes).performClick();
        popup.findViewById(R.id.moveOn).performClick();
        assertEquals(android.view.View.VISIBLE, popup.findViewById(R.id.conditions).getVisibility());
        assertEquals(android.view.View.GONE, f.getView().findViewById(R.id.layout_button_buy).getVisibility());
        popup.findViewById(R.id.closeDialog).performClick();

        // Switching to cash and back forces a fresh selection, because a Spinner does not report
        // the choice of the item already selected, and the questions would not come back.
        choose(f, "cash_on_delivery");
        choose(f, "raiffeisen_ecash");
        popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.radioYearYes).performClick();
        popup.findViewById(R.id.radioSallaryYes).performClick();
        popup.findViewById(R.id.radioEmploymentYes).performClick();
        popup.findViewById(R.id.moveOn).performClick();
        AppDriver.await("web credit page", () -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).peekNextStartedActivity();
        assertEquals(WebCreditActivity.class.getName(), next.getComponent().getClassName());

        Activity page = AppDriver.follow(form).get();
        WebView web = page.findViewById(R.id.webViewWebCredit);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL must name the method and end with the order id from the intent; the token
        // is sent as a header.
        assertTrue(url, url.contains("mod=raiffeisen_ecash") && url.endsWith("&orderId=" + next.getStringExtra("orderId")));
        assertTrue(String.valueOf(shadowOf(web).getLastAdditionalHttpHeaders()), shadowOf(web).getLastAdditionalHttpHeaders().containsKey("token"));
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the field to open its search dialog and shows that two letters list nothing. It then
     * types the full text, waits for rows, taps the first one and applies. The dialog is returned
     * so the caller can check that it closed.
     */
    private static Dialog searchAndPick(Fragment f, int field, String typed, int list) {
        ((InputFieldLayout) f.getView().findViewById(field)).getInputEditText().performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.EditText search = d.findViewById(R.id.editTextSearch);
        androidx.recyclerview.widget.RecyclerView rows = d.findViewById(list);
        search.setText(typed.substring(0, 2));
        AppDriver.await("no search for two letters", () -> true);
        // The adapter itself must be empty, not just the laid-out rows, so no search ran for two
        // letters.
        assertEquals(0, rows.getAdapter().getItemCount());
        search.setText(typed);
        AppDriver.await("search results", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        d.findViewById(R.id.apply).performClick();
        return d;
    }

    @Test
    public void streetAndCitySearchesFillTheAddress() {
        Fragment f = Checkout.openOrderForm();
        // Picking the first Zmaj row fills street, city and postcode together from that one row.
        Dialog street = searchAndPick(f, R.id.input_field_street, "Zmaj", R.id.streetRecyclerView);
        assertFalse(street.isShowing());
        assertEquals("Zmaj Jovina", OrderJobTest.text(f, R.id.input_field_street));
        assertEquals("Novi Sad", OrderJobTest.text(f, R.id.input_field_city));
        assertEquals("21000", OrderJobTest.text(f, R.id.input_field_zip_code));

        // A city pick sets city and postcode; Niš gives 18000.
        Dialog city = searchAndPick(f, R.id.input_field_city, "Niš", R.id.cityRecyclerView);
        assertFalse(city.isShowing());
        assertEquals("Niš", OrderJobTest.text(f, R.id.input_field_city));
        assertEquals("18000", OrderJobTest.text(f, R.id.input_field_zip_code));

        // A listed street typed out without a tap is kept as typed, not taken for the earlier pick.
        Dialog typed = searchWithoutPick(f, R.id.input_field_street, "Kneza Miloša", R.id.streetRecyclerView);
        assertFalse(typed.isShowing());
        // The city comes out empty: a street typed without a pick clears the city that the earlier
        // pick had set.
        assertEquals("Kneza Miloša|", OrderJobTest.text(f, R.id.input_field_street) + "|" + OrderJobTest.text(f, R.id.input_field_city));
        // A listed city typed out without a tap asks for a pick.
        Dialog typedCity = searchWithoutPick(f, R.id.input_field_city, "Beograd", R.id.cityRecyclerView);
        // Unlike a street, an unpicked city keeps the dialog open and shows the pick-address
        // toast.
        assertTrue(typedCity.isShowing());
        assertEquals(f.getString(R.string.pick_address), ShadowToast.getTextOfLatestToast());
        // Dismissed by hand so that the next search opens a new latest dialog.
        typedCity.dismiss();
        // A street of commas alone, as while typing, is no listed street.
        searchWithoutPick(f, R.id.input_field_street, ",", R.id.streetRecyclerView);
        assertEquals(",", OrderJobTest.text(f, R.id.input_field_street));
    }

    /**
     * Types the text and applies without tapping a row. It waits for rows only when more than two
     * characters are typed, since shorter text lists nothing and the wait could never end.
     */
    private static Dialog searchWithoutPick(Fragment f, int field, String typed, int list) {
        ((InputFieldLayout) f.getView().findViewById(field)).getInputEditText().performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) d.findViewById(R.id.editTextSearch)).setText(typed);
        androidx.recyclerview.widget.RecyclerView rows = d.findViewById(list);
        if (typed.length() > 2) AppDriver.await("search results", () -> rows.getChildCount() > 0);
        d.findViewById(R.id.apply).performClick();
        return d;
    }

    /** The activity built anew from the state the turned one saved, as the system does. */
    private static ActivityController<OrderFormActivity> turn(ActivityController<OrderFormActivity> c) {
        Bundle state = new Bundle();
        // Saving happens between pause and stop, as the system does, so the bundle holds the state
        // the new activity is built from.
        c.pause().saveInstanceState(state).stop().destroy();
        // A new activity from the same intent, created with the saved bundle, as after a rotation.
        return Robolectric.buildActivity(OrderFormActivity.class, c.get().getIntent()).setup(state);
    }

    /** Turned, the screen keeps the one page it showed; a form already left takes no late saved cards. */
    @Test
    public void aTurnKeepsTheShownPageAndALeftFormIgnoresLateCards() {
        Fragment opened = Checkout.openOrderForm();
        int methods = ((Spinner) opened.getView().findViewById(R.id.dropdown_payment_type)).getCount();
        // A second form is started from the same intent the cart used, so the test holds its
        // controller and can turn it.
        ActivityController<OrderFormActivity> first = AppDriver.start(OrderFormActivity.class, opened.getActivity().getIntent());
        AppDriver.await("form", () -> OrderJobTest.text(first.get().getSupportFragmentManager().findFragmentByTag("ORDER_FORM_FRAGMENT"), R.id.input_field_email).length() > 0);
        ActivityController<OrderFormActivity> turned = turn(first);
        int forms = 0;
        // Counting the fragments in the form container catches a restored form with a new one
        // added on top; exactly one must be there.
        for (Fragment x : turned.get().getSupportFragmentManager().getFragments())
            if (x.getId() == R.id.fragment_container_activity_order_form) forms++;
        assertEquals(1, forms);
        Fragment form = turned.get().getSupportFragmentManager().findFragmentByTag("ORDER_FORM_FRAGMENT");
        assertEquals(methods, ((Spinner) form.getView().findViewById(R.id.dropdown_payment_type)).getCount());
        AppDriver.await("turned form", () -> OrderJobTest.text(form, R.id.input_field_email).length() > 0);

        Bundle args = new Bundle();
        args.putString("orderId", "7002");
        OrderSuccessFragment success = new OrderSuccessFragment();
        success.setArguments(args);
        // commitNow puts the success page in place at once, so the next turn saves it rather than
        // the form.
        turned.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_activity_order_form, success, "ORDER_FORM_FRAGMENT").commitNow();
        // After another turn, the tag still finds the success page rather than a fresh form. The
        // call that follows hands the first turned form, whose activity is now destroyed, an empty
        // card list; the test passes only if that call does not throw.
        assertTrue(turn(turned).get().getSupportFragmentManager().findFragmentByTag("ORDER_FORM_FRAGMENT") instanceof OrderSuccessFragment);

        ((OrderFormFragment) form).onCardsLoaded(new com.google.gson.Gson().fromJson(
                "{\"responseData\":{\"credit_cards\":[]}}", CreditCardSuccessfulResponse.class));
    }
}
