package rs.netlink.android.ordersandcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.R;
import rs.netlink.android.api.CreditCardRequests;
import rs.netlink.android.entities.CreditCardSuccessfulResponse;
import rs.netlink.android.entities.CreditCardUnsuccessfulResponse;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.payment_card.CreditCardAdapter;
import rs.netlink.android.old.payment_card.CreditCardListAdapter;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

/** The rules under J16: brand image and masked number by payment type; the order form's picker; refused card requests. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    @Test
    public void brandImageAndMaskedNumberFollowThePaymentType() {
        // The mixed case is deliberate: the image is expected to follow the type regardless of
        // case, so "AMEX" maps to american_express and "MasterCard" to master_card.
        String[] types = {"visa", "AMEX", "MasterCard", "Dina", "maestro"};
        int[] images = {R.drawable.visa_card, R.drawable.american_express, R.drawable.master_card, R.drawable.dina_card, R.drawable.maestro_card};
        ArrayList<CreditCardSuccessfulResponse.CreditCard> cards = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            CreditCardSuccessfulResponse.CreditCard c = new CreditCardSuccessfulResponse.CreditCard();
            c.setPaymentType(types[i]);
            c.setCreditCardId("c" + i);
            c.setTokenNumber("000" + i);
            // Only the first card starts selected.
            c.setSelected(i == 0 ? "1" : "0");
            cards.add(c);
        }
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The remaining constructor arguments are null; binding a row here uses only the cards and
        // the context of the parent view.
        CreditCardListAdapter adapter = new CreditCardListAdapter(null, cards, new RecyclerView(context), null, new ProgressBar(context), null);
        FrameLayout parent = new FrameLayout(context);
        for (int i = 0; i < types.length; i++) {
            // A fresh holder is created for each position, so nothing carries over from the
            // previous bind.
            CreditCardListAdapter.MyCardViewHolder h = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(h, i);
            // The payment type is passed as the assertion message, so a failure names the card
            // type that went wrong.
            assertEquals(types[i], images[i], shadowOf(h.cardImage.getBackground()).getCreatedFromResId());
            // The mask is twelve asterisks followed by the token number, so token "0003" shows as
            // "************0003".
            assertEquals("************000" + i, h.cardNumber.getText().toString());
        }
    }

    /** The order form's card picker, scrolled: the checked row keeps its check and one card holds "1". */
    @Test
    public void pickerInAScrolledListKeepsOneCardChecked() {
        ArrayList<CreditCardSuccessfulResponse.CreditCard> cards = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            CreditCardSuccessfulResponse.CreditCard c = new CreditCardSuccessfulResponse.CreditCard();
            c.setPaymentType("visa");
            c.setCreditCardId("c" + i);
            c.setTokenNumber("000" + i);
            c.setSelected(i == 0 ? "1" : "0");
            cards.add(c);
        }
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The selection listener does nothing; the test checks only the checkboxes and the cards'
        // selected fields.
        list.setAdapter(new CreditCardAdapter(null, cards, list, (card, position) -> { }));
        // The list is made two rows tall, so only two rows exist at a time and scrolling has to
        // recycle rows.
        int height = 2 * context.getResources().getDimensionPixelSize(R.dimen.credit_card_item_height);
        // Robolectric has no frame loop, so measure and layout are driven by hand both before and
        // after scrolling; scrollToPosition only takes effect at the next layout.
        layOut(list, height);
        list.scrollToPosition(4);
        layOut(list, height);
        // After scrolling to the last of the five cards, the visible rows are positions 3 and 4.
        assertEquals(3, list.getChildAdapterPosition(list.getChildAt(0)));

        CheckBox fourth = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cardCheckBox);
        CheckBox fifth = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.cardCheckBox);
        // Card 0 holds "1" but is off screen; clicking a visible row must still leave only one
        // check.
        fifth.performClick();
        assertTrue(fifth.isChecked());
        assertFalse(fourth.isChecked());
        fourth.performClick();
        assertTrue(fourth.isChecked());
        assertFalse(fifth.isChecked());
        StringBuilder selected = new StringBuilder();
        for (CreditCardSuccessfulResponse.CreditCard c : cards) selected.append(c.getSelected());
        // One character per card: after the fifth and then the fourth card are picked, only index
        // 3 holds "1", and card 0 has lost its "1" as well.
        assertEquals("00010", selected.toString());
    }

    private static void layOut(RecyclerView list, int height) {
        // Exact specs of 400 px by the given height, followed by layout at the origin, stand in
        // for what a parent view would do.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, height);
    }

    @Test
    public void cardRequestsReportRefusals() throws Exception {
        StandInAccount.withSavedCards(0);
        // Each holder receives a Boolean on success or an Integer code on error, so the wait ends
        // whichever way the reply goes. Atomic holders are used because the callbacks may run on
        // another thread.
        AtomicReference<Object> primary = new AtomicReference<>(), deleted = new AtomicReference<>(), list = new AtomicReference<>();
        // Unknown cards of a logged-in customer.
        CreditCardRequests.getPrimaryCardStatus(RuntimeEnvironment.getApplication(), "no-such-card", new CreditCardRequests.PrimaryCardStatusCallback() {
            public void onPrimaryStatus(boolean p) { primary.set(p); }
            public void onPrimaryStatusError(int code) { primary.set(code); }
        });
        CreditCardRequests.CardDeleteCallback onDelete = new CreditCardRequests.CardDeleteCallback() {
            public void onDeleted(boolean d) { deleted.set(d); }
            public void onDeleteError(int code) { deleted.set(code); }
        };
        CreditCardRequests.deleteCreditCard(RuntimeEnvironment.getApplication(), "no-such-card", onDelete);
        // The two requests run at the same time; the wait ends only when both have answered.
        AppDriver.await("card replies", () -> primary.get() != null && deleted.get() != null);
        // An unknown card is reported as false through the success callbacks, not as an error
        // code.
        assertEquals(false, primary.get());
        assertEquals(false, deleted.get());

        // No token at all.
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(new User());
        CreditCardRequests.getCreditCards(RuntimeEnvironment.getApplication(), new CreditCardRequests.CreditCardsCallback() {
            public void onCardsLoaded(CreditCardSuccessfulResponse r) { list.set(r); }
            // The refusal is recorded as the toString of its messages, which the assertion below
            // expects to equal the server's text.
            public void onUnsuccess(CreditCardUnsuccessfulResponse r) { list.set(r.getResponseData().getMessages().toString()); }
            public void onError(int code) { list.set(code); }
        });
        AppDriver.await("card list refused", () -> list.get() != null);
        assertEquals("Niste prijavljeni", list.get());

        // A delete that the shop answers with status 0 is reported as not deleted.
        deleted.set(null);
        ServerReplies.answer("/credit-card", 200, "{\"responseData\":{\"status\":0}}");
        try {
            CreditCardRequests.deleteCreditCard(RuntimeEnvironment.getApplication(), "no-such-card", onDelete);
            AppDriver.await("status 0 answer", () -> deleted.get() != null);
        } finally {
            ServerReplies.reset();
        }
        // An HTTP 200 whose body carries status 0 still ends in onDeleted(false).
        assertEquals(false, deleted.get());
    }
}
